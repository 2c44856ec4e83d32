/*
 * Drives one publish or subscribe session on an R5Connection, bridging Java media sources to JNI
 * methods declared here. play and publish refuse to start while _streamInUse is set. Otherwise
 * they set the stream mode and name, start audio or camera preview and launch a BitrateMonitor or
 * PublishTask thread; subscribing also runs SDK license checks. JNI code calls back through the
 * protected on* and receiveFrameBytes methods, which update network flags and forward to the
 * connection listener, RPC client or frame listener. Outgoing media is framed as interleaved RTP
 * by write and sendBlankAudio and passed to queue_payload, and stop() tears down according to the
 * current mode.
 */
package com.veldano.streaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceView;

import com.veldano.streaming.config.R5Configuration;
import com.veldano.streaming.core.MediaPacket;
import com.veldano.streaming.core.SDPTrack;
import com.veldano.streaming.core.SessionDescription;
import com.veldano.streaming.core.rtp.fields.IdEncoder;
import com.veldano.streaming.core.rtp.fields.IntField;
import com.veldano.streaming.core.rtp.fields.LongField;
import com.veldano.streaming.event.R5ConnectionEvent;
import com.veldano.streaming.event.R5ConnectionListener;
import com.veldano.streaming.event.R5FrameListener;
import com.veldano.streaming.event.R5RemoteCallContainer;
import com.veldano.streaming.media.IDataSource;
import com.veldano.streaming.media.R5AudioController;
import com.veldano.streaming.source.R5Microphone;
import com.veldano.streaming.source.R5Publisher;
import com.veldano.streaming.source.R5VideoSource;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to handle stream publishing and subscribing.
 */
public class R5Stream {
	public static int LOG_LEVEL_ERROR = 3;

	public static int LOG_LEVEL_WARN = 2;

	public static int LOG_LEVEL_INFO = 1;

	public static int LOG_LEVEL_DEBUG = 0;

	private static String logTag = "R5Stream";

	protected long nativeHandle;

	double smoothedBitrate = 0;


	protected R5ConnectionListener listener;

	/**
	 * Set when a subscribe or publish starts and cleared by stop() or a CLOSE event; while true,
	 * further play or publish calls return without doing anything.
	 */
	protected boolean _streamInUse = false;

	/**
	 * Set by either license callback when verification reports anything other than 1.
	 */
	protected boolean sdkValidationFailed = false;

	/**
	 * True after a CONNECTED event until a DISCONNECTED event.
	 */
	protected boolean _networkIsReady;

	/**
	 * True after a START_STREAMING event until a DISCONNECTED event.
	 */
	protected boolean _networkIsSending;

	/**
	 * Plain holder that getR5Stats fills in from JNI code; every field stays zero if that call
	 * fails.
	 */
	public static class R5Stats {
		public long total_bytes_sent;

		public long total_bytes_received;

		public float bitrate_sent_smoothed;

		public float bitrate_received_smoothed;

        public float buffered_time;

		public long pkts_sent;

		public long pkts_received;

		public int nb_video_frames;

		public int nb_audio_frames;

        public long socket_queue_size;

        public int subscribe_queue_size;

        public float subscribe_latency;

        public long publish_pkts_dropped;

        public long pkts_audio_dropped;

        public long pkts_video_dropped;

        public float subscribe_bitrate;

        public float publish_bitrate;
	}

	/**
	 * Output holder: getStreamImageBytes writes the frame dimensions here so getStreamImage can
	 * build a Bitmap of the right size.
	 */
	protected static class BitmapInfo {
		protected int width;

		protected int height;
	}

	/**
	 * Stream states.
	 */
	public enum StreamMode {
		Idle, Susbscribe, Publish
	};

	/**
	 * Recording modes.
	 */
	public enum RecordType {
		Record, Append, Live
	};

	private R5VideoSource videoSource;

	private StreamMode streamMode = StreamMode.Idle;

	public R5Connection connection;

	public Object client;

	protected R5Publisher publisher;

	protected R5Microphone mic;

	public R5AudioController audioController;

    protected R5FrameListener frameListener;

	static {
		// Loads the JNI library when the class is initialized, so the native methods are bound
		// before any instance can call them.
		System.loadLibrary("red5streaming");
	}

