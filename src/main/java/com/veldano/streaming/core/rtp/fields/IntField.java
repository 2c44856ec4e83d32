package com.veldano.streaming.core.rtp.fields;

/**
 * A 16-bit RTP header field, such as the sequence number, sent big-endian.
 */
public class IntField {

	private final int value;

	public IntField(int value) {
		this.value = value;
	}

	public byte[] toBytes() {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public byte[] encode() {
		return toBytes();
	}
}
