package com.veldano.streaming.source;

import android.media.MediaCodec;

import com.veldano.streaming.event.EncodedBufferListener;

import java.nio.ByteBuffer;
import java.util.Arrays;

class VideoBufferListener implements EncodedBufferListener {
	
	final R5Publisher publisher;
	
	
	VideoBufferListener(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void onBufferAvailable(ByteBuffer buffer,
			MediaCodec.BufferInfo bufferInfo) {
		byte[] bytes;
		// The sample's size bytes are copied from its offset, out of the backing array or the
		// buffer.
		if (buffer.hasArray()) bytes = Arrays.copyOfRange(buffer.array(), buffer.arrayOffset() + bufferInfo.offset, buffer.arrayOffset() + bufferInfo.offset + bufferInfo.size);
		else {
			bytes = new byte[bufferInfo.size];
			ByteBuffer clone = buffer.duplicate();
			clone.position(bufferInfo.offset);
			clone.get(bytes, 0, bufferInfo.size);
		}
		
		// Flags with the BUFFER_FLAG_KEY_FRAME bit set count as a keyframe.
		publisher.legacyMuxer.writeVideo(bytes, (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
	}

}
