/*
 * Composes a post and hands it to a bound PostingService. onCreate reads the arguments and binds
 * the service, and onDestroy unbinds it. onViewCreated shows a preview of the photo or video, or
 * hides the preview when there is neither. For a video, CreateThumbnail builds the thumbnail off
 * the main thread and stores its path in the fragment. createPost sends nothing until there is
 * text or media, any video has a thumbnail path and the service is connected.
 */
package london.secondscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

import london.secondscreen.posting.PostingService;
import london.secondscreen.utils.Utils;

/**
 * The post composer of CreatePostActivity: a text with the photo or video it is handed (arguments
 * photo, video, deleteFile, eventId). Posting queues the post in PostingService, which sends it in
 * the background and refreshes the feeds; the host then hears onCreatePost.
 */
public class CreatePostFragment extends BaseFragment {

    /**
     * Must be implemented by the host activity; createPost casts getActivity() to it.
     */
    public interface OnListener {
        void onCreatePost();
    }

    private String mPhoto;
    private String mVideo;
    /**
     * Stays null until CreateThumbnail succeeds, and createPost refuses a video post while it is
     * null.
     */
    private String mVideoThumbnailPath;
    private boolean mDeleteFile;
    /**
     * A Long rather than a long, so that a missing eventId argument stays null instead of becoming
     * 0.
     */
    private Long mEventId;
    private EditText mEditText;
    private ImageView mPreview;
    /**
     * Set when the service connects and cleared on disconnect, so it is null before the binding
     * answers.
     */
    private PostingService mPostingService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mPostingService = ((PostingService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mPostingService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments must be set before onCreate; a null bundle would throw on the next line.
        Bundle arguments = getArguments();
        mPhoto = arguments.getString("photo");
        mVideo = arguments.getString("video");
        mDeleteFile = arguments.getBoolean("deleteFile");
        // getLong would give 0 for a missing key, so the key is checked first.
        if (arguments.containsKey("eventId")) {
            mEventId = arguments.getLong("eventId");
        }
        // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
        // onDestroy.
        getContext().bindService(new Intent(getContext(), PostingService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditText = (EditText) view.findViewById(R.id.edit_text);
        mPreview = (ImageView) view.findViewById(R.id.img_preview);
        // The play icon over the preview appears only for a video.
        view.findViewById(R.id.video_preview_icon).setVisibility(mVideo != null ? View.VISIBLE : View.GONE);
        if (mPhoto != null) {
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(mPhoto)).toString(), mPreview);
        } else if (mVideo != null) {
            // PostingService sends a video only with its thumbnail.
            new CreateThumbnail(this).execute(mVideo);
        } else {
            // With no photo and no video, the preview is hidden.
            mPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.create_post, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            createPost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createPost() {
        String text = mEditText.getText().toString().trim();
        // Whitespace-only text counts as empty because of trim; an attached photo or video is
        // enough to post.
        if (text.isEmpty() && mPhoto == null && mVideo == null) {
            mEditText.setError(getString(R.string.write_something));
            return;
        }
        // The thumbnail is still being made or failed, so the user is told to wait rather than
        // posting without it.
        if (mVideo != null && mVideoThumbnailPath == null) {
            Toast.makeText(getContext(), R.string.video_not_ready, Toast.LENGTH_LONG).show();
            return;
        }
        // The binding is made in onCreate and answers at once.
        if (mPostingService == null) {
            return;
        }
        // Queues the post. The host's onCreatePost runs only after this, so it is not called when
        // any check above returns early.
        mPostingService.createPost(mPhoto, mVideo, mVideoThumbnailPath, text, mEventId, mDeleteFile);
        ((OnListener) getActivity()).onCreatePost();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the bindService in onCreate.
        getContext().unbindService(mServiceConnection);
    }

    /**
     * Makes and saves the video's thumbnail off the main thread, as CreateBattleActivity does; a
     * fragment gone by then is left alone.
     */
    static class CreateThumbnail extends AsyncTask<String, Void, Bitmap> {

        /**
         * Held weakly so the running task does not keep a destroyed fragment in memory.
         */
        final WeakReference<CreatePostFragment> fragment;

        CreateThumbnail(CreatePostFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a background thread; createVideoThumbnail returns null when no frame can be
            // taken.
            return ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            CreatePostFragment fragment = this.fragment.get();
            // Gives up if the fragment is gone or detached, or if no bitmap was made;
            // mVideoThumbnailPath then stays null.
            if (fragment == null || fragment.getContext() == null || bitmap == null) {
                return;
            }
            // This path is what createPost passes to PostingService along with the video.
            fragment.mVideoThumbnailPath = Utils.saveBitmap(fragment.getContext(), bitmap);
            fragment.mPreview.setImageBitmap(bitmap);
        }
    }
}
