package ly.img.android.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps an observer class to its accessor class: a $EventSet subclass with a public no-argument
 * constructor that implements the $EventCall_* interfaces of the events the observer listens for
 * and hands them on to its owners. A class that observes events puts its accessor here before it
 * registers with PESDKEvents.
 */
public class $EventAccessorMap {
    public static final Map<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();
}
