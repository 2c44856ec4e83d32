package com.veldano.streaming.event;

import android.media.MediaFormat;

/**
 * Receives an encoder's output format.
 */
public interface FormatChangeListener {
	void onOutputFormatChanged(MediaFormat format);
}
