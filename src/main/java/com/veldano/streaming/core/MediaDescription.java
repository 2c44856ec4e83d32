package com.veldano.streaming.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An SDP media description: the m= line's media type, port, protocol and format (payload type),
 * with the track's own a= attributes in the order they were added.
 */
public class MediaDescription {

	public String mediaType;

	public String port;

	public String protocol;

	public String format;

	public Map attributes = new LinkedHashMap();

	private List fmtpParams = new ArrayList();

	public void addFmtpParam(FmtpParam fmtpParam) {
		fmtpParams.add(fmtpParam);
	}

	/**
	 * The m= line, e.g. m=audio 0 RTP/AVP/TCP 96.
	 */
	@Override
	public String toString() {
		return "m=" + mediaType + " " + port + " " + protocol + " " + format;
	}
}
