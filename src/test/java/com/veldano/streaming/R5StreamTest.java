/*
 * Drives R5Stream and R5VideoView under Robolectric with a connection whose licence the stream
 * refuses. Publishing and playing each end with one LICENSE_ERROR event, with the stream back in
 * Idle and no longer in use. A video view holds a single surface however often a stream is
 * attached, and it keeps a debug timer only while it is in a window. The publisher's SDP and RTSP
 * SETUP requests are compared text for text.
 */
package com.veldano.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.veldano.streaming.config.R5Configuration;
import com.veldano.streaming.event.R5ConnectionEvent;
import com.veldano.streaming.source.R5Camera;
import com.veldano.streaming.source.R5Microphone;
import com.veldano.streaming.view.R5VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class R5StreamTest {

    /**
     * The first two tests rely on the stream refusing the licence key set here.
     */
    private static R5Connection connection() {
        R5Configuration configuration = new R5Configuration("localhost", 8554, "live", 1);
        configuration.setLicenseKey("unlicensed");
        return new R5Connection(configuration);
    }

    /**
     * Waits with no timeout and turns an interrupt into a test failure; a latch that is never
     * counted down hangs the test.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void publishStopsOnTheLicenceRefusal() throws Exception {
        R5Stream stream = new R5Stream(connection());
        BlockingQueue<R5ConnectionEvent> events = new LinkedBlockingQueue<>();
        stream.setListener(events::add);

        stream.publish("stream1", R5Stream.RecordType.Live);

        assertEquals(R5ConnectionEvent.LICENSE_ERROR, events.poll(5, TimeUnit.SECONDS));
        assertEquals("Invalid License", R5ConnectionEvent.LICENSE_ERROR.message);
        // Idle may be set after the event arrives, so this polls up to 50 times at 100 ms, about 5
        // s, before asserting.
        for (int i = 0; i < 50 && stream.getStreamMode() != R5Stream.StreamMode.Idle; i++) {
            Thread.sleep(100);
        }
        assertEquals(R5Stream.StreamMode.Idle, stream.getStreamMode());
        assertFalse(stream._streamInUse);
    }

    @Test
    public void playShowsTheStreamInAVideoViewUntilTheSubscriberLicenceRefusalStopsIt() throws Exception {
        BlockingQueue<R5Stream.StreamConfiguration> started = new LinkedBlockingQueue<>();
        CountDownLatch viewAttached = new CountDownLatch(1);
        // The engine is asked to start the stream; here it waits until the view holds the stream.
        R5Stream stream = new R5Stream(connection()) {
            @Override
            protected void startStream(StreamConfiguration config) {
                started.add(config);
                await(viewAttached);
            }
        };
        BlockingQueue<R5ConnectionEvent> events = new LinkedBlockingQueue<>();
        stream.setListener(events::add);

        stream.play("stream1");
        R5VideoView view = new R5VideoView(RuntimeEnvironment.getApplication(), stream);
        viewAttached.countDown();

        // A subscriber's view draws through GL on top of its surface.
        assertTrue(view.getChildAt(0) instanceof SurfaceView);
        assertTrue(view.getChildAt(1) instanceof GLSurfaceView);
        R5Stream.StreamConfiguration config = started.poll(5, TimeUnit.SECONDS);
        assertEquals("stream1", config.stream_name);
        assertEquals("127.0.0.1", config.domain);
        // A player's configuration holds no SETUP requests, unlike the publisher with camera and
        // mic below, which has two.
        assertEquals(0, config.setups.length);
        assertEquals(R5ConnectionEvent.LICENSE_ERROR, events.poll(5, TimeUnit.SECONDS));
        // Polls up to about 5 s for the stream to be released after the refusal.
        for (int i = 0; i < 50 && stream._streamInUse; i++) {
            Thread.sleep(100);
        }
        assertEquals(R5Stream.StreamMode.Idle, stream.getStreamMode());
        assertFalse(stream._streamInUse);
        view.attachStream(null);
    }

    @Test
    public void aVideoViewKeepsOneSurfaceAndItsDebugUpdatesRunOnlyWhileOnScreen() {
        // A view made for a mode, before any stream, gets its GL surface without failing.
        R5VideoView modeView = new R5VideoView(RuntimeEnvironment.getApplication(), R5Stream.StreamMode.Susbscribe);
        // A view made for a mode, with no stream, has the GL surface as its only child; calling
        // surfaceCreated by hand runs the setup a window would otherwise trigger.
        GLSurfaceView glView = (GLSurfaceView) modeView.getChildAt(0);
        glView.surfaceCreated(glView.getHolder());

        // A stream attached again keeps the one surface.
        R5Stream stream = new R5Stream(connection());
        R5VideoView view = new R5VideoView(RuntimeEnvironment.getApplication(), stream);
        // Attaching the same stream a second time must not add a second surface, hence a child
        // count of 1.
        view.attachStream(stream);
        assertEquals(1, view.getChildCount());

        FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());
        // The layout is set as a started activity's content, so adding the view attaches it to a
        // window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(screen);
        screen.addView(view);
        screen.removeView(view);
        // Once removed from the window the view holds no debug timer; added again, it gets a new
        // one.
        assertEquals(null, ReflectionHelpers.getField(view, "debugTimer"));
        screen.addView(view);
        assertTrue(ReflectionHelpers.getField(view, "debugTimer") != null);
        view.attachStream(null);
    }

    @Test
    public void publishSdpCarriesRtpmapFmtpAndControlAndBuildsTheSetups() {
        R5Stream stream = new R5Stream(connection());
        // Robolectric's shadow camera stands in for the device; the publisher's SDP is built from
        // this camera and the mic.
        stream.attachCamera(new R5Camera(Camera.open(), 320, 240));
        stream.attachMic(new R5Microphone());
        // The stream name shows up in the SETUP URL checked below.
        stream.connection.getConfiguration().setStreamName("stream1");

        R5Stream.StreamConfiguration config = new R5Stream.StreamConfiguration(stream.publisher.createSDP(), stream);

        assertEquals("v=0 \r\ns=Media Presentation \r\nc=IN IP4 0.0.0.0\r\nb=as:256000\r\n"
                + "m=audio 0 RTP/AVP/TCP 96 \r\na=rtpmap:96 AAC/44100/1 \r\n"
                + "a=fmtp:96 profile-level-id=1;mode=AAC-hbr;sizelength=13;indexlength=3;indexdeltalength=3 \r\n"
                + "a=control:trackID=0\r\n"
                + "m=video 0 RTP/AVP 97 \r\na=rtpmap:97 H264/90000 \r\na=fmtp:97 packetization-mode=1 \r\n"
                + "a=control:trackID=1\r\n", config.sdp_body);
        // One SETUP per m= line of the SDP; the one at index 1 is the video track, trackID=1, over
        // TCP interleaved channels 2-3.
        assertEquals(2, config.setups.length);
        assertEquals("SETUP rtsp://localhost/live/stream1/trackID=1 RTSP/1.0\r\n"
                + "Transport: rtp/avp/tcp; interleaved=2-3\r\n\r\n", config.setups[1]);
    }
}
