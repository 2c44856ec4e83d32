/*
 * Writes encoded video and audio samples into an MPEG-4 file through MediaMuxer, and finish closes
 * the file with end-of-stream samples and a media scan. Each track field holds -10 when the track
 * was not requested, -1 while it waits for its format, and the muxer's track index once added. The
 * muxer starts as soon as every requested track is added, and no track is accepted after that.
 * Video samples that arrive earlier are held in two parallel lists, while early audio samples are
 * dropped.
 */
package com.veldano.streaming.source;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class R5VideoMuxer extends MediaFileWriter {

	private static final String TAG = "R5 Video Muxer/Writer";
	private MediaMuxer muxer;
	private int videoTrack, audioTrack;
	private boolean started;
	private long lastTimeUs;
	private ArrayList pendingBuffers, pendingInfos;

	R5VideoMuxer(Context context, String path) {
		super(context, path);
		createMuxer(true, true);
	}
	
	R5VideoMuxer(Context context, String path, boolean audio, boolean video) {
		super(context, path);
		createMuxer(audio, video);
	}
	
	private void createMuxer(boolean audio, boolean video) {
		try {
			this.muxer = new MediaMuxer(getOutputPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			this.started = false;
		} catch (IOException e) {
			// The muxer stays null; the add methods then return early and samples are dropped.
			e.printStackTrace();
		}
		
		// Requested tracks start at -1 so the add methods accept them; -10 falls outside their -10
		// < t < 0 window, so an unrequested track is never added yet still counts as done for
		// starting.
		videoTrack = video ? -1 : -10;
		audioTrack = audio ? -1 : -10;
	}

	/* (non-Javadoc)
	 * @see com.veldano.streaming.source.MediaFileWriter#finish()
	 */
	@Override
	public void finish() {
		// Writes an empty end-of-stream sample, at the last sample's time, on each added track
		// before stop; a muxer that never started is only released.
		if (this.muxer != null && this.started) {
			this.started = false;
			MediaCodec.BufferInfo endBuffer = new MediaCodec.BufferInfo();
			endBuffer.set(0, 0, lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			ByteBuffer buffer = ByteBuffer.allocate(0);
			
			if (videoTrack > -1) {
				this.muxer.writeSampleData(videoTrack, buffer, endBuffer);
			}
			if (audioTrack > -1) {
				this.muxer.writeSampleData(audioTrack, buffer, endBuffer);
			}
			this.muxer.stop();
			this.muxer.release();
			this.muxer = null;
			Log.d(TAG, "Ended file write");
			this.scanMediaFile();
		} else if (this.muxer != null) {
			this.muxer.release();
			this.muxer = null;
		}
	}

	/**callback format changed<br>
	 * so now we can init the muxer<br> 
	 * 
	 * @param format
	 */
	public void addAudioTrack(android.media.MediaFormat format) {
		
		if (this.started) return;
		if (this.muxer == null) return;
		
		// A repeated format call after this track was added finds an index of 0 or more and adds
		// nothing.
		if (this.audioTrack > -10 && this.audioTrack < 0) {
			this.audioTrack = this.muxer.addTrack(format);
		}
		// With both tracks requested, whichever format arrives second triggers start.
		if (this.videoTrack > -1 || this.videoTrack == -10) {
			this.muxer.start();
			this.started = true;
		}
	}

	/**callback format changed<br>
	 * so now we can init the muxer<br> 
	 * 
	 * @param format
	 * @param orientation 
	 */
	public void addVideoTrack(android.media.MediaFormat format, int orientation) {
		
		if (this.started) return;
		if (this.muxer == null) return;
			
		if (this.videoTrack > -10 && this.videoTrack < 0) {
			this.videoTrack = this.muxer.addTrack(format);
			// The rotation hint has to be set before the muxer starts, which this branch
			// guarantees.
			this.muxer.setOrientationHint(orientation);
		}
		if (this.audioTrack > -1 || this.audioTrack == -10) {
			this.muxer.start();
			this.started = true;
		}
	}


	public void writeVideoSample(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {

		if (this.started && this.videoTrack >= 0 && this.muxer != null) {
			
			// Held samples are flushed first so the file keeps their arrival order; both lists
			// shrink together and are dropped once empty.
			if (this.pendingBuffers != null) {
				while (this.pendingBuffers.size() > 0) {
					this.muxer.writeSampleData(this.videoTrack, (ByteBuffer)this.pendingBuffers.remove(0), (MediaCodec.BufferInfo)this.pendingInfos.remove(0));
				}
				this.pendingBuffers = null;
				this.pendingInfos = null;
			}
			
			this.muxer.writeSampleData(this.videoTrack, byteBuf, bufferInfo);
			lastTimeUs = Math.max(lastTimeUs, bufferInfo.presentationTimeUs);
					
		} else if (this.muxer != null) {
			
			// Held samples keep the caller's buffer and info objects themselves until the flush.
			if (this.pendingBuffers == null) {
				this.pendingBuffers = new ArrayList();
				this.pendingInfos = new ArrayList();
			}
			
			this.pendingBuffers.add(byteBuf);
			this.pendingInfos.add(bufferInfo);
		}
	}

	public void writeAudioSample(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {	
		// Audio given before start, or for an unrequested track, is discarded rather than held.
		if (this.started && this.audioTrack >= 0) {
			if (this.muxer == null) return;
			this.muxer.writeSampleData(this.audioTrack, byteBuf, bufferInfo);
			lastTimeUs = Math.max(lastTimeUs, bufferInfo.presentationTimeUs);
		}
	}	
}
