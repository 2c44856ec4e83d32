// Stand-in for ExoMedia's OnCompletionListener (video player).
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
