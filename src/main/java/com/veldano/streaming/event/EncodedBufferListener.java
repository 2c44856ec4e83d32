package com.veldano.streaming.event;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Receives each buffer that an encoder puts out, with its info.
 */
public interface EncodedBufferListener {
	void onBufferAvailable(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
}
