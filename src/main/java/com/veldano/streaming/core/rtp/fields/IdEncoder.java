package com.veldano.streaming.core.rtp.fields;

/**
 * An RTP payload type id, 7 bits.
 */
public class IdEncoder {

	private final int id;

	public IdEncoder(int id) {
		this.id = id;
	}

	/**
	 * Reads the id from an SDP format string such as "96".
	 */
	public static IdEncoder encode(String format) {
		return new IdEncoder(Integer.parseInt(format.trim()));
	}

	public int intValue() {
		return id;
	}
}
