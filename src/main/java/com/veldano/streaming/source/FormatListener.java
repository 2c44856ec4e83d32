package com.veldano.streaming.source;

import android.media.MediaFormat;

import com.veldano.streaming.event.r5fl;

/** 
 * Passes the audio output format to the muxer.
 */
class FormatListener implements r5fl {
	
	final R5Publisher publisher;
	
	
	FormatListener(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void omf(MediaFormat mediaFormat) {
		// Every format event adds an audio track. Repeated events are not deduplicated here.
		publisher.muxer.addAudioTrack(mediaFormat);
	}

}