	public R5Stream(R5Connection connection) {
		this.connection = connection;
		// Links the connection back to this stream, so the connection can reach the stream it
		// carries.
		this.connection.stream = this;

		publisher = new R5Publisher(this);
		// The audio controller is a shared instance from getInstance, not one per stream.
		audioController = R5AudioController.getInstance();
	}


	/**
	 * Collection of methods to start a subscriber stream
	 * 
	 * @param streamName
	 */
	private void startSubscribe(String streamName) {
		Log.d(logTag, ">> play()");
		Log.d(logTag, "Setting config");
		R5Configuration configuration = connection.getConfiguration();

		if (_streamInUse) {
			Log.d(logTag, "Stream already in use");
			return;
		}

		// Playback starts before the in-use flag is set; the guard above has already rejected a
		// second call.
		audioController.StartPlayback(this);

		streamMode = StreamMode.Susbscribe;// Subscriber

		// setup the subscriber stream name
		configuration.setStreamName(streamName);
		Log.d(logTag, "setup the configuration");
		_streamInUse = true;
		// The monitor thread is given this stream twice, once for each constructor argument.
		Thread mediaMngrThread = new Thread(new BitrateMonitor(this, this));
		mediaMngrThread.start();

		String k = configuration.getLicenseKey();
	    // A license check happens only when the JNI code says one is required. With no key
	    // configured, the subscriber is told at once that the license is invalid (0). Otherwise
	    // validation runs with a buffer time of -1.
	    if (requiresSdkLicense() == 1) {
	    	if (k != null && k.length() > 0) {
				validateSdkLicense(configuration.getBundleID(), configuration.getLicenseKey(), streamName, -1);
			} else {
	    		onSdkLicenseVerificationSubscriber(0, streamName);
	    	}
	    }
	}

	/**
	 * Collections of methods to start publishing stream
	 * 
	 * @param streamName
	 * @param type
	 */
	private void startPublishing(String streamName, RecordType type) {

		if (_streamInUse) {
			Log.d(logTag, "Stream already in use");
			return;
		}
		Log.d(logTag + ":doPublish", "stream name: " + streamName + ", record type: " + type);
		R5Configuration configuration = connection.getConfiguration();

		streamMode = StreamMode.Publish;

		// Maps the enum to the string the publisher sends; anything other than Record or Append,
		// including null, becomes "live".
		if (type == RecordType.Record) {
			publisher.record_type = "record";

		} else if (type == RecordType.Append) {
			publisher.record_type = "append";

		} else {
			publisher.record_type = "live";
		}
		connection.getConfiguration().setStreamName(streamName);
		publisher.startPreview(this);

		// Marked in use before the publish thread starts, so a second publish call made while that
		// thread runs is rejected.
		_streamInUse = true;

		Thread startThread = new Thread(new PublishTask(this, configuration, type, streamName, this));
		startThread.start();
	}

	protected static void so_cb(String name, String message) {
		R5SharedObject.so_cb(name, message);
	}

	private native void stopBroadcastStream();

	private native void stopSubscriberStream();

	public void attachCamera(R5VideoSource videoSource) {
		this.videoSource = videoSource;
		publisher.attachCamera(videoSource);
		// Copies the source's bitrate, frame rate and key-frame interval into the publisher, so
		// encoder settings follow the camera's settings as they are at attach time.
		publisher.setBitsPerSecond(videoSource.getBitrate());
		publisher.setFrameRate(videoSource.getFramerate());
		publisher.setKeyFrameInterval(videoSource.getKeyFramerate());
	}

	public void attachMic(R5Microphone mic) {
		this.mic = mic;
		// Only the stream is handed to the publisher; the microphone itself is reached later
		// through getAudioSource.
		publisher.attachStream(this);
	}

	public void beginLocalRecording(Context context, String file) {
        // Local recording is allowed only while in Publish mode; in any other state it logs an
        // error and returns.
        if (publisher == null || streamMode != StreamMode.Publish) {
       		Log.e(logTag, "Cannot record when not publishing");
       		return;
        }
		publisher.writeOutput(context, file);
	}

	/**
	 * Configuring remote
	 * 
	 * @param config
	 * @param licenseKey
	 */
	public native void configureConnection(final StreamConfiguration config, String licenseKey);

	protected native int cancelSdkLicenseValidation();

    protected native void clearFrameListener();

