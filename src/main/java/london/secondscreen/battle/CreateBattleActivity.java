/*
 * Screen where the signed-in user challenges an opponent to a battle with a video, then uploads
 * it. Tapping the preview checks permissions, then offers camera or gallery. The returned video
 * path goes to CreateThumbnail, which decodes a frame off the main thread and saves it. Picking a
 * user through SelectUserActivity sets the opponent. The Done action sends the opponent, video,
 * thumbnail and title as one multipart POST. mVideoPath, mVideoThumbnailPath and mUser2 are shared
 * state filled in by those steps, and startBattle refuses to upload until all three are set.
 */
package london.secondscreen.battle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

import london.secondscreen.R;
import london.secondscreen.UILApplication;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.dialogs.ProgressHive;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.User;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.ImageFilePath;
import london.secondscreen.utils.PictureTransformer;
import london.secondscreen.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CreateBattleActivity extends AppCompatActivity {

    /**
     * Request codes let onActivityResult tell the camera, gallery and user-picker results apart.
     * REQUEST_CAMERA is matched in onRequestPermissionsResult.
     */
    static final int VIDEO_PREVIEW_RESULT = 2;
    static final int VIDEO_GALLERY_RESULT = 3;
    static final int SELECT_USER_CODE = 1;
    private static final int REQUEST_CAMERA = 0;
    private User mUser1;
    private User mUser2;
    private DisplayImageOptions mOptions;
    private IBattleApi mBattleApi;
    private ImageView mUserImageView1;
    private TextView mUserNameView1;
    private ImageView mUserImageView2;
    private TextView mUserNameView2;
    private ImageView mVideoPreviewImage;
    private ImageView mVideoPreviewIcon;
    private ProgressBar mProgressBar;
    /**
     * Set in onActivityResult from the camera file or the gallery Uri. The thumbnail path is set
     * only when CreateThumbnail finishes, so both must be non-empty before startBattle uploads.
     */
    private String mVideoPath;
    private String mVideoThumbnailPath;
    private TextView mAddVideoLabel;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_battle);
        setupActionBar();
        mBattleApi = UILApplication.getRestAdapter(this)
                .create(IBattleApi.class);
        // The same placeholder shows while a photo loads, for an empty URI and on failure, so a
        // user without a photo still gets an avatar.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_userphoto_menu)
                .showImageForEmptyUri(R.drawable.ic_userphoto_menu)
                .showImageOnFail(R.drawable.ic_userphoto_menu)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new PictureTransformer())
                .build();
        // The signed-in user is always the first side of the battle, and onActivityResult compares
        // against this id to stop a self-challenge.
        mUser1 = ManagePreferences.getUserPreferences(this);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mAddVideoLabel = (TextView) findViewById(R.id.add_video_label);
        mUserImageView1 = (ImageView) findViewById(R.id.user_photo_1);
        mUserNameView1 = (TextView) findViewById(R.id.user_name_1);
        mUserImageView2 = (ImageView) findViewById(R.id.user_photo_2);
        mUserNameView2 = (TextView) findViewById(R.id.user_name_2);
        mVideoPreviewImage = (ImageView) findViewById(R.id.video_preview_image);
        mVideoPreviewIcon = (ImageView) findViewById(R.id.video_preview_icon);
        // Hidden until a thumbnail has been made, so the play icon only appears over a real
        // preview.
        mVideoPreviewIcon.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance().displayImage(mUser1.getPhotoImage(),
                mUserImageView1, mOptions, null);
        mUserNameView1.setText(mUser1.getFullName());
        mUserImageView2.setImageResource(R.drawable.ic_userphoto_menu);
        mUserNameView2.setText("Choose your opponent");

        mVideoPreviewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permissions are missing this click only starts the request, and
                // onRequestPermissionsResult opens the chooser once they are granted.
                if (mayCaptureVideo()) {
                    captureVideo();
                }
            }
        });

        // The picker returns its choice under the "user" extra, which onActivityResult reads for
        // SELECT_USER_CODE.
        findViewById(R.id.user_panel_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateBattleActivity.this, SelectUserActivity.class);
                startActivityForResult(intent, SELECT_USER_CODE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_battle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_done) {
            startBattle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Runs from the Done menu item. Both checks must pass before anything is built, so an
     * incomplete form never reaches the server.
     */
    public void startBattle() {
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mVideoThumbnailPath)) {
            Toast.makeText(CreateBattleActivity.this, "No video selected", Toast.LENGTH_LONG).show();
            return;
        }

        if (mUser2 == null) {
            Toast.makeText(CreateBattleActivity.this, "No user for battle selected", Toast.LENGTH_LONG).show();
            return;
        }
        // Four form parts are sent: the title, the video file as video.mp4, the thumbnail as
        // thumbnail.jpg, and the opponent's id as user_id. The title is sent as typed and may be
        // empty.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("title", mEditText.getText().toString());
        builder.addFormDataPart("video_file", "video.mp4",
                RequestBody.create(MediaType.parse("video/mp4"), new File(mVideoPath)));
        builder.addFormDataPart("thumbnail", "thumbnail.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), new File(mVideoThumbnailPath)));
        builder.addFormDataPart("user_id", Long.toString(mUser2.getId()));

        // Shown for the whole upload and dismissed in both callbacks. dismissAllowingStateLoss
        // avoids an exception if the activity has already saved its state when the response
        // arrives.
        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getSupportFragmentManager(), "");
        mBattleApi.create(builder.build()).enqueue(new CallbackHandler<Post>(this) {
            @Override
            public void onSuccess(Post post) {
                progressHive.dismissAllowingStateLoss();
                // Tells local receivers of "refresh_news_feeds" that a new battle exists, before
                // the screen closes.
                LocalBroadcastManager.getInstance(CreateBattleActivity.this)
                        .sendBroadcast(new Intent("refresh_news_feeds"));
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                progressHive.dismissAllowingStateLoss();
                // A ServerException carries a message from the server that is shown as is. Any
                // other failure gets the generic connection text.
                if (e instanceof ServerException) {
                    ErrorDialog.showErrorMessage(CreateBattleActivity.this,
                            getString(R.string.something_wrong), e.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(CreateBattleActivity.this,
                            getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or capture changes nothing, so an earlier opponent or video stays
        // chosen.
        if (resultCode != RESULT_OK) return;
        if (requestCode == SELECT_USER_CODE) {
            User user = data.getParcelableExtra("user");
            // Choosing oneself is rejected with a toast, and the previous opponent, if any, is
            // kept.
            if (user.getId() == mUser1.getId()) {
                Toast.makeText(this, "You cannot select yourself", Toast.LENGTH_LONG).show();
                return;
            }
            mUser2 = user;
            ImageLoader.getInstance().displayImage(mUser2.getPhotoImage(), mUserImageView2, mOptions, null);
            mUserNameView2.setText(mUser2.getFullName());
        } else if (requestCode == VIDEO_PREVIEW_RESULT) {
            // The camera was told to write to this same tmp_video file in captureVideoFromCamera,
            // so the path is rebuilt here rather than read from the result intent.
            File videoFile = new File(Utils.getExternalStorageDirectory(), "tmp_video");
            mVideoPath = Uri.fromFile(videoFile).getPath();
            new CreateThumbnail(this).execute(mVideoPath);
        } else if (requestCode == VIDEO_GALLERY_RESULT) {
            Uri videoUri = data.getData();
            // The gallery returns a content Uri. ImageFilePath converts it to a file path, because
            // the upload and the thumbnail both need a File path.
            mVideoPath = ImageFilePath.getPath(this, videoUri);
            new CreateThumbnail(this).execute(mVideoPath);
        }
    }

    public void captureVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_video_source);
        builder.setItems(R.array.video_source, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the camera and index 1 the gallery, following the order of items in
                // R.array.video_source.
                switch (which) {
                    case 0:
                        captureVideoFromCamera();
                        break;
                    case 1:
                        captureVideoFromGallery();
                        break;
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    public void captureVideoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File videoFile = new File(Utils.getExternalStorageDirectory(), "tmp_video");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        // Recording stops after 60 seconds. Quality 0 is MediaStore's low-quality setting, which
        // keeps the upload small.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, VIDEO_PREVIEW_RESULT);
    }

    public void captureVideoFromGallery() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), VIDEO_GALLERY_RESULT);
    }

    private boolean mayCaptureVideo() {
        // Runtime permissions exist only from Android M. Older versions grant them at install, so
        // the check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }

        // Camera and both storage permissions are requested together under REQUEST_CAMERA.
        // Returning false stops the click from opening the chooser now.
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // Only the first result is read, which is CAMERA in the order requested above.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The chooser is reopened 100 ms later on the main thread rather than from inside
                // the permission callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        captureVideo();
                    }
                }, 100);
            }
        }
    }

    /**
     * Decodes one frame of the chosen video in the background and publishes it as the preview and
     * the upload thumbnail. The activity is held weakly so a running task does not keep a closed
     * screen alive, and each UI step returns early once it is gone.
     */
    static class CreateThumbnail extends AsyncTask<String, Void, Bitmap> {

        final WeakReference<CreateBattleActivity> activity;

        CreateThumbnail(CreateBattleActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            CreateBattleActivity activity = this.activity.get();
            if (activity == null) return;
            // The earlier video's thumbnail no longer goes with the video chosen now.
            activity.mVideoThumbnailPath = null;
            activity.mVideoPreviewIcon.setVisibility(View.INVISIBLE);
            activity.mAddVideoLabel.setVisibility(View.INVISIBLE);
            // The spinner replaces the label and icon while the frame is decoded.
            activity.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // MINI_KIND asks for the smaller of the two standard video thumbnail sizes.
            return ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            CreateBattleActivity activity = this.activity.get();
            if (activity == null) return;
            activity.mVideoPreviewIcon.setVisibility(View.VISIBLE);
            activity.mProgressBar.setVisibility(View.GONE);
            // Saving the bitmap gives the file path the thumbnail part is uploaded from. Until
            // this runs, startBattle still reports that no video is selected.
            activity.mVideoThumbnailPath = Utils.saveBitmap(activity, bitmap);
            activity.mVideoPreviewImage.setImageBitmap(bitmap);
        }
    }

}
