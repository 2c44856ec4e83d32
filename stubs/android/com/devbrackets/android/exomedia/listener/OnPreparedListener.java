// Stand-in for ExoMedia's OnPreparedListener (video player).
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
