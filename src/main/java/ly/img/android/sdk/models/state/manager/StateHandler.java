package ly.img.android.sdk.models.state.manager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds one model of each state class, created on first use, and the events hub its models fire
 * their changes through.
 */
public abstract class StateHandler implements Serializable {

    private final HashMap<Class<?>, StateModel> stateModels = new HashMap<>();

    public abstract EventHandlerInterface getEventHandler();

    public synchronized <T extends StateModel> T getStateModel(Class<T> modelClass) {
        StateModel model = stateModels.get(modelClass);
        if (model == null) {
            try {
                model = modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            model.stateHandler = this;
            stateModels.put(modelClass, model);
        }
        return modelClass.cast(model);
    }
}
