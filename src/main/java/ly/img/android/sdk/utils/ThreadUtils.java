package ly.img.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public interface MainThreadRunnable extends Runnable {
    }

    /**
     * Posts the runnable to the main looper; it runs there after the calls already queued.
     */
    public static void runOnMainThread(MainThreadRunnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
