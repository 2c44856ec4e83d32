/*
 * Whenever the encoder reports an audio output format, the listener registers it with the
 * publisher's muxer as the audio track.
 */
package com.veldano.streaming.source;

import android.media.MediaFormat;

import com.veldano.streaming.event.FormatChangeListener;

/** 
 * Passes the audio output format to the muxer.
 */
class FormatListener implements FormatChangeListener {
	
	final R5Publisher publisher;
	
	
	FormatListener(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void onOutputFormatChanged(MediaFormat mediaFormat) {
		publisher.muxer.addAudioTrack(mediaFormat);
	}

}
