package com.veldano.streaming.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One media track of a session description: its m= line, rtpmap, fmtp and control attributes, and
 * the interleaved RTP and RTCP channels it is sent on.
 */
public class SDPTrack {

	public List labels = new ArrayList();

	public MediaDescription mediaDescription;

	public RtpMap rtpMap;

	public Format format;

	public List controls = new ArrayList();

	public int rtpChannel;

	public int rtcpChannel;

	private SessionDescription sessionDescription;

	public void setSessionDescription(SessionDescription sessionDescription) {
		this.sessionDescription = sessionDescription;
	}
}
