package ly.img.android.sdk.models;

/**
 * One event's call: it hands the event on to an event set that listens for it.
 */
public interface EventCall {
    void call(EventSetInterface eventSet);
}
