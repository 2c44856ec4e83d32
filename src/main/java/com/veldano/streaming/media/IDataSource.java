package com.veldano.streaming.media;

import com.veldano.streaming.core.SDPTrack;

/**
 * A media source, with the SDP track its packets are sent on.
 */
public interface IDataSource {

	String getName();

	SDPTrack getSDPTrack();

	void setSDPTrack(SDPTrack track);
}
