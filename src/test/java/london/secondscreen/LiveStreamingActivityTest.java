package london.secondscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veldano.streaming.R5Stream;
import com.veldano.streaming.source.R5PublisherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.StubServer;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.response.LoginResponse;
import london.secondscreen.posting.PostingService;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.IUsersApi;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamingActivityTest {

    @Test
    public void theOwnersLivePostGoesLiveUntilTheLicenceRefusalStopsIt() throws Exception {
        StubServer.ensureStarted();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        LoginResponse login = UILApplication.getRestAdapter(app).create(IUsersApi.class).login("alice", "password").execute().body();
        ManagePreferences.setAuthToken(app, login.token);
        ManagePreferences.setPreferencesUser(app, login.user);
        Post post = UILApplication.getRestAdapter(app).create(IPostApi.class).streams(0, 10).execute().body().data.get(0);

        // The post's owner picks "Go live" on its detail screen (its fragment binds the posting service).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PostingService.class),
                Robolectric.setupService(PostingService.class).onBind(null));
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(app, PostDetailActivity.class).putExtra("post", post)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.live_streaming);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(LiveStreamingActivity.class.getName(), intent.getComponent().getClassName());

        R5PublisherTest.addAvcEncoder();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<LiveStreamingActivity> controller = Robolectric.buildActivity(LiveStreamingActivity.class, intent).setup();
        R5Stream stream = ReflectionHelpers.getField(controller.get(), "mStream");
        TextView status = controller.get().findViewById(R.id.txt_status);

        for (int i = 0; i < 100 && stream.getStreamMode() != R5Stream.StreamMode.Idle; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(post.getId()), stream.connection.getConfiguration().getStreamName());
        assertEquals("127.0.0.1", stream.connection.getConfiguration().getHost());
        assertEquals("LICENSE_ERROR: Invalid License", status.getText().toString());
        controller.pause().stop().destroy();
    }
}
