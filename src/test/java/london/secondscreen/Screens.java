package london.secondscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import london.secondscreen.entities.User;
import london.secondscreen.entities.response.LoginResponse;
import london.secondscreen.posting.PostingService;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.IUsersApi;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens' tests run against the stub server: this starts it afresh, binds PostingService as
 * Android would, signs in and waits for the Retrofit callbacks on the main looper.
 */
final class Screens {

    private Screens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A re-seeded server, and PostingService bound for the fragments that ask for it. */
    static void start() {
        // The screens of earlier tests stay registered with the broadcast manager kept per class
        // loader, and would reload on this test's refreshes.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        StubServer.ensureStarted();
        StubServer.reset();
        PostingService service = Robolectric.setupService(PostingService.class);
        shadowOf(UILApplication.getApplication(context())).setComponentNameAndServiceForBindService(
                new ComponentName(context(), PostingService.class), service.onBind(null));
    }

    /** Lets the main looper run until done holds; twenty seconds at most. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets every request in flight end and its callback run on the main looper. */
    static void settle() {
        OkHttpClient client = (OkHttpClient) UILApplication.getRestAdapter(context()).callFactory();
        await(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A login call, then what SignUpActivity stores for a signed-in user. */
    static User signIn(String userName) throws IOException {
        LoginResponse response = UILApplication.getRestAdapter(context()).create(IUsersApi.class)
                .login(userName, "password").execute().body();
        ManagePreferences.setAuthToken(context(), response.token);
        ManagePreferences.setPreferencesUser(context(), response.user);
        ManagePreferences.setPassword(context(), "password");
        return response.user;
    }

    /** fragment in content_frame of a host screen, with the arguments MainActivity gives a menu entry. */
    static <T extends Fragment> T showAsMenuEntry(T fragment, String title, String type) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setContentView(R.layout.activity_host);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        return fragment;
    }

    /** Whether a text view under view shows text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