	public void endLocalRecording() {
        if (publisher == null || streamMode != StreamMode.Publish) {
       		Log.e(logTag, "Cannot record when not publishing");
       		return;
        }
		publisher.endVideoWrite();
	}

    public native int getAudioSamples(short[] output, int request_size);

	public R5Microphone getAudioSource() {
		return mic;
	}

    public native double getBufferedTime();

	public native String getDebugInfo();

	public boolean getNetworkIsReady() {
		return _networkIsReady;
	}

	protected native void getR5Stats(R5Stats result);

    public native int getScaleMode();

	public R5Stats getStats() {
		R5Stats result = new R5Stats();
		// Any exception from the JNI fill is logged and swallowed, so callers always get an
		// R5Stats, zeroed on failure.
		try {
			getR5Stats(result);
		} catch (Exception e) {
			Log.e(logTag, "Failed to get stats");
		}
		return result;
	}

	public Bitmap getStreamImage() {
		// Subscribing: JNI code returns 4 bytes per pixel, read as R, G, B with the fourth byte
		// ignored, and fills info with the frame size.
		if (streamMode == StreamMode.Susbscribe) {
			BitmapInfo info = new BitmapInfo();
			byte[] bytes = getStreamImageBytes(info);
			int[] ret = new int[bytes.length / 4];

            for (int i = 0; i < ret.length; i++) {
            	// Each pixel becomes opaque: Color.rgb sets alpha to 0xFF, so a 2x2 frame needs 16
            	// bytes and gives 4 ints.
            	ret[i] = Color.rgb(bytes[i * 4] & 0xFF, bytes[i * 4 + 1] & 0xFF, bytes[i * 4 + 2] & 0xFF);
            }
            return Bitmap.createBitmap(ret, info.width, info.height, Bitmap.Config.ARGB_8888);

		} else if (getVideoSource() != null) {
			int width = getVideoSource().getWidth();
			int height = getVideoSource().getHeight();

            byte[] data = new byte[getVideoSource().lastFrame.length];
            R5VideoSource.YV12toYUV420PackedSemiPlanar(getVideoSource().lastFrame, data, width, height);
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Build into YUV
            IntBuffer buf = IntBuffer.allocate(width * height);
            ((Buffer) buf).position(0);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = y * width + x;
                    // In the semi-planar layout the interleaved UV plane starts after the
                    // width*height luma bytes. Each UV row serves two pixel rows and each U,V pair
                    // two columns. Example: width 4, height 2, pixel (3,1) gives index 7, uIndex 8
                    // + 0 + 2 = 10 and vIndex 11.
                    int uIndex = (width * height) + ((y / 2) * width) + ((x / 2) * 2);
                    int vIndex = uIndex + 1;
                    float Y = data[index] & 0xFF;
                    float U = (data[uIndex]  & 0xFF) - 128.0f;
                    float V = (data[vIndex] & 0xFF) - 128.0f;
                    float scaledY = 1.164f * Y - 16.0f;

                    int b = (int) (scaledY + 2.018f * U);
                    int r = (int) (1.596f * V + scaledY);
                    int g = (int) (scaledY - (0.813f * V) - (0.391f * U));

                    // Clipping RGB values to be inside boundaries [ 0 , 255 ]
                    g = g < 0 ? 0 : (g > 255 ? 255 : g);
                    r = r < 0 ? 0 : (r > 255 ? 255 : r);
                    // After clamping, each channel fits in 8 bits, so the shifts below cannot
                    // overlap.
                    b = b < 0 ? 0 : (b > 255 ? 255 : b);
                    // blue in the high byte, red in the low byte
                    buf.put(0xff000000 + (b << 16) + (g << 8) + r);
                }
            }

