package com.veldano.streaming.source;

import android.media.MediaFormat;

import com.veldano.streaming.event.FormatChangeListener;

/** 
 * Passes the video output format and the video source orientation to the muxer.
 */
class OrientedFormatListener implements FormatChangeListener {
	
	final R5Publisher publisher;
	
	
	OrientedFormatListener(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void onOutputFormatChanged(MediaFormat mediaFormat) {
		// Orientation is read when the format arrives, so the track takes the source orientation
		// at that moment.
		publisher.muxer.addVideoTrack(mediaFormat, publisher.videosource.getOrientation());
	}

}
