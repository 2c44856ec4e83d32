package ly.img.android.sdk.models.state.manager;

import ly.img.android.PESDKEvents;
import ly.img.android.sdk.models.state.PESDKConfig;

/**
 * The settings an SDK screen is started with. It travels in the screen's intent; its events hub
 * is made again on the far side.
 */
public class SettingsList extends StateHandler {

    private transient PESDKEvents events;

    @Override
    public synchronized EventHandlerInterface getEventHandler() {
        if (events == null) {
            events = new PESDKEvents(this);
        }
        return events;
    }

    public <T extends StateModel> T getSettingsModel(Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    public PESDKConfig getConfig() {
        return getStateModel(PESDKConfig.class);
    }
}
