// Stand-in for ExoMedia's OnErrorListener (video player).
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
