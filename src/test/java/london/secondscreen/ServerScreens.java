package london.secondscreen;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubServer;
import london.secondscreen.entities.response.LoginResponse;
import london.secondscreen.posting.PostingService;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.IUsersApi;

import retrofit2.Retrofit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For tests of screens against the stub server: a fresh server and a signed-in user, and a wait
 * that lets the main looper deliver Retrofit's callbacks.
 */
public final class ServerScreens {

    private ServerScreens() {
    }

    /**
     * Re-seeds the server and signs in as the app keeps a session: token, user and password.
     * Retrofit runs callbacks on the main thread only on Dalvik; on this JVM the app's Retrofit is
     * given the main looper as its callback executor, as Android has it. Screens bind
     * PostingService, which Robolectric connects only to a binder it is given.
     */
    public static void signIn(String userName) throws Exception {
        StubServer.ensureStarted();
        StubServer.reset();
        UILApplication context = (UILApplication) RuntimeEnvironment.getApplication();
        Field restAdapter = UILApplication.class.getDeclaredField("mRestAdapter");
        restAdapter.setAccessible(true);
        Handler mainThread = new Handler(Looper.getMainLooper());
        restAdapter.set(context, ((Retrofit) restAdapter.get(context)).newBuilder().callbackExecutor(mainThread::post).build());
        LoginResponse login = UILApplication.getRestAdapter(context).create(IUsersApi.class)
                .login(userName, "password").execute().body();
        ManagePreferences.setAuthToken(context, login.token);
        ManagePreferences.setPreferencesUser(context, login.user);
        ManagePreferences.setPassword(context, "password");
        IBinder posting = Robolectric.buildService(PostingService.class).create().get().onBind(null);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, PostingService.class), posting);
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
