/*
 * Hands each encoded video buffer and its BufferInfo straight to the publisher's muxer. The
 * listener itself neither copies nor filters, so codec-config buffers also reach the muxer.
 */
package com.veldano.streaming.source;

import android.media.MediaCodec;

import com.veldano.streaming.event.EncodedBufferListener;

import java.nio.ByteBuffer;

/** 
 * Writes buffered samples out to the muxer for video samples.
 */
class MuxBufferListener implements EncodedBufferListener {
	
	final R5Publisher publisher;
	
	
	MuxBufferListener(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void onBufferAvailable(ByteBuffer buffer,
			MediaCodec.BufferInfo bufferInfo) {
		publisher.muxer.writeVideoSample(buffer, bufferInfo);
	}

}
