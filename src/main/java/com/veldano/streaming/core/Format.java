package com.veldano.streaming.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An SDP fmtp attribute: the format (payload type) and its parameters in the order they were put.
 */
public class Format {

	public String format;

	public Map parameters = new LinkedHashMap();

	/**
	 * The a=fmtp line, e.g. a=fmtp:97 packetization-mode=1;profile-level-id=42e01f.
	 */
	@Override
	public String toString() {
		String line = "a=fmtp:" + format + " ";
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry pair = (Map.Entry) it.next();
			line += pair.getKey() + "=" + pair.getValue() + (it.hasNext() ? ";" : "");
		}
		return line;
	}
}
