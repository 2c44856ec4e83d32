/*
 * Keeps the debug overlay of an R5VideoView in step with its stream. Nothing happens until a
 * stream is attached. After that, a subscribing stream gets its GL view if it lacks one. Then the
 * overlay is created and filled with the stream's debug text while debugViewShown is set, or
 * removed while it is clear. R5VideoView schedules the owning DebugTimerTask every 250 ms, so each
 * run shows the current state.
 */
package com.veldano.streaming.view;

import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.veldano.streaming.R5Stream;

class DebugInfoUpdater implements Runnable {
    final DebugTimerTask owner;

    DebugInfoUpdater(DebugTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // With no stream there is nothing to report, and any existing overlay is left as it is.
        if (owner.videoView.stream != null) {
            if (owner.videoView.stream.getStreamMode() == R5Stream.StreamMode.Susbscribe
                    && owner.videoView.glView == null) {
                owner.videoView.initGlView();
            }

            if (owner.videoView.debugViewShown) {
                String debugString = "";
                // If getDebugInfo throws, the overlay shows empty text for this run instead of the
                // update stopping.
                try {
                    debugString = owner.videoView.stream.getDebugInfo();
                } catch (Exception e) {
                    Log.e("R5VideoView", "Failed to get debug info");
                    e.printStackTrace();
                }
                // The overlay is built on the first shown update. It is added last and brought to
                // front so it draws above the surface and GL views.
                if (owner.videoView.debugTextView == null) {
                    owner.videoView.debugTextView = new TextView(owner.view.getContext());
                    owner.videoView.debugTextView.setTextColor(Color.WHITE);
                    owner.videoView.debugTextView.setBackgroundColor(Color.argb(70, 0, 0, 0));
                    owner.videoView.addView(owner.videoView.debugTextView, -1);
                    owner.videoView.bringChildToFront(owner.videoView.debugTextView);
                }
                owner.videoView.debugTextView.setText(debugString);
            } else {
                // Hiding removes and drops the overlay, so showing it again builds a fresh one.
                if (owner.videoView.debugTextView != null) {
                    owner.videoView.removeView(owner.videoView.debugTextView);
                    owner.videoView.debugTextView = null;
                }
            }
        }
    }
}
