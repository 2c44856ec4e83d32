/*
 * Turns each encoded audio buffer into one ADTS-framed AAC frame and passes it to the publisher's
 * legacy muxer. Buffers whose flags equal exactly BUFFER_FLAG_CODEC_CONFIG are skipped.
 */
package com.veldano.streaming.source;

import android.media.MediaCodec;

import com.veldano.streaming.event.EncodedBufferListener;

import java.nio.ByteBuffer;

class AudioBufferListener implements EncodedBufferListener {
	
	final R5Publisher publisher;
	
	
	AudioBufferListener(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void onBufferAvailable(ByteBuffer buffer,
			MediaCodec.BufferInfo bufferInfo) {
		if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
			// The output is the 7-byte header followed by the payload; for example, a 200-byte
			// sample gives 207 bytes.
			byte[] data = new byte[bufferInfo.size + 7];
            // A duplicate moves its own position, so the codec's buffer keeps its position.
            ByteBuffer clone = buffer.duplicate();
            clone.position(bufferInfo.offset);
            byte[] header = publisher.stream.audioController.adtsHeader(bufferInfo.size);
            System.arraycopy(header, 0, data, 0, 7);
            clone.get(data, 7, bufferInfo.size);
           
            publisher.legacyMuxer.writeAudio(data);
		}
	}

}
