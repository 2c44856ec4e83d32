package com.veldano.streaming.view;

import android.view.View;

import java.util.TimerTask;

/**
 * Timer tick of the debug overlay: hands the update to the UI thread through the view.
 */
class DebugTimerTask extends TimerTask {
	final R5VideoView videoView;
	final View view;

	DebugTimerTask(R5VideoView videoView, View view) {
		this.videoView = videoView;
		this.view = view;
	}

	@Override
	public void run() {
		view.post(new DebugInfoUpdater(this));
	}
}
