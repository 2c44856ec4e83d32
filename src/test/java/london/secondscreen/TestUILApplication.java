package london.secondscreen;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The app as Robolectric runs it in tests, which take a Test-named subclass of the manifest's
 * application. Retrofit and OkHttp tell Android by the JVM's name: while the app builds its client
 * they see Android's, so that Retrofit's callbacks come on the main looper as on a device.
 */
public class TestUILApplication extends UILApplication {

    /** The requests of the app that the test before ran. */
    private static Dispatcher sCalls;

    @Override
    public void onCreate() {
        forgetTheTestBefore();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            super.onCreate();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        sCalls = ((OkHttpClient) getRestAdapter(this).callFactory()).dispatcher();
    }

    /**
     * A request or background task that the test before left running would end in this test, and
     * its callback would change that test's screens, whose receivers are no longer registered: they
     * are cancelled and awaited, and what they posted to the main looper is dropped.
     */
    private static void forgetTheTestBefore() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (sCalls != null) {
            sCalls.cancelAll();
        }
        long end = System.currentTimeMillis() + 20_000;
        while ((sCalls != null && sCalls.runningCallsCount() + sCalls.queuedCallsCount() > 0
                || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }
}
