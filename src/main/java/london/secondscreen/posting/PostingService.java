/*
 * Queues posts with a photo or a video plus text in a private preferences store and uploads them
 * in the background, one run at a time. createPost writes the post as Gson JSON keyed by its
 * creation time and calls sendPosts, which starts a PostingTask on the single-thread executor only
 * when none is running and the store holds entries. The task reads every stored post, sends each
 * as a multipart form through the post API, and removes its entry after success or after any
 * failure other than an IOException, which keeps it for a later run. The static mTask is the
 * running flag read by isSending, and listeners hear start and finish through mHandler. Local
 * photos are first downscaled in powers of two until both sides are under 3000 pixels.
 */
package london.secondscreen.posting;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import london.secondscreen.UILApplication;
import london.secondscreen.entities.response.ErrorResponse;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class PostingService extends Service {

    /**
     * Every entry in this store is one queued post: the key is its timeStamp as a string and the
     * value its JSON, so getAll() is treated as the whole queue and any other key written here
     * would be read as a post.
     */
    private static final String STORE_NAME = "pending_posts4";

    /**
     * Local broadcast action sent after a run that uploaded at least one post.
     */
    public static final String REFRESH_NEWS_FEEDS = "refresh_news_feeds";

    /**
     * One thread means at most one upload runs at a time, even if a second task were ever queued.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    private final IBinder mBinder = new LocalBinder();

    /**
     * what 0 tells listeners a run started; what 1 tells them it finished, with obj as the error
     * text or null.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    handleStartSending();
                    break;
                case 1:
                    handleFinishSending((String)message.obj);
                    break;
            }
            return false;
        }
    });



    private SharedPreferences mSharedPreferences;
    private IPostApi mPostService;

    private List<Listener> mListeners;

    /**
     * Static, so the flag outlives a single service instance; non-null from sendPosts until
     * onPostExecute, and sendPosts refuses to start a second run meanwhile.
     */
    private static PostingTask mTask;

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
        mPostService = UILApplication.getRestAdapter(this).create(IPostApi.class);
        mListeners = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the storage key; two posts created in the same millisecond get the same key, so the
     * second overwrites the first.
     */
    public String createPost(String photoFile, String videoPath, String videoThumbnailPath, String text, Long eventId, boolean deleteFile) {
        PendingPost post = new PendingPost();
        post.timeStamp = new Date().getTime();
        post.photoFile = photoFile;
        post.videoPath = videoPath;
        post.videoThumbnailPath = videoThumbnailPath;
        post.text = text;
        post.eventId = eventId;
        post.deleteFile = deleteFile;

        Gson gson = new GsonBuilder().create();
        String serializedPost = gson.toJson(post);

        mSharedPreferences.edit().putString(Long.toString(post.timeStamp), serializedPost).apply();
        sendPosts();

        return Long.toString(post.timeStamp);
    }

    /**
     * Does nothing while a run is in progress; posts queued during a run are not picked up by it
     * if it already listed them, and wait for the next sendPosts call.
     */
    public void sendPosts() {
        if (mTask != null) {
            return;
        }
        if (mSharedPreferences.getAll().isEmpty()) {
            return;
        }
        mTask = new PostingTask();
        mTask.executeOnExecutor(mExecutor);
    }

    /**
     * Entries come out in the map's own order, not sorted by time, so upload order need not match
     * creation order; each value must be a String or the cast throws.
     */
    public List<PendingPost> getPendingPosts() {
        Gson gson = new GsonBuilder().create();
        List<PendingPost> posts = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mSharedPreferences.getAll().entrySet()) {
            posts.add(gson.fromJson((String)entry.getValue(), PendingPost.class));
        }
        return posts;
    }

    /**
     * Prefix test on the scheme only; the argument must be non-null, since startsWith on null
     * throws a NullPointerException.
     */
    private boolean isUrl(String url) {
        return url.startsWith("http:") || url.startsWith("https:");
    }

    /**
     * A non-empty photoFile wins: a post with both a photo and a video sends only the photo. A URL
     * is sent as a plain field, a local path as a file part. After a successful response the photo
     * or video file is deleted only when deleteFile is set, and the thumbnail is deleted whenever
     * its path is non-empty.
     */
    private void sendPost(PendingPost post) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (!TextUtils.isEmpty(post.photoFile)) {
            if (isUrl(post.photoFile)) {
                builder.addFormDataPart("photo_url", post.photoFile);
            } else {
                builder.addFormDataPart("photo_file", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new File(scaleImage(post.photoFile))));
            }
        } else if (!TextUtils.isEmpty(post.videoPath)) {
            if (isUrl(post.videoPath)) {
                builder.addFormDataPart("video_url", post.videoPath);
            } else {
                File video = new File(post.videoPath);
                // 5242880 is 5 × 1024 × 1024 bytes; a 6,000,000-byte file throws a plain
                // Exception, which the task catches generically, so the entry is dropped rather
                // than retried.
                if (video.length() > 5242880L) {
                    throw new Exception("Too big video file");
                }
                builder.addFormDataPart("video_file", "video.mp4", RequestBody.create(MediaType.parse("video/mp4"), video));
            }
            // The thumbnail field is sent for every video post, local or remote.
            if (isUrl(post.videoThumbnailPath)) {
                builder.addFormDataPart("thumbnail_url", post.videoThumbnailPath);
            } else {
                builder.addFormDataPart("thumbnail", "thumbnail.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new File(post.videoThumbnailPath)));
            }
        }

        // The text field is added even for posts that also carry media.
        builder.addFormDataPart("text", post.text);
        if (post.eventId != null) {
            builder.addFormDataPart("event_id", Long.toString(post.eventId));
        }

        // execute() runs the call synchronously on the task's thread; a network failure surfaces
        // as an IOException, which the task keeps for retry.
        Response<?> response = mPostService.create(builder.build()).execute();
        if (!response.isSuccessful()) {
            Gson gson = new GsonBuilder().create();
            // A failed response is turned into a ServerException carrying the server's status, so
            // doInBackground can tell auth failures apart.
            ErrorResponse error = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
            throw new ServerException(error.status, error.error, error.message);
        }

        // Files are only deleted after the server accepted the post, so a failed upload still has
        // its media for the next run.
        if (!TextUtils.isEmpty(post.photoFile) && post.deleteFile) {
            new File(post.photoFile).delete();
        }
        if (!TextUtils.isEmpty(post.videoPath) && post.deleteFile) {
            new File(post.videoPath).delete();
        }
        if (!TextUtils.isEmpty(post.videoThumbnailPath)) {
            new File(post.videoThumbnailPath).delete();
        }
    }

    /**
     * True from the moment a run is scheduled until its onPostExecute.
     */
    public boolean isSending() {
        return mTask != null;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void handleStartSending() {
        for (Listener listener : mListeners) {
            listener.onStartSending();
        }
    }

    private void handleFinishSending(String error) {
        for (Listener listener: mListeners) {
            listener.onFinishSending(error);
        }
    }

    /**
     * Uploads the whole queue once; doInBackground runs on the executor thread, while
     * onProgressUpdate and onPostExecute run on the main thread.
     */
    private class PostingTask extends AsyncTask<Void, Void, String> {

        /**
         * Count of posts accepted by the server in this run; onPostExecute uses it to decide
         * whether to broadcast.
         */
        private int mSendPosts;

        @Override
        protected void onProgressUpdate(Void... args) {
            // Routes the start notice through mHandler as message 0.
            mHandler.sendMessage(mHandler.obtainMessage(0, null));
        }

        @Override
        protected String doInBackground(Void... args) {
            mSendPosts = 0;
            String error = null;
            List<PendingPost> posts = getPendingPosts();
            if (!posts.isEmpty()) {
                // Listeners hear a start only when there is something to send, but a finish is
                // reported after every run.
                publishProgress();
            }
            for (PendingPost post : posts) {
                String key = Long.toString(post.timeStamp);
                try {
                    sendPost(post);
                    mSendPosts++;
                } catch (ServerException e) {
                    // 401 or 403 ends the run at once: this entry and all later ones stay queued,
                    // and the finish message carries a null error.
                    if (e.status == 401 || e.status == 403) {
                        return null;
                    }
                    // Any other server error falls through to the removal below, so that post is
                    // discarded, not retried.
                    error = e.getLocalizedMessage();
                } catch (IOException e) {
                    error = e.getLocalizedMessage();
                    // continue skips the removal, leaving the entry queued for the next sendPosts
                    // call.
                    continue;
                } catch (Exception e) {
                    error = e.getLocalizedMessage();
                }
                // Reached after a success or a non-IO failure; either way the post leaves the
                // queue.
                mSharedPreferences.edit().remove(key).apply();
            }
            // Only the last failure message survives: if two posts fail with "a" and then "b", the
            // run reports "b".
            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            // Cleared before listeners are told, so a listener calling sendPosts from
            // onFinishSending can start a new run instead of hitting the guard.
            mTask = null;
            if (mSendPosts > 0) {
                LocalBroadcastManager.getInstance(PostingService.this).sendBroadcast(new Intent(REFRESH_NEWS_FEEDS));
            }
            // Routes the finish through mHandler as message 1.
            mHandler.sendMessage(mHandler.obtainMessage(1, error));
        }
    }

    /**
     * Callbacks for start and end of an upload run, registered through addListener.
     */
    public interface Listener {

        void onStartSending();

        void onFinishSending(String error);
    }

    /**
     * Returned by onBind so in-process clients can reach the service object directly and call
     * createPost or sendPosts.
     */
    public class LocalBinder extends Binder {

        public PostingService getService() {
            return PostingService.this;
        }
    }

    /**
     * Reads the EXIF orientation, measures the image, and returns the original path if no
     * downscale is needed. Otherwise it decodes a subsampled bitmap, rotates it to the EXIF angle,
     * writes it as a new PNG and returns that file's path. IOException from EXIF reading
     * propagates to the task, which keeps the post.
     */
    private String scaleImage(String photoFile) throws IOException {
        int rotateAngle = 0;
        ExifInterface exif = new ExifInterface(photoFile);
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotateAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotateAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotateAngle = 270;
                break;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile, options);
        int scale = getScale(options);
        // When no downscale is needed the file is sent as is, so the EXIF rotation found above is
        // applied only on the scaled path.
        if (scale == 1 ) {
            return photoFile;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile, options);

        Bitmap scaledBitmap;
        if (rotateAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateAngle);
            // The rotated copy replaces the decoded bitmap, which is recycled at once to free its
            // memory.
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        } else {
            scaledBitmap = bitmap;
        }

        FileOutputStream os = null;
        try {
            // Named by current time in milliseconds to keep output files apart.
            File outputFile = new File(Utils.getExternalStorageDirectory(), "file_" + new Date().getTime() + ".png");
            os = new FileOutputStream(outputFile);
            // PNG is lossless, so Android ignores the quality value of 90.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
            // The source photo stays until the post is sent, for a retry to scale it again.
            return outputFile.getAbsolutePath();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            // Recycled in finally, after compress has written the file, whether or not writing
            // failed.
            scaledBitmap.recycle();
        }
    }

    /**
     * Halves both sides until each is under 3000, doubling the scale, so the result is a power of
     * two for inSampleSize. Example: 6000×4000 gives 3000×2000 with scale 2, then 1500×1000 with
     * scale 4. A side of exactly 3000 still halves. If decoding failed, outWidth and outHeight are
     * -1, so the scale stays 1.
     */
    private int getScale(BitmapFactory.Options options) {
        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        while (width >= 3000 || height >= 3000) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        return scale;
    }
}
