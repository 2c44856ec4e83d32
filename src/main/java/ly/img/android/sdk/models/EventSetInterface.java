package ly.img.android.sdk.models;

import ly.img.android.sdk.models.state.manager.StateHandler;

/**
 * An event set: the owners that share one accessor class, and the events that accessor listens for.
 */
public interface EventSetInterface {
    void setHandler(StateHandler handler, boolean[] initStates);

    void add(Object owner);

    void remove(Object owner);
}