            ((Buffer) buf).flip();
            // flip() sets the limit to the width*height ints written and the position to 0, so
            // copyPixelsFromBuffer reads from the start.
            result.copyPixelsFromBuffer(buf);
			return result;
		}
		// Not subscribing and no camera attached: no image can be produced.
		return null;
	}

	protected native byte[] getStreamImageBytes(BitmapInfo info);

	public StreamMode getStreamMode(){
		return streamMode;
	}

	public R5VideoSource getVideoSource() {
		return videoSource;
	}

	protected RecordType intToRecordType(int type) {
		// Inverse of recordTypeToInt: 2 is Append, 1 is Record, and any other value is Live.
		return type == 2 ? RecordType.Append : type == 1 ? RecordType.Record : RecordType.Live;
	}

    protected void onConfigurationStatus(int status, String message) {
    	// Turns a JNI status code into an event, updates the network flags it implies, attaches
    	// the message and then notifies the listener.
    	R5ConnectionEvent event = R5ConnectionEvent.getEventFromCode(status);
    	try {
	    	if (event == R5ConnectionEvent.CONNECTED) {
				_networkIsReady = true;
			} else if (event == R5ConnectionEvent.START_STREAMING) {
				_networkIsSending = true;
			} else if (event == R5ConnectionEvent.DISCONNECTED) {
				_networkIsSending = false;
				_networkIsReady = false;
			} else if (event == R5ConnectionEvent.CLOSE) {
				_streamInUse = false;
				// A CLOSE event clears the in-use flag before stop(), so stop skips the subscriber
				// and broadcast stop calls that require _streamInUse.
				stop();
    		} else if (event == null) {
    			// An unknown status code is reported as the event for code 4 instead of being
    			// dropped.
    			event = R5ConnectionEvent.getEventFromCode(4);
    		}
			event.message = message;
    	} catch (Exception e) {
			Log.d(logTag, "Connection event error");
    	}
        // Runs even if setting the message threw, so the listener still receives the event.
        if (listener != null) {
        	listener.onConnectionEvent(event);
        }
	}

	protected void onPublisherFlushEmptyCallback(String streamName) {
		Log.d(logTag, ">>onPublisherFlushEmptyCallback");
		// Publishing ends here, not in stop(): stop() leaves Publish mode in place, and this
		// callback returns the stream to Idle.
		streamMode = StreamMode.Idle;
		Log.d(logTag, "<<onPublisherFlushEmptyCallback" );
	}

    protected void onRPCCallback(String callback, String message) {
        if (client == null) {
            Log.d(logTag, "No client set for callback " + callback);
        	return;
        }

        Log.d(logTag, "Received callback from JNI - " + callback + " | " + message);
        // Looks up a public method on the client named after the callback that takes one String,
        // and passes the message to it. A missing method throws NoSuchMethodException, which is
        // logged by the catch below like any invocation failure.
        Class[] parameterTypes = { "a".getClass() };
        Object[] parameters = new Object[1];
        parameters[0] = message;
        try {
	        Method method = client.getClass().getMethod(callback, parameterTypes);
	        if (method != null) {
	        	method.invoke(client, parameters);
	        } else {
		        Log.d(logTag, "Unable to find method with name " + callback + " with 1 string param on client");
	        }
        } catch (Exception e) {
	        Log.d(logTag, "Failed to call method with error: " + e.getMessage());
        }
    }

    protected void onSdkLicenseVerificationPublisher(int valid, String streamName, int bufferTime) {
        // Only the value 1 counts as valid. streamName and bufferTime are not used; the result
        // goes out as a LICENSE_VALID or LICENSE_ERROR event through onConfigurationStatus.
        if (valid == 1){
        	onConfigurationStatus(R5ConnectionEvent.LICENSE_VALID.value(), "Valid License");
        } else {
        	onConfigurationStatus(R5ConnectionEvent.LICENSE_ERROR.value(), "Invalid License");
        	sdkValidationFailed = true;
		}
    }

    protected void onSdkLicenseVerificationSubscriber(int valid, String streamName) {
	    if (valid == 1){
        	onConfigurationStatus(R5ConnectionEvent.LICENSE_VALID.value(), "Valid License");
        } else {
        	onConfigurationStatus(R5ConnectionEvent.LICENSE_ERROR.value(), "Invalid License");
        	sdkValidationFailed = true;
	    }
    }

	protected void onStreamEvent(int eventNumber) {
		if (listener != null) {
		}
	}

	public native void on_draw_frame();

	public native void on_surface_changed(int width, int height);

	public native void on_surface_created();

	/**
	 * Start subscriber stream/playback
	 * 
	 * @param streamName
	 */
	public void play(String streamName) {
		R5Configuration configuration = connection.getConfiguration();
		// Logs only whether a license key is set, never the key itself.
		Log.d("RStream", "License Key set: " + (configuration.getLicenseKey() != null));
		Log.d(logTag, "Bundle ID: " + configuration.getBundleID());
		startSubscribe(streamName);
	}

	public void publish(String streamName, RecordType type) {
		R5Configuration configuration = connection.getConfiguration();
		Log.d(logTag, "stream name: " + streamName + ", record type: " + recordTypeToInt(type));
		Log.d(logTag, "License Key set: " + (configuration.getLicenseKey() != null));
		Log.d(logTag, "Bundle ID: " + configuration.getBundleID());

		startPublishing(streamName, type);
	}

	/**
	 * Add data to queue, to be sent
	 * 
	 * @param packet
	 * @param type
	 */
	public native void queue_payload(byte[] packet, int type);

	/**
	 * R5FrameListener callbacks
	 * 
	 * @param bytes
	 * @param width
	 * @param height
	 */
    protected void receiveFrameBytes(byte[] bytes, int width, int height) {
    	// Called from JNI code with a decoded frame; frames are dropped when no frame listener is
    	// set.
    	if (frameListener != null) {
    		frameListener.onBytesReceived(bytes, width, height);
    	}
    }

	protected int recordTypeToInt(RecordType recordType) {
		// Encoding shared with JNI code: Append 2, Record 1, Live or null 0.
		return recordType == RecordType.Append ? 2 : (recordType == RecordType.Record ? 1 : 0);
	}

	public void removeListener() {
		listener = null;
	}

	protected native int requiresSdkLicense();

	public void restrainAudio(boolean value) {
    	publisher.restrainAudio(value);
    	// Resends metadata so the remote side sees the new audio/video mode right away.
    	updateStreamMeta();
	}

	public void restrainVideo(boolean value) {
    	publisher.restrainVideo(value);
    	updateStreamMeta();
	}

    public void send(String message, Map parameters) {
    	// The call is wrapped in an R5RemoteCallContainer and queued by the publisher.
    	publisher.send(new R5RemoteCallContainer(message, parameters));
    }

	/**
	 * Sends an RTP packet with a header and no payload, on the same monitor as write so it cannot
	 * interleave with a media packet.
	 */
	public synchronized void sendBlankAudio(SDPTrack track, long timeStamp, int channel) {
		MediaPacket packet = new MediaPacket();
		packet.version = 2;
		packet.sourceCount = 0;
		packet.extension = false;
		packet.marker = false;
		packet.padding = false;
		packet.payloadType = IdEncoder.encode(track.mediaDescription.format);
		packet.extensionProfile = 0;
		packet.sequenceNumber = new IntField(0);
		packet.ssrc = new LongField(0);
		packet.ssrcHex = "12345678";
		packet.timestamp = new LongField(timeStamp);

		byte[] prefix = new byte[4];
		prefix[0] = '$';
		prefix[1] = (byte) track.rtpChannel;
		// Byte 2 is the high byte of the interleaved length, 0 here. Byte 3 is set to 12 below,
		// the RTP header size, because there is no payload.
		prefix[2] = 0;

		byte[] sequenceNumber_bytes = packet.sequenceNumber.toBytes();
		byte[] timestamp_bytes = packet.timestamp.toBytes();
		byte[] ssrc_bytes = packet.ssrc.toBytes();

		// computeSize(0) is the header-only size; 4 more bytes hold the '$', channel and length
		// prefix.
		int byteSize = packet.computeSize(0);
		byte[] header = new byte[byteSize + 4];
		System.arraycopy(prefix, 0, header, 0, 4);
		int position = 4;

		header[position++] = (byte) packet.firstByte();
		header[position++] = (byte) packet.secondByte();

		for (byte b : sequenceNumber_bytes) {
			header[position++] = b;
		}

		for (byte b : timestamp_bytes) {
			header[position++] = b;
		}

		for (byte b : ssrc_bytes) {
			header[position++] = b;
		}

		header[3] = (byte) (12);

		try {
			queue_payload(header, channel);
		} catch (Exception e) {
			Log.e(logTag, "Failed to queue payload");
			e.printStackTrace();
		}
	}

	protected native void setFrameListener();

	public void setFrameListener(R5FrameListener listener) {
        // Setting the same listener again, including null twice, returns early, so the JNI
        // register or clear call runs only on a real change.
        if (frameListener == listener) {
        	return;
        } else {
        	frameListener = listener;
        }

        if (frameListener != null) {
        	setFrameListener();
        } else {
        	clearFrameListener();
        }

        // forward the listener to the attached video source
        if (videoSource != null) {
        	// The video source gets the same listener, or null, so frame callbacks stay consistent
        	// between publisher and subscriber paths.
        	videoSource.setFrameListener(frameListener);
        }
	}

	public void setListener(R5ConnectionListener conListener) {
		listener = conListener;
	}

	public native void setLogLevel(int level);

    public native void setScaleMode(int mode);

	public void setView(SurfaceView sv) {
		publisher.setSurfaceView(sv);
	}

	protected native void startPublish(String streamName);

	protected native void startStream(StreamConfiguration config);

	public void stop() {
		Log.d(logTag, ">>stop()");
		// License validation is cancelled first so a pending check cannot report after teardown
		// begins.
		cancelSdkLicenseValidation();
		if (streamMode == StreamMode.Susbscribe) {
			audioController.StopPlayback();
			// The JNI subscriber stop runs only if a subscription actually started; a failure is
			// logged and teardown continues.
			if (_streamInUse) {
				try {
					Log.d(logTag, "Stopping Subscription stream...");
					stopSubscriberStream();
				} catch (Exception e) {
					Log.e(logTag, "Subscription Failed to stop cleanly");
					e.printStackTrace();
				}
			}
			streamMode = StreamMode.Idle;
		} else if (streamMode == StreamMode.Publish) {
			Log.d(logTag, "Stopping Publishing audio stream...");
			// In Publish mode streamMode is left unchanged here, so the broadcast stop below still
			// sees Publish.
			audioController.StopRecording();
		}
		if (publisher != null) {
	        // Video writing and the codec are closed before the JNI broadcast stop.
	        publisher.endVideoWrite();
			publisher.closeCodec();
		}
		Log.d(logTag, "<<stop()");
		if (_streamInUse && streamMode == StreamMode.Publish) {
			try {
				Log.d(logTag, "Stopping Publishing stream...");
				stopBroadcastStream();
			} catch (Exception e) {
				Log.e(logTag, "Broadcast Failed to stop cleanly");
				e.printStackTrace();
			}
		}

		if (frameListener != null) {
			// Clearing through setFrameListener also detaches the listener from the video source
			// and unregisters it in JNI code.
			setFrameListener(null);
		}

		// Cleared last, after all stop calls that check it, so a later play or publish is
		// accepted.
		_streamInUse = false;
	}

	public void updateStreamMeta() {
        if (publisher == null) {
        	return;
        }
    	// A source counts as present only if it is attached and not restrained. Example: video
    	// attached but restrained, with a microphone, gives "Audio".
    	boolean hasAudio = publisher.audiosource != null && !publisher.isRestrainingAudio();
    	boolean hasVideo = publisher.videosource != null && !publisher.isRestrainingVideo();
    	String streamingMode = "Video/Audio";
    	if (!hasVideo && hasAudio) {
    		streamingMode = "Audio";
        } else if (!hasAudio && hasVideo) {
        	streamingMode = "Video";
        } else if (!hasAudio && !hasVideo) {
        	streamingMode = "Empty";
		}
        Map data = new HashMap();
        data.put("streamingMode", streamingMode);
        // Orientation and "width,height" resolution are sent only when video is active.
        if (hasVideo) {
	        data.put("orientation", String.valueOf(publisher.videosource.getOrientation()));
	        data.put("resolution", publisher.videosource.getWidth() +  "," + publisher.videosource.getHeight());
		}
        try {
        	// Sent as an "onMetaData" remote call through send; failures are logged, not thrown.
        	send("onMetaData", data);
        } catch (Exception e) {
        	Log.e(logTag, "Failed to send meta data");
        }
	}

    protected native int validateSdkLicense(String bundleID, String productKey, String streamName, int bufferTime);

	public synchronized void write(IDataSource source, byte[] data, int offset, int end, long timeStamp, int channel) {
		write(source, data, offset, end, timeStamp, channel, false);
	}

	/**
	 * Wraps payload bytes [offset, end) in a 4-byte interleaved prefix and a 12-byte RTP header.
	 * Sequence number and SSRC are always 0 and the timestamp is the caller's. The method is
	 * synchronized so packets from different threads do not interleave.
	 */
	public synchronized void write(IDataSource source, byte[] data, int offset, int end, long timeStamp, int channel, boolean marker) {
		MediaPacket packet = new MediaPacket();
		SDPTrack track = source.getSDPTrack();
		packet.version = 2;
		packet.sourceCount = 0;
		packet.extension = false;
		packet.marker = marker;
		packet.padding = false;
		packet.payloadType = IdEncoder.encode(track.mediaDescription.format);
		packet.extensionProfile = 0;
		packet.sequenceNumber = new IntField(0);
		packet.ssrc = new LongField(0);
		packet.ssrcHex = "12345678";
		packet.timestamp = new LongField(timeStamp);

		int payloadLength = end - offset;
		byte[] header = PacketBuffers.allocate(packet.computeSize(payloadLength) + 4);
		header[0] = '$';
		header[1] = (byte) track.rtpChannel;
		// interleaved frame length: payload plus the 12 byte RTP header
		int frameLength = payloadLength + 12;
		// Big-endian 16-bit length. Example: a 1000-byte payload gives 1012 = 0x03F4, so byte 2 is
		// 0x03 and byte 3 is 0xF4.
		header[2] = (byte) (frameLength >> 8 & 0xff);
		header[3] = (byte) (frameLength & 0xff);
		int position = 4;

		header[position++] = (byte) packet.firstByte();
		header[position++] = (byte) packet.secondByte();

		for (byte b : packet.sequenceNumber.toBytes()) {
			header[position++] = b;
		}

		for (byte b : packet.timestamp.toBytes()) {
			header[position++] = b;
		}

		for (byte b : packet.ssrc.toBytes()) {
			header[position++] = b;
		}

		// Payload goes right after the RTP header. The buffer was sized from
		// computeSize(payloadLength) plus 4 to hold it.
		System.arraycopy(data, offset, header, position, payloadLength);

		try {
			queue_payload(header, channel);
		} catch (Exception e) {
			Log.e(logTag, "Failed to queue payload");
			e.printStackTrace();
		}
	}

	/**
	 * Stream class to hold configuration settings parameters
	 */
	public static class StreamConfiguration {
		public String domain;

		public int port;

		public String context_path;

		public String bundle_id;

		public String stream_name;

		public double buffer_time;

		public double stream_buffer_time;

		public String parameters;

		public String[] setups;

		public String sdp_body;

        public String record_type;

        public String license_key;

        public int sample_rate;

		public StreamConfiguration(SessionDescription sdp, R5Stream stream) {
			R5Configuration configuration = stream.connection.getConfiguration();
			domain = configuration.getHost();
			port = configuration.getPort();
			context_path = configuration.getContextName();
			license_key = configuration.getLicenseKey();
			bundle_id = configuration.getBundleID();
			stream_name = configuration.getStreamName();
			buffer_time = configuration.getBufferTime();
			stream_buffer_time = configuration.getStreamBufferTime();
			parameters = configuration.getParameters();
	        sample_rate = stream.audioController.sampleRate;

			// A null parameter string is normalized to empty.
			if (parameters == null) {
				parameters = "";
			}

			// setup tracks
			if (sdp != null) {
				setups = new String[sdp.tracks.size()]; // tracks.size
				sdp_body = sdp.toString();
				// tracks
				int idx = 0;
				int trackCounter = 0;
				for (SDPTrack track : (List<SDPTrack>) sdp.tracks) {
					// Channels are handed out in pairs per track, RTP then RTCP. Example: two
					// tracks get 0-1 and 2-3.
					track.rtpChannel = trackCounter++;
					track.rtcpChannel = trackCounter++;

					// the track's first control attribute is its control path
					String control = (String) track.controls.get(0);

					// SETUP request for this track on domain/context/stream/control, asking for
					// RTP over TCP on the channel pair just assigned.
					String setupTrack = "SETUP rtsp://" + this.domain + "/" + this.context_path + "/"
							+ this.stream_name + "/" + control + " RTSP/1.0\r\n"
							+ "Transport: rtp/avp/tcp; interleaved=" + track.rtpChannel + "-" + track.rtcpChannel + "\r\n\r\n";
					setups[idx++] = setupTrack;
				}

			} else {// Go live with no tracks
                // With no SDP the stream goes live with no tracks. record_type is set only on this
                // branch and stays null when an SDP is given.
                record_type = "live";
                sdp_body = "";
                setups = new String[0];
			}
		}
	}
}
