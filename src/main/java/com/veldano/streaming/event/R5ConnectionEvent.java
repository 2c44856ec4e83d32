package com.veldano.streaming.event;

/**
 * Connection events, each with the numeric code that the engine reports it under. The message is
 * the text that came with the last report of the event.
 */
public enum R5ConnectionEvent {
	CONNECTED(0),
	DISCONNECTED(1),
	CLOSE(2),
	START_STREAMING(3),
	/** Any failure of the connection; codes that name no event are reported as this one. */
	ERROR(4),
	LICENSE_ERROR(5),
	LICENSE_VALID(6);

	public String message;

	private final int code;

	R5ConnectionEvent(int code) {
		this.code = code;
	}

	public int value() {
		return code;
	}

	/**
	 * Returns null for a code that names no event.
	 */
	public static R5ConnectionEvent getEventFromCode(int code) {
		for (R5ConnectionEvent event : values()) {
			if (event.code == code) {
				return event;
			}
		}
		return null;
	}
}
