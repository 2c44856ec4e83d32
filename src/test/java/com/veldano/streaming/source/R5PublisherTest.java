/*
 * Robolectric tests that run R5Publisher against shadowed codecs, a shadowed camera and a shadowed
 * microphone, with no server behind the connection. CapturingStream stands in for the engine:
 * every payload the stream queues and every remote call the publisher sends goes into a blocking
 * queue that the test polls. The server's replies are simulated by calling onConfigurationStatus
 * directly. A camera test registers the AVC encoder, attaches the camera, starts the preview, lets
 * the stream start and then queues the SPS and PPS before it encodes any frame. Each test that
 * starts the publisher clears its doRun flag at the end.
 */
package com.veldano.streaming.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Size;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.veldano.streaming.R5Connection;
import com.veldano.streaming.R5Stream;
import com.veldano.streaming.config.R5Configuration;
import com.veldano.streaming.core.MediaPacket;
import com.veldano.streaming.event.R5ConnectionEvent;
import com.veldano.streaming.event.R5RemoteCallContainer;
import com.veldano.streaming.media.R5AudioController;

import org.apache.mina.core.buffer.IoBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class R5PublisherTest {

    /** A stream whose engine queue is kept here, so the packets it is given can be read. */
    static class CapturingStream extends R5Stream {
        /**
         * A blocking queue lets a test wait with a timeout for packets that the publisher may add
         * from another thread.
         */
        final BlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
        final BlockingQueue<R5RemoteCallContainer> calls = new LinkedBlockingQueue<>();

        CapturingStream() {
            // The connection is only constructed here. Server status comes from serverConnects and
            // serverStartsStreaming instead.
            super(new R5Connection(new R5Configuration("localhost", 8554, "live", 1)));
            // The calls that the publisher hands to the engine are kept here too.
            publisher = new R5Publisher(this) {
                @Override
                protected void send(R5Stream stream, R5RemoteCallContainer call) {
                    // A call is recorded rather than sent, so a test can check the order in which
                    // calls and media leave.
                    calls.add(call);
                }
            };
        }

        @Override
        public void queue_payload(byte[] packet, int type) {
            // Every packet the stream would queue is kept here whole, interleaved header included;
            // the type argument is ignored.
            packets.add(packet);
        }

        void serverConnects() {
            // Feeds the status straight into the stream, as if the server had answered.
            onConfigurationStatus(R5ConnectionEvent.CONNECTED.value(), "Connected");
        }

        void serverStartsStreaming() {
            // CONNECTED always goes ahead of START_STREAMING, so a listener sees the two events in
            // that order.
            serverConnects();
            onConfigurationStatus(R5ConnectionEvent.START_STREAMING.value(), "Started");
        }
    }

    /**
     * Bytes i*7 (mod 256) give each position a different value, so a fragment that is misplaced or
     * cut shows up when the NAL is rebuilt. Byte 0 is then overwritten with the NAL header, for
     * example 0x65 for an IDR slice or 0x67 for an SPS. The length must be at least 1.
     */
    private static byte[] nal(int header, int length) {
        byte[] nal = new byte[length];
        for (int i = 0; i < length; i++) {
            nal[i] = (byte) (i * 7);
        }
        nal[0] = (byte) header;
        return nal;
    }

    /**
     * Writes the NALs into one encoder input buffer flagged as codec config. The shadow encoder
     * copies input to output, so they come out as the encoder's parameter sets.
     */
    private static void queueCodecConfig(R5Camera camera, byte[]... nals) {
        byte[] config = withStartCode(nals);
        // A timeout of 0 does not wait, so an input buffer must already be free.
        int input = camera.mediaCodec.dequeueInputBuffer(0);
        camera.mediaCodec.getInputBuffer(input).put(config);
        camera.mediaCodec.queueInputBuffer(input, 0, config.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
    }

    /**
     * Produces Annex B form, with a 4-byte 00 00 00 01 start code in front of each NAL. For
     * example, NALs of 10 and 4 bytes give 22 bytes.
     */
    private static byte[] withStartCode(byte[]... nals) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nal : nals) {
            out.write(new byte[] { 0, 0, 0, 1 }, 0, 4);
            out.write(nal, 0, nal.length);
        }
        return out.toByteArray();
    }

    /** An AVC encoder that puts out what it is given, so each input stands for an encoded frame; a 320x240 camera frame fits. */
    public static void addAvcEncoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240)).setIsEncoder(true)
                        .setColorFormats(new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar })
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        // Input and output buffers of 115200 bytes hold exactly one 320x240 YUV 4:2:0 frame
        // (320*240*3/2). One byte more no longer fits.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(115200, 115200, (in, out) -> out.put(in)));
    }

    /** An AAC encoder that puts out the PCM it is given, and a microphone that gives a frame every 20 ms. */
    public static void addMicrophone() {
        // The copying AAC encoder means each output frame is the PCM buffer the controller read.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // The sleep paces reads at about one per 20 ms. Reporting size bytes read
                    // leaves the buffer's contents as they were.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes.
                    return 0;
                }
                return size;
            }
        });
    }

    /** A camera that stream publishes through the encoder, once the server has let the stream start. */
    private static R5Camera publishing(CapturingStream stream) {
        // The encoder is registered before the camera is built and before anything is encoded.
        addAvcEncoder();
        R5Camera camera = new R5Camera(null, 320, 240);
        stream.attachCamera(camera);
        ((R5Publisher) camera.getClient()).startPreview(stream);
        // Only after this status does the camera path send media; the microphone test shows audio
        // going out after CONNECTED alone.
        stream.serverStartsStreaming();
        return camera;
    }

    @Test
    public void encodedFramesGoOutAsRtpPacketsWithFuAFragments() throws Exception {
        CapturingStream stream = new CapturingStream();
        R5Camera camera = publishing(stream);
        R5Publisher publisher = (R5Publisher) camera.getClient();
        // The encoder gives its SPS and PPS first.
        queueCodecConfig(camera, nal(0x67, 10), nal(0x68, 4));

        // 5000 bytes is larger than one fragment allows, so the frame must be split.
        byte[] idr = nal(0x65, 5000);
        camera.encode(withStartCode(idr), 1_000_000, false);
        camera.drain();
        byte[] slice = nal(0x41, 300);
        camera.encode(withStartCode(slice), 1_040_000, false);
        camera.drain();

        // The key frame is split into FU-A fragments of at most 1999 NAL bytes.
        byte[][] fragments = new byte[3][];
        ByteArrayOutputStream rebuilt = new ByteArrayOutputStream();
        rebuilt.write(0x65);
        for (int i = 0; i < 3; i++) {
            fragments[i] = stream.packets.poll(10, TimeUnit.SECONDS);
            byte[] p = fragments[i];
            // '$' and channel 0 are the interleaved framing for RTP carried over the RTSP
            // connection.
            assertEquals('$', p[0]);
            assertEquals(0, p[1]);
            // A big-endian length that excludes the 4-byte prefix: the first fragment has 2017 - 4
            // = 2013 (0x07DD).
            assertEquals(p.length - 4, (p[2] & 0xff) << 8 | (p[3] & 0xff));
            // 0x80 is RTP version 2, with no padding, no extension and no CSRCs.
            assertEquals(0x80, p[4] & 0xff);
            // Payload type 96 on every fragment; the marker bit (0x80) is set only on the last
            // one.
            assertEquals(i == 2 ? 0x80 | 96 : 96, p[5] & 0xff);
            // sequence number 0, timestamp 1 s on the 90 kHz clock, SSRC 0
            assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x5f, (byte) 0x90, 0, 0, 0, 0 }, Arrays.copyOfRange(p, 6, 16));
            // FU indicator: the NRI bits of 0x65 (0x60) OR type 28, which gives 0x7C.
            assertEquals(0x7c, p[16] & 0xff);
            // FU header: start bit plus type 5 gives 0x85, a middle fragment gives 0x05, and end
            // bit plus type 5 gives 0x45.
            assertEquals(new int[] { 0x85, 0x05, 0x45 }[i], p[17] & 0xff);
            // 4 framing bytes, 12 RTP bytes and 2 FU bytes come before the data.
            rebuilt.write(p, 18, p.length - 18);
        }
        // 1999 data bytes plus the 2 FU bytes give 2001, plus the 16 bytes of framing and RTP
        // header.
        assertEquals(2001 + 16, fragments[0].length);
        assertArrayEquals(idr, rebuilt.toByteArray());
        // A small frame goes out whole, as a single NAL unit packet.
        byte[] single = stream.packets.poll(10, TimeUnit.SECONDS);
        assertEquals(0x80 | 96, single[5] & 0xff);
        // A single NAL unit packet carries the NAL with its own header byte (0x41), straight after
        // the RTP header.
        assertArrayEquals(slice, Arrays.copyOfRange(single, 16, single.length));
        publisher.doRun = false;
    }

    @Test
    public void theEncoderTakesSpsAndPpsInBuffersOfTheirOwnAndDropsAFrameTooLargeForItsInput() throws Exception {
        CapturingStream stream = new CapturingStream();
        R5Camera camera = publishing(stream);
        R5Publisher publisher = (R5Publisher) camera.getClient();
        byte[] sps = nal(0x67, 10);
        byte[] pps = nal(0x68, 4);
        // SPS and PPS come in two separate config buffers, yet both must end up in the SDP.
        queueCodecConfig(camera, sps);
        queueCodecConfig(camera, pps);

        // 115201 bytes is one more than the encoder's input buffer, so this frame is dropped and
        // the IDR that follows is the first packet.
        camera.encode(new byte[115201], 960_000, false);
        byte[] idr = nal(0x65, 300);
        camera.encode(withStartCode(idr), 1_000_000, false);
        camera.drain();

        byte[] packet = stream.packets.poll(10, TimeUnit.SECONDS);
        assertArrayEquals(idr, Arrays.copyOfRange(packet, 16, packet.length));
        // sprop-parameter-sets is the SPS and PPS, each Base64 without line breaks, joined by a
        // comma.
        assertEquals(Base64.encodeToString(sps, Base64.NO_WRAP) + "," + Base64.encodeToString(pps, Base64.NO_WRAP),
                camera.getSDPTrack().mediaDescription.attributes.get("sprop-parameter-sets"));
        publisher.doRun = false;
    }

    @Test
    public void aCamera2StreamTakesTheLargestSizeThatFitsOrElseTheSmallest() {
        Size[] sizes = { new Size(1920, 1080), new Size(640, 480), new Size(1280, 720) };
        // 1920x1080 does not fit in 1280x960, so the larger of the two that fit is chosen:
        // 1280x720.
        assertEquals(new Size(1280, 720), R5Camera2.getBestPreviewSize(sizes, 1280, 960));
        // None fits 320x240, so the smallest size is chosen.
        assertEquals(new Size(640, 480), R5Camera2.getBestPreviewSize(sizes, 320, 240));
    }

    @Test
    public void aReceivedRtpPacketKeepsEachHeaderExtensionElement() {
        // V=2 with the extension bit and payload type 96, then the profile and two elements: id 1
        // with 2 bytes and id 2 with 1 byte, then a 1-byte payload.
        byte[] packet = { (byte) 0x90, 96, 0, 1, 0, 0, 0, 9, 0, 0, 0, 7, (byte) 0xbe, (byte) 0xde, 0, 2, 1, 2, 10, 11, 2, 1, 12, 99 };
        // The fixed header gives sequence 1, timestamp 9 and SSRC 7 before the extension is read.
        MediaPacket parsed = new MediaPacket(IoBuffer.wrap(packet));
        // Elements are kept in the order they appear: index 0 for id 1, index 1 for id 2.
        assertArrayEquals(new byte[] { 10, 11 }, parsed.extensionData[0]);
        assertArrayEquals(new byte[] { 12 }, parsed.extensionData[1]);
        assertArrayEquals(new byte[] { 99 }, parsed.payload);
    }

    @Test
    public void theSnapshotShowsTheLastCameraFrameAndCallsGoOutWithTheVideo() throws Exception {
        addAvcEncoder();
        CapturingStream stream = new CapturingStream();
        BlockingQueue<R5ConnectionEvent> events = new LinkedBlockingQueue<>();
        stream.setListener(events::add);
        // A device's camera gives YV12 previews.
        Camera device = Camera.open();
        Camera.Parameters parameters = device.getParameters();
        // With only yuv420p offered, the camera delivers YV12 previews.
        parameters.set("preview-format-values", "yuv420p");
        device.setParameters(parameters);
        R5Camera camera = new R5Camera(device, 320, 240);
        stream.attachCamera(camera);
        R5Publisher publisher = (R5Publisher) camera.getClient();
        publisher.startPreview(stream);
        stream.serverStartsStreaming();
        // poll without a timeout, so both events must already have been delivered when
        // serverStartsStreaming returned.
        assertEquals(R5ConnectionEvent.CONNECTED, events.poll());
        assertEquals(R5ConnectionEvent.START_STREAMING, events.poll());
        queueCodecConfig(camera, nal(0x67, 10), nal(0x68, 4));

        // A green frame: Y 145, then the V plane at 34 and the U plane at 54.
        byte[] green = new byte[320 * 240 * 3 / 2];
        // 320*240 = 76800 luma bytes, then a 19200-byte V plane and a 19200-byte U plane (one
        // quarter each), as YV12 orders them.
        Arrays.fill(green, 0, 76800, (byte) 145);
        Arrays.fill(green, 76800, 96000, (byte) 34);
        // Under BT.601 video-range conversion, Y 145, V 34, U 54 comes to about R 0, G 255, B 1.
        Arrays.fill(green, 96000, green.length, (byte) 54);
        shadowOf(device).invokePreviewCallback(green);
        // The snapshot is made from the last preview frame, converted from YV12 to RGB.
        Bitmap snapshot = stream.getStreamImage();
        assertEquals(240, snapshot.getHeight());
        int pixel = snapshot.getPixel(160, 120);
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 10 && Color.blue(pixel) < 10);

        // Calls wait for the media written after them, then go out ahead of it.
        stream.send("hello", Collections.singletonMap("to", "all"));
        stream.updateStreamMeta();
        camera.encode(withStartCode(nal(0x65, 300)), 1_000_000, false);
        camera.drain();
        // The first packet carries the marker bit, so it is the whole 300-byte frame.
        assertEquals(0x80 | 96, stream.packets.poll(10, TimeUnit.SECONDS)[5] & 0xff);
        // calls.poll does not wait, so both calls must have been handed on by the time the packet
        // was seen. They keep the order in which they were made.
        assertEquals("hello", stream.calls.poll().method);
        R5RemoteCallContainer meta = stream.calls.poll();
        assertEquals("onMetaData", meta.method);
        // With no microphone attached the mode is Video, and the resolution is the camera's width
        // and height.
        assertEquals("Video", meta.parameters.get("streamingMode"));
        assertEquals("320,240", meta.parameters.get("resolution"));
        publisher.doRun = false;
    }

    @Test
    public void microphoneFramesGoOutAsAacRtpPacketsOnTheSampleClock() throws Exception {
        addMicrophone();
        CapturingStream stream = new CapturingStream();
        stream.attachMic(new R5Microphone());
        // Media goes out as soon as the server has connected.
        stream.serverConnects();
        // With only a microphone attached there is no camera client, so the publisher is read from
        // the stream's field.
        R5Publisher publisher = ReflectionHelpers.getField(stream, "publisher");
        publisher.startPreview(stream);

        byte[] first = stream.packets.poll(10, TimeUnit.SECONDS);
        byte[] second = stream.packets.poll(10, TimeUnit.SECONDS);
        // The audio controller is stopped before the assertions, so no more frames are read.
        stream.audioController.StopController();
        publisher.doRun = false;
        // channel 0, 12 + 4 + 2048 bytes; payload type 96; an AU header section for one 2048-byte frame
        assertArrayEquals(new byte[] { '$', 0, 0x08, 0x10, (byte) 0x80, 96 }, Arrays.copyOf(first, 6));
        // AU-headers-length is 16 bits (0x0010). The AU header is the 13-bit size and 3-bit index:
        // 2048 << 3 = 0x4000, which gives bytes 64, 0.
        assertArrayEquals(new byte[] { 0, 16, 64, 0 }, Arrays.copyOfRange(first, 16, 20));
        // Each frame is 1024 samples later on the 44.1 kHz clock.
        assertEquals(1024, ByteBuffer.wrap(second, 8, 4).getInt() - ByteBuffer.wrap(first, 8, 4).getInt());
    }

    @Test
    public void localRecordingWritesTheMicrophoneToAnMp4File() throws Exception {
        addMicrophone();
        // The finished file goes to the public Movies directory, which must exist first.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        CapturingStream stream = new CapturingStream();
        stream.attachMic(new R5Microphone());
        R5Publisher publisher = ReflectionHelpers.getField(stream, "publisher");
        publisher.startPreview(stream);

        // Below API 18 the recording is written as elementary streams and put into an MP4 at the end.
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is lowered only around writeOutput, so the choice of writer is made in
        // that call.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        publisher.writeOutput(RuntimeEnvironment.getApplication(), "clip.mp4");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // Waits at most 200 * 50 ms = 10 s for the audio sample time to reach 300.
        for (int i = 0; i < 200 && stream.audioController.getAudioSampleTime() < 300; i++) {
            Thread.sleep(50);
        }
        publisher.endVideoWrite();
        stream.audioController.StopController();
        publisher.doRun = false;

        // The MP4 is handed to the media scanner some time after endVideoWrite, so this polls for
        // up to 50 * 100 ms = 5 s.
        for (int i = 0; i < 50 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            Thread.sleep(100);
        }
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(path.endsWith("Movies/clip.mp4"));
        IsoFile mp4 = new IsoFile(path);
        TrackBox track = mp4.getMovieBox().getBoxes(TrackBox.class).get(0);
        assertEquals("soun", track.getMediaBox().getHandlerBox().getHandlerType());
        // Each ADTS frame's header gave the sample rate and the 2048-byte frame length back.
        assertEquals(44100, track.getMediaBox().getMediaHeaderBox().getTimescale());
        assertTrue(track.getSampleTableBox().getSampleSizeBox().getSampleCount() > 3);
        assertEquals(2048, track.getSampleTableBox().getSampleSizeBox().getSampleSizeAtIndex(1));
        mp4.close();
        // Deleting the file leaves the Movies directory as it was for later runs.
        new File(path).delete();
    }

    @Test
    public void theTracksOfARecordingShareAFreeNameOnTheVolumeTheyAreWrittenTo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File filesDir = context.getFilesDir();
        // An earlier recording left an audio file; the volume the files go to has room.
        new File(filesDir, "clip(0).aac").createNewFile();
        // 1000 blocks in total, free and available, so the space check on this volume passes.
        ShadowStatFs.registerStats(filesDir, 1000, 1000, 1000);
        // A start code, an IDR header (0x65) and one byte of slice data.
        byte[] keyFrame = { 0, 0, 0, 1, 0x65, 1 };
        // copyOf pads the ADTS header with zero bytes up to 11, which gives the frame a body.
        byte[] audioFrame = Arrays.copyOf(R5AudioController.getInstance().adtsHeader(4), 11);
        MediaFileWriter writer = new MediaFileWriter(context, "clip.mp4");
        writer.writeVideo(keyFrame, true);
        writer.writeAudio(audioFrame);
        // The video and audio files share index 1, the first index free for both extensions.
        assertTrue(new File(filesDir, "clip(1).h264").exists());
        assertTrue(new File(filesDir, "clip(1).aac").exists());
    }
}
