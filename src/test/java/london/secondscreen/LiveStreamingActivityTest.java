/*
 * One Robolectric test follows a post's owner choosing "Go live" on the post detail screen into
 * LiveStreamingActivity. It reads the activity's R5Stream by reflection to check that the
 * connection uses the post id as the stream name and connects to the local host. The streaming
 * library's licence check then returns the stream to Idle and shows a LICENSE error in the status
 * text.
 */
package london.secondscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.veldano.streaming.R5Stream;
import com.veldano.streaming.source.R5PublisherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import london.secondscreen.entities.Post;
import london.secondscreen.services.IPostApi;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamingActivityTest {

    @Test
    public void theOwnersLivePostGoesLiveUntilTheLicenceRefusalStopsIt() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        // The first post on the streams page (up to 10) is alice's; get(0) throws if the page is
        // empty.
        Post post = UILApplication.getRestAdapter(Screens.context()).create(IPostApi.class).streams(0, 10).execute().body().data.get(0);

        // The post's owner picks "Go live" on its detail screen.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(Screens.context(), PostDetailActivity.class).putExtra("post", post)).setup().get();
        // The detail screen only starts the streaming screen; the test builds that screen from the
        // captured intent.
        shadowOf(detail).clickMenuItem(R.id.live_streaming);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(LiveStreamingActivity.class.getName(), intent.getComponent().getClassName());

        R5PublisherTest.addAvcEncoder();
        // Camera and microphone permissions are granted before setup, so the activity is created
        // with both already held.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<LiveStreamingActivity> controller = Robolectric.buildActivity(LiveStreamingActivity.class, intent).setup();
        R5Stream stream = ReflectionHelpers.getField(controller.get(), "mStream");
        TextView status = controller.get().findViewById(R.id.txt_status);

        // Idle alone could also be the state before publishing starts, so the status prefix
        // confirms that the licence refusal has happened.
        Screens.await(() -> stream.getStreamMode() == R5Stream.StreamMode.Idle && status.getText().toString().startsWith("LICENSE"));
        // The stream name is the post id as a string.
        assertEquals(String.valueOf(post.getId()), stream.connection.getConfiguration().getStreamName());
        assertEquals("127.0.0.1", stream.connection.getConfiguration().getHost());
        assertEquals("LICENSE_ERROR: Invalid License", status.getText().toString());
        // Moving the activity through pause, stop and destroy runs its teardown before the test
        // ends.
        controller.pause().stop().destroy();
    }
}
