// Stand-in for the YouTube player API's YouTubePlayerSupportFragment (a player): shows the id of the video it is given.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener mListener;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView screen = (TextView) view;
        // Success is reported on every view creation, only if initialize ran before it, and
        // failure is never reported.
        if (mListener != null) {
            mListener.onInitializationSuccess(this, new YouTubePlayer() {
                // Fullscreen is ignored.
                @Override
                public void setFullscreen(boolean fullscreen) {
                }

                @Override
                public void loadVideo(String videoId) {
                    screen.setText("YouTube video " + videoId);
                }
            }, savedInstanceState != null);
        }
    }
}
