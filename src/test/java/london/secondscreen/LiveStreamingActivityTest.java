package london.secondscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

@RunWith(RobolectricTestRunner.class)
public class LiveStreamingActivityTest {

    @Test
    public void publishesThePostLiveUntilTheLicenceRefusalStopsIt() throws Exception {
        R5PublisherTest.addAvcEncoder();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamingActivity.class).putExtra("postId", 7L);
        ActivityController<LiveStreamingActivity> controller = Robolectric.buildActivity(LiveStreamingActivity.class, intent).setup();
        R5Stream stream = ReflectionHelpers.getField(controller.get(), "mStream");
        TextView status = controller.get().findViewById(R.id.txt_status);

        for (int i = 0; i < 100 && stream.getStreamMode() != R5Stream.StreamMode.Idle; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", stream.connection.getConfiguration().getStreamName());
        assertEquals("127.0.0.1", stream.connection.getConfiguration().getHost());
        assertEquals("LICENSE_ERROR: Invalid License", status.getText().toString());
        controller.pause().stop().destroy();
    }
}
