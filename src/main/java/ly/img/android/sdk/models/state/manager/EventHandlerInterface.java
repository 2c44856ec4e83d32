package ly.img.android.sdk.models.state.manager;

/**
 * The events hub: it attaches owners to events and dispatches the state changes.
 */
public interface EventHandlerInterface {
    void register(Object owner);

    void unregister(Object owner);

    void onStateChangeEvent(int id);

    int getObserverOffset(Class clazz);
}
