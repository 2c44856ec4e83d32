package ly.img.android.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The receivers of a call, held weakly: a receiver that is no longer used elsewhere drops out.
 */
public class WeakCallSet<T> implements Iterable<T> {

    private final Set<T> receivers = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

    public synchronized void add(T receiver) {
        receivers.add(receiver);
    }

    public synchronized void remove(T receiver) {
        receivers.remove(receiver);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return new ArrayList<>(receivers).iterator();
    }
}
