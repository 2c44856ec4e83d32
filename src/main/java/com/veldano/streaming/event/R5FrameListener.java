package com.veldano.streaming.event;

/**
 * Receives each video frame as RGB bytes, 3 per pixel, row by row.
 */
public interface R5FrameListener {
	void onBytesReceived(byte[] bytes, int width, int height);
}
