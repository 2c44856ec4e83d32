package ly.img.android.sdk.models.state.manager;

import java.io.Serializable;

/**
 * Base of the state classes. A setter fires its event through the hub of the handler that holds
 * the model: the class's observer offset plus the event's place in the class's block.
 */
public abstract class StateModel implements Serializable {

    StateHandler stateHandler;

    public <T extends StateModel> T getSettingsModel(Class<T> modelClass) {
        return stateHandler.getStateModel(modelClass);
    }

    protected void notifyPropertyChanged(int placeInBlock) {
        EventHandlerInterface events = stateHandler.getEventHandler();
        events.onStateChangeEvent(events.getObserverOffset(getClass()) + placeInBlock);
    }
}
