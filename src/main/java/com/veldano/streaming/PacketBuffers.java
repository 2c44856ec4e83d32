package com.veldano.streaming;

/**
 * Buffers for outgoing packets. Each packet gets an array of its own, since the engine's send queue
 * keeps it until it is sent.
 */
class PacketBuffers {

	static byte[] allocate(int size) {
		return new byte[size];
	}
}
