package com.veldano.streaming.source;

import android.media.MediaCodec;

import com.veldano.streaming.event.EncodedBufferListener;

import java.nio.ByteBuffer;

class VideoBufferListener implements EncodedBufferListener {
	
	final R5Publisher publisher;
	
	
	VideoBufferListener(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void onBufferAvailable(ByteBuffer buffer,
			MediaCodec.BufferInfo bufferInfo) {
		byte[] bytes;
		// A backing array is passed whole and ignores bufferInfo.size. Otherwise size bytes are
		// copied from position 0.
		if (buffer.hasArray()) bytes = buffer.array();
		else {
			bytes = new byte[bufferInfo.size];
			ByteBuffer clone = buffer.duplicate();
			clone.position(0);
			clone.get(bytes, 0, bufferInfo.size);
		}
		
		// Only flags exactly equal to BUFFER_FLAG_KEY_FRAME count as a keyframe.
		publisher.legacyMuxer.writeVideo(bytes, bufferInfo.flags == 1);
	}

}
