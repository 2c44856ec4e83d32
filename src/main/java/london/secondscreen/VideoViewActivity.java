/*
 * Plays one video whose URL arrives as the videoUrl extra, choosing the player by the URL. URLs
 * matching Utils.YOUTUBE_URL_PATTERN go to a YouTube player fragment that this activity
 * initializes and then feeds the video id. Any other URL goes to EMVideoFragment, which plays it
 * in an ExoMedia VideoView. Both paths close the activity when their player reports an error, and
 * the ExoMedia path also closes it when the video ends.
 */
package london.secondscreen;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import london.secondscreen.utils.Utils;

/**
 * Video viewer.
 */
public class VideoViewActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // After recreation the fragment manager restores the player fragment, so one is only added
        // the first time.
        if (savedInstanceState == null) {
            String videoUrl = getIntent().getStringExtra("videoUrl");

            Fragment videoFragment;
            if (Utils.YOUTUBE_URL_PATTERN.matcher(videoUrl).find()) {
                // The fragment starts initializing at once with the Google API key and reports
                // back to this activity's callbacks below.
                videoFragment = YouTubePlayerSupportFragment.newInstance();
                ((YouTubePlayerSupportFragment) videoFragment).initialize(getString(R.string.google_api_key), this);
            } else {
                videoFragment = new EMVideoFragment();

                Bundle arguments = new Bundle();
                arguments.putString("videoUrl", videoUrl);
                videoFragment.setArguments(arguments);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, videoFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // On restore the player keeps its state, so fullscreen and loading only happen on a fresh
        // start; a URL without a recognizable id leaves the player empty.
        if (!wasRestored) {
            player.setFullscreen(true);

            String videoUrl = getIntent().getStringExtra("videoUrl");
            String videoId = Utils.findYoutubeId(videoUrl);
            if (videoId != null) {
                player.loadVideo(videoId);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Any initialization failure ends the screen after a short toast.
        Toast.makeText(this, "Sorry, This video cannot be played", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Plays a non-YouTube URL from its videoUrl argument, starting as soon as it is prepared and
     * finishing the host activity on error or completion.
     */
    public static class EMVideoFragment extends Fragment implements OnPreparedListener, OnErrorListener, OnCompletionListener {

        private VideoView mVideoView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_em_video, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mVideoView = (VideoView) view.findViewById(R.id.video_view);

            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnErrorListener(this);
            mVideoView.setOnCompletionListener(this);

            String videoUrl = getArguments().getString("videoUrl");
            // Setting the URI begins preparation, and onPrepared then starts playback, so playback
            // waits until the stream is ready.
            mVideoView.setVideoURI(Uri.parse(videoUrl));
        }

        @Override
        public void onPrepared() {
            mVideoView.start();
        }

        @Override
        public boolean onError(Exception e) {
            Toast.makeText(getContext(), "Sorry, This video cannot be played: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            // Returning true reports the error as handled after closing the screen.
            return true;
        }

        @Override
        public void onCompletion() {
            getActivity().finish();
        }
    }
}
