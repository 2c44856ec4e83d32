package com.veldano.streaming.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import com.veldano.streaming.R5Stream;
import com.veldano.streaming.core.SDPTrack;
import com.veldano.streaming.event.EncodedBufferListener;
import com.veldano.streaming.event.FormatChangeListener;

import java.nio.ByteBuffer;

/**
 * The streams' audio, one instance for all. Recording captures the microphone as 16-bit mono PCM,
 * encodes it to AAC-LC and hands each frame to the sink as one packet: an AU header section for a
 * single AU (AAC-hbr: 13-bit size, 3-bit index) and the frame. The sample clock counts the samples
 * captured. Playback plays the samples that the stream returns from getAudioSamples.
 */
public class R5AudioController implements IDataSource {

	private static final String TAG = "R5AudioController";

	/** Sampling frequencies by their index in the ADTS header. */
	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };

	/** PCM samples in one AAC frame. */
	private static final int FRAME_SAMPLES = 1024;

	private static R5AudioController instance;

	public int sampleRate = 44100;

	public EncodedBufferListener bufferListener;

	/** Gets the encoder's output format with the next frame, once. */
	public FormatChangeListener formatListener;

	private volatile SDPTrack sdpTrack;

	private volatile Thread recordThread;

	private volatile Thread playbackThread;

	private volatile long samplesRecorded;

	public static synchronized R5AudioController getInstance() {
		if (instance == null) {
			instance = new R5AudioController();
		}
		return instance;
	}

	public void StartRecording(R5Stream stream, final IDataSink sink) {
		StopRecording();
		samplesRecorded = 0;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(sink);
			}
		}, "R5 audio record");
		recordThread.start();
	}

	public void StopRecording() {
		Thread thread = recordThread;
		recordThread = null;
		join(thread);
	}

	public void StartPlayback(final R5Stream stream) {
		StopPlayback();
		playbackThread = new Thread(new Runnable() {
			@Override
			public void run() {
				play(stream);
			}
		}, "R5 audio playback");
		playbackThread.start();
	}

	public void StopPlayback() {
		Thread thread = playbackThread;
		playbackThread = null;
		join(thread);
	}

	public void StopController() {
		StopRecording();
		StopPlayback();
	}

	public boolean isControllerRunning() {
		return recordThread != null || playbackThread != null;
	}

	/**
	 * Milliseconds of audio captured since recording started.
	 */
	public long getAudioSampleTime() {
		return samplesRecorded * 1000 / sampleRate;
	}

	/**
	 * The 7-byte ADTS header (MPEG-4, no CRC, AAC-LC, mono) of a raw AAC frame of the given size.
	 */
	public byte[] adtsHeader(int size) {
		int frameLength = size + 7;
		int rateIndex = 0;
		while (rateIndex < SAMPLE_RATES.length - 1 && SAMPLE_RATES[rateIndex] != sampleRate) {
			rateIndex++;
		}
		int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1;
		int channels = 1;
		return new byte[] { (byte) 0xFF, (byte) 0xF1, (byte) ((profile << 6) | (rateIndex << 2) | (channels >> 2)),
				(byte) (((channels & 3) << 6) | (frameLength >> 11)), (byte) (frameLength >> 3),
				(byte) (((frameLength & 7) << 5) | 0x1F), (byte) 0xFC };
	}

	@Override
	public String getName() {
		return "AAC Encoder";
	}

	@Override
	public SDPTrack getSDPTrack() {
		return sdpTrack;
	}

	@Override
	public void setSDPTrack(SDPTrack track) {
		sdpTrack = track;
	}

	private void record(IDataSink sink) {
		AudioRecord recorder = null;
		MediaCodec encoder = null;
		try {
			int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, FRAME_SAMPLES * 4));
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
			encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoder.start();
			recorder.startRecording();

			byte[] pcm = new byte[FRAME_SAMPLES * 2];
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean codecReady = false;
			while (recordThread == Thread.currentThread()) {
				int read = recorder.read(pcm, 0, pcm.length);
				if (read > 0) {
					int input = encoder.dequeueInputBuffer(10000);
					// A frame with no free input buffer is lost, but the clock still counts it.
					if (input >= 0) {
						ByteBuffer buffer = encoder.getInputBuffer(input);
						buffer.clear();
						buffer.put(pcm, 0, read);
						encoder.queueInputBuffer(input, 0, read, samplesRecorded * 1000000 / sampleRate, 0);
					}
					samplesRecorded += read / 2;
				}
				int output;
				while ((output = encoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
					if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !codecReady) {
						codecReady = true;
						sink.audioCodecReady();
					}
					if (output < 0) {
						continue;
					}
					if (info.size > 0) {
						ByteBuffer data = encoder.getOutputBuffer(output);
						data.position(info.offset);
						data.limit(info.offset + info.size);
						deliver(sink, encoder, data, info);
					}
					encoder.releaseOutputBuffer(output, false);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Audio recording failed: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (recorder != null) {
				recorder.release();
			}
			if (encoder != null) {
				encoder.release();
			}
		}
	}

	/**
	 * Hands one encoder output to the listeners, then, unless it is codec config, to the sink.
	 */
	private void deliver(IDataSink sink, MediaCodec encoder, ByteBuffer data, MediaCodec.BufferInfo info) {
		FormatChangeListener formatChange = formatListener;
		if (formatChange != null) {
			formatChange.onOutputFormatChanged(encoder.getOutputFormat());
			formatListener = null;
		}
		EncodedBufferListener buffers = bufferListener;
		if (buffers != null) {
			buffers.onBufferAvailable(data.duplicate(), info);
		}
		if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			return;
		}
		int size = info.size;
		byte[] payload = new byte[size + 4];
		// AU-headers-length in bits, then the AU header: size in 13 bits, index 0 in 3.
		payload[1] = 16;
		payload[2] = (byte) (size >> 5);
		payload[3] = (byte) (size << 3);
		data.duplicate().get(payload, 4, size);

		IDataSink.PacketData packet = new IDataSink.PacketData();
		packet.outData = payload;
		IDataSink.PacketDataGroup group = new IDataSink.PacketDataGroup();
		group.packets.add(packet);
		group.source = this;
		group.timeUS = info.presentationTimeUs;
		sink.write(group);
	}

	private void play(R5Stream stream) {
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, FRAME_SAMPLES * 4), AudioTrack.MODE_STREAM);
		short[] samples = new short[FRAME_SAMPLES];
		try {
			track.play();
			while (playbackThread == Thread.currentThread()) {
				int count = stream.getAudioSamples(samples, samples.length);
				if (count > 0) {
					track.write(samples, 0, count);
				} else {
					Thread.sleep(10);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Audio playback ended: " + e.getMessage());
		} finally {
			track.release();
		}
	}

	private static void join(Thread thread) {
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
