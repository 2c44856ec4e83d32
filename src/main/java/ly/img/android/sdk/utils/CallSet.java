package ly.img.android.sdk.utils;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The receivers of one call, each once, in the order they came. A pass iterates a snapshot, so a
 * receiver may be added while a pass runs.
 */
public class CallSet<T> extends CopyOnWriteArraySet<T> {
}
