/*
 * Turns raw YV12 camera frames into H.264 packets for an IDataSink, with subclasses supplying the
 * camera side through initSource, startEncoding and setPreviewDisplay. configureEncoder must run
 * first: it picks an AVC encoder and color format and starts mediaCodec. Each encode call
 * throttles to the framerate, drains finished output through drain, rebuilds the codec if asked,
 * then queues the frame that prepareFrame converted to the codec's layout. drain moves SPS and PPS
 * from codec-config output into the SDP track and tells the sink the codec is ready, then sends
 * every other frame as one packet or as FU-A fragments.
 */
package com.veldano.streaming.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;

import com.veldano.streaming.core.SDPTrack;
import com.veldano.streaming.event.EncodedBufferListener;
import com.veldano.streaming.event.FormatChangeListener;
import com.veldano.streaming.event.R5FrameListener;
import com.veldano.streaming.media.IDataSink;
import com.veldano.streaming.media.IDataSink.PacketData;
import com.veldano.streaming.media.IDataSink.PacketDataGroup;
import com.veldano.streaming.media.IDataSource;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public abstract class R5VideoSource implements IDataSource {
	private static String TAG = "R5VideoSource";

	/**
	 * Camera frame format; prepareFrame converts only ImageFormat.YV12 and leaves output untouched
	 * for any other value.
	 */
	protected int frameType = 0;
	/**
	 * Encoder color format: 0 until configureEncoder runs, which keeps prepareFrame a no-op, then
	 * -1 or the chosen MediaCodecInfo format.
	 */
	protected int codecFrameType = 0;
	protected int frameSize = 0;
	protected MediaCodec mediaCodec = null;
	private MediaFormat format;
	private int outputIndex;
	protected IDataSink client = null;
	protected int width = 320;
	protected int height = 240;
	private volatile SDPTrack sdpTrack = null;

	protected int framerate = 30;
	protected int keyFramerate = 5;
	/**
	 * Target written to KEY_BIT_RATE; drain may divide it by 1000 once if the measured output rate
	 * is far above it.
	 */
	protected int bitrate = 256;
	private boolean closed = false;
	/**
	 * Set by setBitrate or drain's rate check; the next encode rebuilds the codec and clears it.
	 */
	private boolean needsReset = false;
	protected boolean videoCodecReady = false;
	protected boolean muted  = false;
	/**
	 * Until the first key frame goes out, drain requests one after 10 frames instead of the full
	 * key-frame interval.
	 */
	protected boolean waitingForKeyframe = true;
	private int orientation = 0;

	public byte[] lastFrame;

	private R5FrameListener frameListener;
	private byte[] nv21Frame;
	private byte[] rgbFrame;

	/**
	 * Also a warm-up counter: the first 31 encode calls count it up from 0 and are never dropped,
	 * and the 31st replaces it with the wall-clock time in milliseconds.
	 */
	private double lastEncodeTime = 0;

	protected boolean customFrameHandled = false;

	/**
	 * Frames since the last key frame or key-frame request, compared in drain against the request
	 * interval.
	 */
	int keyFrameCounter = 0;

	 FormatChangeListener outputFormatListener = null;
	 EncodedBufferListener encodedDataListener = null;

	private byte[] sps;
	private byte[] pps;

	/**
	 * Non-config frames drained so far; it drives the rate-check window and is pushed past it
	 * after a bitrate cut.
	 */
	int frameCount=0;

	/**
	 * Ring of per-frame sizes in bits, holding 2 seconds of frames at the current framerate.
	 */
	int[] bitHistory;

	/**
	 * Copies the Y plane, then writes the input's second quarter-size chroma plane first and its
	 * first plane second. Like the converters below it needs even dimensions and arrays of at
	 * least width*height*3/2 bytes; e.g. 320x240 has a 76800-byte Y plane and two 19200-byte
	 * chroma planes.
	 */
	static public byte[] SwapYV12toI420(byte[] yv12bytes, byte[] output, int width, int height)
	{
		for(int i=0;i<width*height;i++)
			output[i] = yv12bytes[i];
		for(int i=width*height;i<width*height+(width/2*height/2);i++)
			output[i] = yv12bytes[i+(width/2*height/2)];
		for(int i=width*height+(width/2*height/2);i<width*height+2*(width/2*height/2);i++)
			output[i] = yv12bytes[i-(width/2*height/2)];
		return output;
	}

	/**
	 * Interleaves both chroma planes into one half after Y, each even byte from the input's second
	 * plane and each odd byte from its first; e.g. i = 0 writes yuv[frameSize + qFrameSize], then
	 * yuv[frameSize].
	 */
	static public byte[] YV12ToSemiPlaner(byte[] yuv, byte[] output, int width, int height)
	{
		int frameSize = width * height;
		int qFrameSize = frameSize/4;
		int yOffset = 0;
		int uOffset = yOffset + frameSize;

		System.arraycopy(yuv, 0, output, 0, frameSize); // Y
		for (int i = 0; i < qFrameSize; i++) {
			output[uOffset + i * 2] = yuv[yOffset + frameSize + qFrameSize + i]; // Cb
			output[uOffset + i * 2 + 1] = yuv[yOffset + frameSize + i]; // Cr
		}

		return output;
	}


	/**
	 * The same interleave in the opposite order: even bytes from the input's first chroma plane,
	 * odd bytes from its second, the layout YuvImage reads as NV21 in encode.
	 */
	static public byte[] YV12toNV21(byte[] yv12bytes, byte[] output, int width, int height)
	{
		int frameSize = width * height;
		int qFrameSize = frameSize/4;
		int yOffset = 0;
		int uOffset = yOffset + frameSize;

		System.arraycopy(yv12bytes, 0, output, 0, frameSize); // Y
		for (int i = 0; i < qFrameSize; i++) {
			output[uOffset + i * 2] = yv12bytes[yOffset + frameSize + i]; // Cr
			output[uOffset + i * 2 + 1] = yv12bytes[yOffset + frameSize + qFrameSize + i]; // Cb
		}
		return output;
	}

	/**
	 * Produces the same byte layout as YV12ToSemiPlaner.
	 */
	static public byte[] YV12toYUV420PackedSemiPlanar(final byte[] input, byte[] output, final int width, final int height) {
		/*
		 * COLOR_TI_FormatYUV420PackedSemiPlanar is NV12
		 * We convert by putting the corresponding U and V bytes together (interleaved).
		 */
		final int frameSize = width*height;
		final int qFrameSize = frameSize/4;

		System.arraycopy(input, 0, output, 0, frameSize); // Y

		for (int i=0; i<qFrameSize; i++) {
			output[frameSize + i*2] = input[frameSize + i + qFrameSize]; // Cb (U)
			output[frameSize + i*2 + 1] = input[frameSize + i]; // Cr (V)
		}
		return output;
	}

	/**
	 * Gives the same result as SwapYV12toI420 for even dimensions, with three block copies instead
	 * of byte loops.
	 */
	static public byte[] YV12toYUV420Planar(byte[] input, byte[] output, int width, int height) {
		/*
		 * COLOR_FormatYUV420Planar is I420 which is like YV12, but with U and V reversed.
		 * So we just have to reverse U and V.
		 */
		final int frameSize = width * height;
		final int qFrameSize = frameSize/4;

		System.arraycopy(input, 0, output, 0, frameSize); // Y
		System.arraycopy(input, frameSize, output, frameSize + qFrameSize, qFrameSize); // Cr (V)
		System.arraycopy(input, frameSize + qFrameSize, output, frameSize, qFrameSize); // Cb (U)
		return output;
	}

	/**
	 * Returns the first encoder in MediaCodecList order that lists the MIME type, compared without
	 * case, or null; the outer check ends the scan because the inner break leaves only the type
	 * loop.
	 */
	private static MediaCodecInfo findEncoderForType(String mime_type) {
		MediaCodecInfo result = null;
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
			if (codec.isEncoder()) {
				String[] types = codec.getSupportedTypes();
				for (int j =0 ; j < types.length; j++) {
					if (types[j].equalsIgnoreCase(mime_type)) {
						result = codec;
						break;
					}
				}
			}
			if (result != null) {
				break;
			}
		}
		return result;
	}

	/**
	 * On API 19 and later asks the running encoder for a sync frame and restarts the key-frame
	 * count; on older releases it does nothing. mediaCodec must not be null.
	 */
	public void RequestKeyFrame() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Bundle params = new Bundle();
			params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
			mediaCodec.setParameters(params);
			keyFrameCounter=0;
		}
	}

	MediaFormat getFormat() {
		return format;
	}

	void configureEncoder(int videoWidth, int videoHeight,
			int framerate, int iframeinterval, int videoBitrate) {
		// Setting -1 first lifts prepareFrame's early return even if the loop below finds no color
		// format.
		codecFrameType = -1;

		this.width = videoWidth;
		this.height = videoHeight;
		this.bitrate = videoBitrate;

		// The subclass is set up with the new size before the encoder exists.
		initSource();

		MediaCodecInfo videoCodecInfo = findEncoderForType(MediaFormat.MIMETYPE_VIDEO_AVC);
		// Without any AVC encoder the whole process exits.
		if (videoCodecInfo == null) {
			Log.w("AvcEncoder", "FATAL: no avc encoder");
			System.exit(1);
			return;
		}


		int frameSize = width * height / 2;

		format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
		// set the other properties
		format.setInteger(MediaFormat.KEY_HEIGHT, height);
		format.setInteger(MediaFormat.KEY_WIDTH, width);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
		format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeinterval);

		MediaCodecInfo.CodecCapabilities capabilities = videoCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
		for (MediaCodecInfo.CodecProfileLevel codecLevel : capabilities.profileLevels) {
			Log.d("Codecs", "\tProfile "+ codecLevel.profile);
			Log.d("Codecs", "\tLevel "+ codecLevel.level);
		}

		// Takes the first listed format that is planar, semi-planar or TI packed semi-planar; any
		// other format is recorded as it passes, so if none of the three is offered the last
		// listed one stays. E.g. [X, SemiPlanar] records X, then SemiPlanar, and stops.
		for (int colorFormat : capabilities.colorFormats) {
			if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
					(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
				codecFrameType = colorFormat;
				break;
			}
			if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar);
				codecFrameType = colorFormat;
				break;
			}else{
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			}
			codecFrameType = colorFormat;

		}
		Log.d("Codecs", "choosen color format " + Integer.toHexString(codecFrameType));

		try {
			mediaCodec = MediaCodec.createEncoderByType("video/avc");

			mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mediaCodec.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("Codecs", "video codec started.");
	}

	public void close() {

		try {
			// closed is set first so encode's drain loop and later encode calls stop even if the
			// codec is null or stop throws.
			closed = true;

			if (mediaCodec == null) {
				return;
			}

			mediaCodec.stop();
			mediaCodec.release();
			mediaCodec = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles at most one output buffer per call. Returns true when the caller should call again
	 * (a buffer was handled and was not end of stream, or the buffers or format changed) and false
	 * when nothing is ready, on errors, or after a bitrate cut.
	 */
	public boolean drain() {

		try {
			ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
			ByteBuffer encoderOutputBuffer;
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 100);
			if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { 
				//No output available yet
				return false;
			}
			else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				//Encoder output buffers changed - they are fetched again on the next drain
				mediaCodec.getOutputBuffers();
				Log.d(TAG, "decoder output buffers changed");
				return true;
			} else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// Only logged; returning true lets the next buffer be read at once.
				MediaFormat outputFormat = mediaCodec.getOutputFormat();
				Log.d(TAG, "encoder output format changed: " + outputFormat);
				return true;
			}
			else if (outputIndex <0) {
				Log.d(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + outputIndex);
				return false;
			}

			encoderOutputBuffer = outputBuffers[outputIndex];
			if (encoderOutputBuffer == null) {
				Log.d(TAG, "encoderOutputBuffer " + outputIndex + " was null");
				return false;
			}

			if (bufferInfo.size != 0) {
				// Each output buffer is taken to begin with a 4-byte start code, which is left out
				// of frame.
				encoderOutputBuffer.position(bufferInfo.offset + 4 );
				encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
				byte[] frame = new byte[bufferInfo.size - 4]; //skip the leading 4-byte start code

				encoderOutputBuffer.get(frame);

				// Fires once, on the first non-empty output buffer, and is then cleared.
				if (outputFormatListener != null) {
					outputFormatListener.onOutputFormatChanged(mediaCodec.getOutputFormat());
					outputFormatListener = null;
				}

				// The listener gets the codec's own buffer, whose position now sits at its limit
				// after the copy above, with the unchanged bufferInfo.
				if (encodedDataListener != null) {
					encodedDataListener.onBufferAvailable(encoderOutputBuffer, bufferInfo);
				}

				// A config buffer is SPS, start code, PPS. The search starts at 1 and stops 4
				// short of the end so i+4 stays in bounds. E.g. a 10-byte SPS, start code and
				// 4-byte PPS (18 bytes) gives i = 10, a 10-byte sps and a 4-byte pps. If no PPS
				// start code is found, the buffer is an SPS or a PPS alone, and the codec is ready
				// once both have come.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

					int typesep = 1;
					for(int i = typesep; i < frame.length;i++) {
						if (i >= frame.length -4 )
							break;
						if ( frame[i] == 0x00 &&
								frame[i + 1 ] == 0x00 &&
								frame[i + 2] == 0x00 &&
								frame[i + 3] == 0x01 &&
								( frame[i + 4] & 0x1F) == 0x08) {
							sps = new byte[i];
							System.arraycopy(frame, 0, sps, 0, i);
							pps = new byte[frame.length - (i + 4)];
							System.arraycopy(frame, i + 4, pps, 0, frame.length - (i + 4));
							break;
						}
					}
					if (sps == null && (frame[0] & 0x1F) == 0x07) sps = frame;
					if (pps == null && (frame[0] & 0x1F) == 0x08) pps = frame;

					if (sps != null && pps != null) {
						// NO_WRAP keeps line breaks out of the SDP attribute value.
						String stringSPS = Base64.encodeToString(sps, Base64.NO_WRAP);
						String stringPPS = Base64.encodeToString(pps, Base64.NO_WRAP);

						System.out.println(stringSPS.toString());
						System.out.println(stringPPS.toString());
						// Only the first time both are known marks the codec ready and sets
						// sprop-parameter-sets to the Base64 "SPS,PPS".
						if (videoCodecReady == false) {
							//set up the H264 video codec
							videoCodecReady = true;
							client.videoCodecReady();
							sdpTrack.mediaDescription.attributes.put("sprop-parameter-sets", stringSPS + "," + stringPPS);
						}
					}
				}
				else {
					// Rate check: for frames haveRecord up to haveRecord*1.25 the last haveRecord
					// sizes are summed and divided by haveRecord / framerate, which is 2 seconds.
					// E.g. at 30 fps haveRecord is 60, frames 60 to 74 are checked, and with
					// bitrate 750000 the limit is 750000*4*1 = 3000000; a sum of 7000000 bits
					// gives 3500000 per second, so bitrate becomes 750.
					int haveRecord = 2 * framerate; //frames kept to check the bitrate
					float statsLoadFactor = 1.25F;
					if ( frameCount < haveRecord * statsLoadFactor) { //run 2 seconds at a time to load the bitrate stats
						if (frameCount == 0) {
							bitHistory = new int[haveRecord];
						}
						int frameSize = bufferInfo.size * 8;
						bitHistory[frameCount%haveRecord] = frameSize;
						if (frameCount >= haveRecord) {
							int frameSizeSum = 0;
							for (int size : bitHistory) {
								frameSizeSum += size;
							}
							boolean bitrateTooHigh = frameSizeSum / (haveRecord / framerate) > bitrate * 4 * (framerate / 30F);
							if ( bitrateTooHigh) { //measured bitrate is more than 4 times the configured one
								bitrate /= 1000;
								format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
								Log.d(TAG, "Bitrate is being mishandled - supplying + "+ frameSizeSum / (haveRecord/framerate) + ", resetting to supplying Kbps instead of bps.");
								// The triggering frame is released unsent; setting frameCount to
								// twice haveRecord keeps the check from running again, and
								// needsReset makes the next encode rebuild the codec.
								mediaCodec.releaseOutputBuffer(outputIndex, false);
								outputIndex = -4;
								frameCount = haveRecord * 2;
								needsReset = true;
								return false;
							}
						}
					}
					frameCount++;

					PacketDataGroup pg = new PacketDataGroup();

					byte[] writeFrom = frame;
					// A key frame whose first NAL is an SPS is cut to start at the first IDR NAL
					// after a 4-byte or 3-byte start code, checked in that order at each position;
					// if none is found the whole frame is sent unchanged.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
						if ((frame[0] & 31) == 7) {
							// first nal is sps pps - cut to start at nal type 5
							int typesep = 1;
							for (int i = typesep; i < frame.length; i++) {
								if (i >= frame.length - 4)
									break;
								if (frame[i] == 0x00 &&
										frame[i + 1] == 0x00 &&
										frame[i + 2] == 0x00 &&
										frame[i + 3] == 0x01 &&
										(frame[i + 4] & 31) == 5) {
									writeFrom = new byte[frame.length - (i + 4)];
									System.arraycopy(frame, i + 4, writeFrom, 0, writeFrom.length);
									pg.setKey(true);
									break;
								}
								if (frame[i] == 0x00 &&
										frame[i + 1] == 0x00 &&
										frame[i + 2] == 0x01 &&
										(frame[i + 3] & 31) == 5) {
									writeFrom = new byte[frame.length - (i + 3)];
									System.arraycopy(frame, i + 3, writeFrom, 0, writeFrom.length);
									pg.setKey(true);
									break;
								}
							}
						}
					}

					// NRI is bits 5-6 and the NAL type the low 5 bits of the NAL header byte; type
					// 5 is an IDR slice.
					int NRI = (writeFrom[0] >> 5) & 0x03;
					int type = (writeFrom[0] & 0x1F);
					if (type == 5) {
						keyFrameCounter=0;
						pg.setKey(true);
					}

					if (pg.isKeyFrame()) {
						waitingForKeyframe = false;
					}
					// On API 19 and later the count grows each frame, and a request follows once
					// it passes 10 while waiting for the first key frame, else keyFramerate *
					// framerate, e.g. 5 * 30 = 150.
					boolean keyFrameByCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && keyFrameCounter++ > (waitingForKeyframe ? 10 : keyFramerate * framerate);

					if (keyFrameByCount)
					{
						RequestKeyFrame();
						keyFrameCounter = 0;
					}

					// NALs over 2000 bytes are split as FU-A: the indicator keeps NRI with type 28
					// (0x1C), the header holds the original type plus 0x80 on the first fragment,
					// nothing extra on middle ones and 0x40 on the last, and the original header
					// byte is dropped. E.g. 5000 bytes give fragments of bytes 1-1999, 2000-3998
					// and 3999-4999.
					if (writeFrom.length > 2000)
					{
						// FU-A fragmentation
						BufferPool.ensureCapacity((writeFrom.length - 1) / 1999);
						byte FUHeader = (byte)(type + 0x80); //start
						byte FUIndicator = (byte)((NRI << 5) + 0x1C);
						PacketData p = new PacketData();
						// Pooled buffers, reserved above, hold the first and middle fragments;
						// only the last fragment gets an exact-size array.
						p.outData = BufferPool.nextBuffer();
						p.outData[0] = FUIndicator;
						p.outData[1] = FUHeader;
						System.arraycopy(writeFrom, 1, p.outData, 2, 1999);
						pg.packets.add(p);

						int writeL = 2000;
						// The loop always ends in the last-fragment branch, since a middle
						// fragment is cut only while more than 1999 bytes remain, and that branch
						// is the only place the group is written.
						while(writeL < writeFrom.length)
						{
							if (writeFrom.length - writeL > 1999)
							{

								p = new PacketData();
								p.outData = BufferPool.nextBuffer();
								p.outData[0] = FUIndicator;
								p.outData[1] = (byte) type;

								System.arraycopy(writeFrom, writeL, p.outData, 2, 1999);
								pg.packets.add(p);
								writeL += 1999;
							}
							else
							{
								byte[] b = new byte[writeFrom.length - writeL + 2];
								p = new PacketData();
								p.outData = b;
								FUHeader = (byte)(type + 0x40); //end
								p.outData[0] = FUIndicator;
								p.outData[1] = FUHeader;

								System.arraycopy(writeFrom, writeL, p.outData, 2, writeFrom.length - writeL);
								pg.source = this;
								pg.packets.add(p);
								pg.timeUS = bufferInfo.presentationTimeUs;
								client.write(pg);
								break;
							}
						}
					}
					else //single
					{
						// NALs of 2000 bytes or fewer go out whole, header byte included, in one
						// packet.
						pg.source = this;
						pg.timeUS = bufferInfo.presentationTimeUs;
						PacketData p = new PacketData();
						p.outData = writeFrom.clone();
						pg.packets.add(p);
						client.write(pg);
					}
				}
			}
			// Hands the buffer back to the codec; -4 marks that no output index is held.
			mediaCodec.releaseOutputBuffer(outputIndex, false);
			outputIndex = -4;
			return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// An IllegalStateException ends the caller's drain loop.
			return false;
		}
	}

	public synchronized void encode( byte[] yv12, long pts, boolean forceReset) {

		// drop frames arriving faster than the framerate
		if (customFrameHandled == false) {
			long time = System.currentTimeMillis();
			if (lastEncodeTime < 31) {
				lastEncodeTime++;
				if (lastEncodeTime > 30) { //reset
					lastEncodeTime = time;
				}
			}
			else {
				// After warm-up a frame is dropped unless 1000/framerate ms (33.3 at 30 fps) have
				// passed since lastEncodeTime, which then advances by exactly one interval, so
				// after a long gap several following frames pass until it catches up.
				if (time - lastEncodeTime < 1000.0/framerate) {
					return;
				}
				lastEncodeTime += 1000.0/framerate;
			}
		}

		// Builds an RGB copy for the listener from prepareFrame's NV21 copy: NV21 is compressed to
		// JPEG at quality 50, decoded to a Bitmap and unpacked to 3 bytes per pixel in rgbFrame,
		// which is reused across calls.
		if (frameListener != null) {
			//Create a Bitmap.
			ByteArrayOutputStream jpegByteStream = new ByteArrayOutputStream();
			//Here we create our JPEG Image based on the raw byte[].
			YuvImage yuvImage = new YuvImage(nv21Frame, ImageFormat.NV21, this.width, this.height, null);
			//We need a rectangle object in order to push that to the compressToJpeg method.
			android.graphics.Rect rect = new android.graphics.Rect(0, 0, this.width, this.height);
			//We run the compression and push it into the byte array stream,
			// where it will later be converted to a Bitmap object.
			yuvImage.compressToJpeg(rect, 50, jpegByteStream);
			Bitmap b = BitmapFactory.decodeByteArray(jpegByteStream.toByteArray(), 0, jpegByteStream.size());

			int[] rgbArr = new int[this.width * this.height];
			b.getPixels(rgbArr, 0, this.width, 0, 0, this.width, this.height);
			if (rgbFrame == null) {
				rgbFrame = new byte[this.width * this.height * 3];
			}
			for (int i = 0; i < rgbArr.length; i++) {
				rgbFrame[(i*3)] = (byte) Color.red(rgbArr[i]);
				rgbFrame[(i*3) + 1] = (byte) Color.green(rgbArr[i]);
				rgbFrame[(i*3) + 2] = (byte) Color.blue(rgbArr[i]);
			}
			frameListener.onBytesReceived(rgbFrame, this.width, this.height);
		}
		try {
			// Drains all ready output before queueing new input, stopping when drain returns false
			// or close has run.
			while (!closed )
			{
				// keep draining all data buffer available
				if ( !drain())
					break;
			}
		} catch (Exception e) {
			return;
		}
		if (closed) return;
		
		// Once the codec is ready, frames are not queued while the sink's network is not ready;
		// before that they are queued regardless.
		if(videoCodecReady && !this.client.networkIsReady()) return;
		
		try {
			if (mediaCodec == null) {
				return;
			}
			// Rebuilds the encoder from format with the current bitrate, as setBitrate or drain left it.
			if (forceReset || needsReset) {
				Log.d("VCodec", "Resetting encoding");
				format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

				int frameSize = height * width / 2;

				mediaCodec.stop();
				mediaCodec.release();
				mediaCodec = null;

				try {
					mediaCodec = MediaCodec.createEncoderByType("video/avc");

					mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					mediaCodec.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

				needsReset = false;
			}

			//Returns the index of an input buffer to be filled with valid data or -1 if no such buffer is currently
			// available. This method will return immediately if timeoutUs == 0, wait indefinitely for the availability
			// of an input buffer if timeoutUs < 0 or wait up to "timeoutUs" microseconds if timeoutUs > 0.
			int inputBufferIndex = mediaCodec.dequeueInputBuffer(10); 
			// With no free input buffer within 10 microseconds the frame is dropped.
			if (inputBufferIndex >=0) {

				ByteBuffer inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];
				inputBuffer.clear();
				// A frame larger than the input buffer is dropped.
				if (yv12.length > inputBuffer.capacity()) {
					return;
				}
				inputBuffer.limit(yv12.length);
				inputBuffer.put(yv12);
				mediaCodec.queueInputBuffer(inputBufferIndex, 0, yv12.length, pts, 0);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public int getBitrate() {
		return bitrate;
	}

	public IDataSink getClient() {
		return client;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public int getFramerate() {
		return framerate;
	}

	public int getHeight() {
		return height;
	}

	public int getKeyFramerate() {
		return keyFramerate;
	}

	@Override
	public String getName() {
		return "H264 Encoder";
	}

	public int getOrientation() {
		return orientation;
	}
	
	@Override
	public SDPTrack getSDPTrack() {
		return this.sdpTrack;
	}

	public int getWidth() {
		return width;
	}

	protected abstract void initSource();
	public boolean isMuted() {
		return muted;
	}

	/**
	 * Converts one YV12 frame into output in the codec's color layout and keeps an NV21 copy when
	 * a frame listener is set; does nothing until configureEncoder has run.
	 */
	public void prepareFrame(byte[] input, byte[] output) {
		if (codecFrameType == 0) {
			return;
		}
		switch (frameType) {
		case ImageFormat.YV12:

			// Muting zero-fills output and skips the NV21 copy.
			if (muted) {
				for (int i=0; i<output.length; i++) {
					output[i] = 0;
				}
				return;
			}
			
			if (codecFrameType == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
				// YUV420 packed semi planar
				YV12toYUV420PackedSemiPlanar(input, output, this.width, this.height);
			}
			else if (codecFrameType == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
				YV12ToSemiPlaner(input, output, this.width, this.height);
			}
			else if (codecFrameType == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
				YV12toYUV420Planar(input, output, this.width, this.height);
			}
			else {
				// Any other codec format, including -1, gets the plain chroma-plane swap.
				SwapYV12toI420(input, output, this.width, this.height);
			}

			if (frameListener != null) {
				if (nv21Frame == null) {
					// Allocated once from the first input's length and reused.
					nv21Frame = new byte[input.length];
				}
				YV12toNV21(input, nv21Frame, this.width, this.height);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Takes effect on the next encode, which rebuilds the codec with this value.
	 */
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
		this.needsReset = true;
	}

	public void setClient(IDataSink client) {
		this.client = client;
	}


	public void setFrameListener(R5FrameListener frameListener) {
		this.frameListener = frameListener;
	}

	public void setFrameType(int frameType) {
		this.frameType = frameType;
	}


	/**
	 * Changes throttling, key-frame spacing and drain's rate check; the encoder keeps the frame
	 * rate configureEncoder gave it, even across rebuilds.
	 */
	public void setFramerate(int framerate) {
		this.framerate = framerate;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setKeyFramerate(int keyFramerate) {
		this.keyFramerate = keyFramerate;
	}
	
	public void setMuted(final boolean value) {
		this.muted = value;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	public abstract void setPreviewDisplay(SurfaceHolder preview);

	@Override
	public void setSDPTrack(SDPTrack sdpTrack) {
		// drain writes sprop-parameter-sets into this track, so it must be set before the
		// encoder's first config buffer.
		this.sdpTrack = sdpTrack;

	}

	public void setWidth(int width) {
		this.width = width;
	}

	public abstract void startEncoding();
	public abstract void stopEncoding();
}
