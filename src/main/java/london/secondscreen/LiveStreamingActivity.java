package london.secondscreen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.veldano.streaming.R5Connection;
import com.veldano.streaming.R5Stream;
import com.veldano.streaming.config.R5Configuration;
import com.veldano.streaming.event.R5ConnectionEvent;
import com.veldano.streaming.event.R5ConnectionListener;
import com.veldano.streaming.source.R5Camera;
import com.veldano.streaming.source.R5Microphone;
import com.veldano.streaming.view.R5VideoView;

/**
 * Live broadcast of the user's own live post (extra "postId"): the camera and the microphone are
 * published live, under the post's id as the stream name, to the streaming host that the app's
 * resources name. Each connection event is shown as it comes; leaving the screen stops the stream.
 */
public class LiveStreamingActivity extends BaseActivity implements R5ConnectionListener {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private R5VideoView mVideoView;
    private TextView mStatus;
    private Camera mCamera;
    private R5Stream mStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming);
        mVideoView = (R5VideoView) findViewById(R.id.video_view);
        mStatus = (TextView) findViewById(R.id.txt_status);
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the permission request the screen resumes again and starts then.
        if (hasPermissions()) {
            startBroadcast();
        } else {
            mStatus.setText(R.string.live_permissions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBroadcast();
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void startBroadcast() {
        R5Configuration configuration = new R5Configuration(getString(R.string.streaming_host),
                getResources().getInteger(R.integer.streaming_port), getString(R.string.streaming_context), 1.0f);
        mStream = new R5Stream(new R5Connection(configuration));
        mStream.setListener(this);
        mCamera = Camera.open();
        mStream.attachCamera(new R5Camera(mCamera, 640, 480));
        mStream.attachMic(new R5Microphone());
        mVideoView.attachStream(mStream);
        mStream.publish(String.valueOf(getIntent().getLongExtra("postId", 0)), R5Stream.RecordType.Live);
        // Camera.open() gives null on a device without a back camera; the microphone still goes out.
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    private void stopBroadcast() {
        if (mStream != null) {
            mStream.removeListener();
            mStream.stop();
            mVideoView.attachStream(null);
            mStream = null;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Called on the stream's own threads.
     */
    @Override
    public void onConnectionEvent(R5ConnectionEvent event) {
        final String text = getString(R.string.live_event, event.name(), event.message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus.setText(text);
            }
        });
    }
}
