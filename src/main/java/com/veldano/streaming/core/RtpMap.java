package com.veldano.streaming.core;

/**
 * An SDP rtpmap: payload type, encoding name, clock rate and, for audio, the channel count.
 */
public class RtpMap {

	public String payloadType;

	public String encodingName;

	public String clockRate;

	public String channels;

	public RtpMap() {
	}

	/**
	 * Reads a definition such as "96 MPEG4-GENERIC/44100/2"; the channel count may be left out.
	 */
	public RtpMap(String definition) {
		String[] parts = definition.trim().split(" ", 2);
		payloadType = parts[0];
		String[] encoding = parts[1].trim().split("/");
		encodingName = encoding[0];
		clockRate = encoding[1];
		if (encoding.length > 2) {
			channels = encoding[2];
		}
	}

	/**
	 * The text after "a=rtpmap:", e.g. "97 H264/90000".
	 */
	public String getDefinition() {
		return payloadType + " " + encodingName + "/" + clockRate + (channels != null ? "/" + channels : "");
	}

	@Override
	public String toString() {
		return "a=rtpmap:" + getDefinition();
	}
}
