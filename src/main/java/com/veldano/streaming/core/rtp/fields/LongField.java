package com.veldano.streaming.core.rtp.fields;

/**
 * A 32-bit RTP header field, such as the timestamp or SSRC, sent big-endian.
 */
public class LongField {

	private final long value;

	public LongField(long value) {
		this.value = value;
	}

	public long longValue() {
		return value;
	}

	public byte[] toBytes() {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public byte[] encode() {
		return toBytes();
	}
}
