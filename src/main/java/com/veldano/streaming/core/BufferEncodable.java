package com.veldano.streaming.core;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Something that encodes itself into a buffer for the wire.
 */
public interface BufferEncodable {
	IoBuffer toBuffer();
}
