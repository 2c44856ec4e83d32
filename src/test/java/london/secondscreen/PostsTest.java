/*
 * Drives the news feed, the post detail, the composer and the posting service under Robolectric
 * against the stub server. Each action is checked through a separate, synchronous read of the
 * server. Helpers build API clients from the app's Retrofit, seed posts and comments, and find a
 * post's row by scanning the feed fragment's mItems and scrolling the row into view. record swaps
 * the app's Retrofit for one whose OkHttp client copies matching POST bodies, and one test swaps
 * in a client that always fails in the same way. Media tests fake the camera, gallery and frame
 * extraction, then follow the composer's intent through PostingService until the post reaches the
 * server.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static london.secondscreen.Screens.context;
import static london.secondscreen.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import backend.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import london.secondscreen.controls.TouchableSpan;
import london.secondscreen.controls.UsersAutoCompleteTextView;
import london.secondscreen.entities.AdItem;
import london.secondscreen.entities.Comment;
import london.secondscreen.entities.Post;
import london.secondscreen.posting.PostingService;
import london.secondscreen.preferences.PostsModel;
import london.secondscreen.services.ICommentsApi;
import london.secondscreen.services.IPostApi;

import ly.img.android.ui.activities.CameraPreviewActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;

/**
 * The feed and its posts against the stub server: paging, cache and ads, likes, shares, videos,
 * video and photo posts, the post detail's comments, deleting and flagging.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @Before
    public void setUp() {
        Screens.start();
    }

    private static IPostApi posts() {
        // A new API proxy from whatever Retrofit the application holds at call time, so a swapped
        // rest adapter takes effect on the next call.
        return UILApplication.getRestAdapter(context()).create(IPostApi.class);
    }

    private static ICommentsApi comments() {
        return UILApplication.getRestAdapter(context()).create(ICommentsApi.class);
    }

    private static void post(String text) throws Exception {
        // A text-only post: a single form field named text, sent synchronously.
        posts().create(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("text", text).build()).execute();
    }

    private static void post(String text, String video, String thumbnail) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("text", text);
        // An https value is sent as URLs. Anything else is uploaded as two file parts of 64 zero
        // bytes, using the given names as filenames.
        if (video.startsWith("https:")) {
            body.addFormDataPart("video_url", video).addFormDataPart("thumbnail_url", thumbnail);
        } else {
            body.addFormDataPart("video_file", video, RequestBody.create(MediaType.parse("video/mp4"), new byte[64]))
                    .addFormDataPart("thumbnail", thumbnail, RequestBody.create(MediaType.parse("image/jpeg"), new byte[64]));
        }
        posts().create(body.build()).execute();
    }

    /** The post as the server now has it for the signed-in user. */
    private static Post fromServer(String text) throws Exception {
        // Searches the signed-in user's feed with text as the query, page 0 of 15, and takes the
        // first hit; with no hit, get(0) throws.
        return posts().posts(null, null, 0, 15, text).execute().body().data.get(0);
    }

    /**
     * Like a Supplier, but allowed to throw, so server calls can run inside an await lambda.
     */
    private interface Check<T> {
        T get() throws Exception;
    }

    private static <T> T call(Check<T> check) {
        try {
            return check.get();
        } catch (Exception e) {
            // Any checked failure becomes an AssertionError, so the test fails with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    private static <T> long count(List<Object> items, Class<T> type) {
        // Counts only the items of type, since mItems mixes posts with ads and other rows.
        return items.stream().filter(type::isInstance).count();
    }

    /** The fragment's list once its first page is in. */
    private static RecyclerView loaded(NewsFeedFragment feed) {
        SwipeRefreshLayout refresh = feed.getView().findViewById(R.id.refresh);
        // The refresh spinner stops once the first page has loaded.
        await(() -> !refresh.isRefreshing());
        return feed.getView().findViewById(R.id.recycler_view);
    }

    /** The row of the post whose text starts with text, scrolled into view. */
    private static View row(NewsFeedFragment feed, String text) {
        RecyclerView list = loaded(feed);
        // mItems is the fragment's live list, so it keeps changing as pages arrive.
        List<Object> items = ReflectionHelpers.getField(feed, "mItems");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Post && ((Post) items.get(i)).getText().startsWith(text)) {
                int position = i;
                list.scrollToPosition(position);
                // The row exists only after the layout pass that follows scrollToPosition.
                await(() -> list.getLayoutManager().findViewByPosition(position) != null);
                return list.getLayoutManager().findViewByPosition(position);
            }
        }
        throw new AssertionError("no post " + text);
    }

    /** The list's row at position, scrolled into view. */
    private static RecyclerView.ViewHolder at(RecyclerView list, int position) {
        // The scroll is repeated inside the await, because a single call may land before the
        // adapter holds position.
        await(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The form bodies that the app's client posts to paths ending in path. */
    private static List<String> record(String path) {
        List<String> bodies = new CopyOnWriteArrayList<>();
        Retrofit retrofit = UILApplication.getRestAdapter(context());
        // newBuilder keeps the existing client's settings and interceptors and adds this one after
        // them.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
            if (chain.request().method().equals("POST") && chain.request().url().encodedPath().endsWith(path)) {
                Buffer body = new Buffer();
                // A form body can be written more than once, so copying it into a Buffer does not
                // stop the real request from sending it.
                chain.request().body().writeTo(body);
                // The CopyOnWriteArrayList takes adds from OkHttp's threads while the test reads
                // the list.
                bodies.add(body.readUtf8());
            }
            return chain.proceed(chain.request());
        }).build();
        // Replacing mRestAdapter routes every later getRestAdapter call in this test through the
        // recording client.
        ReflectionHelpers.setField(UILApplication.getApplication(context()), "mRestAdapter", retrofit.newBuilder().client(client).build());
        return bodies;
    }

    /** Picks a share target for the row's post and answers its screen with RESULT_OK; gives the link shared. */
    private static String share(NewsFeedFragment feed, String text, int target) {
        row(feed, text).findViewById(R.id.txt_share_event).performClick();
        // target is the row index in the share dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target);
        Intent chooser = shadowOf(feed.getActivity()).getNextStartedActivityForResult().intent;
        // Answering the chooser with RESULT_OK completes the share, after which the tests expect
        // the server's share count to rise.
        shadowOf(feed.getActivity()).receiveResult(chooser, Activity.RESULT_OK, null);
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT
        // holds the link.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Taps play on the row's post in feed and opens what it starts. */
    private static Intent play(NewsFeedFragment feed, String text) {
        row(feed, text).findViewById(R.id.img_play).performClick();
        return shadowOf(feed.getActivity()).getNextStartedActivity();
    }

    /** Taps the feed's new-post button, picks the kind of post and gives what it asks to start. */
    private static ShadowActivity.IntentForResult newPost(NewsFeedFragment feed, int... picks) {
        ViewGroup coordinator = feed.getActivity().findViewById(R.id.coordinator_layout);
        // The button is found by type among the coordinator's children, and every
        // FloatingActionButton found is clicked.
        for (int i = 0; i < coordinator.getChildCount(); i++) {
            if (coordinator.getChildAt(i) instanceof FloatingActionButton) {
                coordinator.getChildAt(i).performClick();
            }
        }
        // Each pick answers the latest dialog, so picks go in the order the dialogs open. For
        // example, (2, 0) ends at a video capture, (2, 1) at a gallery pick and (1) at the
        // editor's camera, as the tests assert.
        for (int pick : picks) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick);
        }
        return shadowOf(feed.getActivity()).getNextStartedActivityForResult();
    }

    /** A two-second video of 320 x 240 whose middle frame makes its thumbnail. */
    private static void framed(String video) {
        // The duration is in milliseconds, so 2000 is two seconds. The frame sits at 1,000,000
        // microseconds, one second in.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(video, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    /** Posts text from the composer that the feed started, which then closes. */
    private static void compose(NewsFeedFragment feed, String text) {
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        ActivityController<CreatePostActivity> composer = Robolectric.buildActivity(CreatePostActivity.class, intent).setup();
        CreatePostFragment fragment = (CreatePostFragment) composer.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // For a video, the wait lasts until mVideoThumbnailPath is set, so the thumbnail exists
        // before Done is pressed; a post without a video skips the wait.
        await(() -> intent.getStringExtra("video") == null || ReflectionHelpers.getField(fragment, "mVideoThumbnailPath") != null);
        composer.get().<EditText>findViewById(R.id.edit_text).setText(text);
        shadowOf(composer.get()).clickMenuItem(R.id.action_done);
        assertTrue(composer.get().isFinishing());
        // The lifecycle is finished by hand, because finish alone does not take a Robolectric
        // controller through destroy.
        composer.pause().stop().destroy();
    }

    /** The post with text once PostingService has sent it. */
    private static Post uploaded(String text) {
        // Polls the server until exactly one post matches text.
        await(() -> call(() -> posts().posts(null, null, 0, 15, text).execute().body().data.size() == 1));
        // The service's run is one for the whole process: it ends here rather than in the next test.
        await(() -> ReflectionHelpers.getStaticField(PostingService.class, "mTask") == null);
        return call(() -> fromServer(text));
    }

    /** The detail screen of the row's post, opened from the feed as a tap on its row does. */
    private static PostDetailActivity detail(String text) {
        // Each call opens a new feed host, as the menu entry does.
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        row(feed, text).performClick();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(feed.getActivity()).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        // Shown and focused as on a device, so that its suggestions drop down.
        detail.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return detail;
    }

    @Test
    public void theFeedPagesOnScrollAndKeepsItsFirstPage() throws Exception {
        // Fifteen new posts fill a first page of fifteen, which pushes the posts already on the
        // server to the next page.
        Screens.signIn("alice");
        for (int i = 1; i <= 15; i++) {
            post("Note " + i);
        }
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        RecyclerView list = loaded(feed);
        List<Object> items = ReflectionHelpers.getField(feed, "mItems");
        // Only the first page is in, so there are fifteen posts.
        assertEquals(15, count(items, Post.class));
        // A pull to refresh while the next page loads starts again from the first page.
        feed.loadData();
        feed.onRefresh();
        // mCall being null means no page request is in flight.
        await(() -> ReflectionHelpers.getField(feed, "mCall") == null);
        assertEquals(15, count(items, Post.class));
        // Scrolled to its end, the feed asks for the next page; only the first is kept.
        await(() -> {
            // Each scroll may trigger the next page; the count reaches seventeen once the second
            // page has added two posts.
            list.scrollBy(0, 2000);
            return count(items, Post.class) == 17;
        });
        // The cache under "posts" holds only the first page's fifteen posts.
        assertEquals(15, PostsModel.load(context(), "posts").size());
        NewsFeedFragment again = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        // The new fragment's adapter holds the 15 cached posts right after it is shown, without
        // waiting for the load.
        assertEquals(15, again.getView().<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void adsInTheFeedAreReportedWhenSeenAndTapped() throws Exception {
        Screens.signIn("alice");
        // What SplashActivity stores from the server's settings.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("adsActive", true).apply();
        // Recording starts before the feed exists, so the first view report is caught.
        List<String> reports = record("/api/ads");
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        RecyclerView list = loaded(feed);
        // The ad server's two ads for alice, their owner's name, and the stand-in native ad.
        List<Object> items = ReflectionHelpers.getField(feed, "mItems");
        assertEquals(2, count(items, AdItem.class));
        await(() -> shows(list, "Festival Sponsor"));
        assertTrue(shows(at(list, 2).itemView, "Stand-in ad"));

        // Back at the top, a small scroll makes the feed check which ads are on screen, and
        // exactly one view report follows.
        list.scrollToPosition(0);
        list.smoothScrollBy(0, 5);
        await(() -> reports.size() == 1);
        AdItem ad = (AdItem) items.get(1);
        // The report's form body carries the ad's id as campaign and view as actionType.
        assertEquals("campaign=" + ad.id + "&actionType=view", reports.get(0));
        // Tapping the ad starts its link and sends a click report.
        at(list, 1).itemView.performClick();
        assertEquals(ad.link, shadowOf(feed.getActivity()).getNextStartedActivity().getDataString());
        await(() -> reports.contains("campaign=" + ad.id + "&actionType=click"));

        // Rows bound again: the native ad keeps one choices badge, and an ad with a video but no
        // picture drops the picture of the ad before.
        RecyclerView.ViewHolder nativeAd = at(list, 2);
        // Binding the same holder again must not add a second badge.
        list.getAdapter().bindViewHolder(nativeAd, 2);
        assertEquals(1, nativeAd.itemView.<ViewGroup>findViewById(R.id.ad_choices_container).getChildCount());
        ImageView picture = at(list, 1).itemView.findViewById(R.id.img_post_photo);
        // The test waits until the ad's picture has replaced the placeholder, so that resetting it
        // on the next bind can be seen.
        await(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.empty_icon);
        ad.image = null;
        ad.video = StubServer.BASE + "files/ad.mp4";
        list.getAdapter().bindViewHolder(at(list, 1), 1);
        // With no image, the picture view goes back to the placeholder instead of keeping the
        // earlier bitmap.
        assertEquals(R.drawable.empty_icon, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTagInAPostOpensItsSearch() throws Exception {
        Screens.signIn("bob");
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        TextView text = row(feed, "Welcome").findViewById(R.id.txt_message);
        ((Spanned) text.getText()).getSpans(0, text.length(), TouchableSpan.class)[0].onClick(text);
        NewsFeedActivity search = Robolectric.buildActivity(NewsFeedActivity.class, shadowOf(feed.getActivity()).getNextStartedActivity()).setup().get();
        RecyclerView list = loaded((NewsFeedFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals("#opening", search.getTitle().toString());
        assertTrue(shows(list, "Welcome to the festival!"));
        // The tag search lists only the posts that carry the tag.
        assertFalse(shows(list, "Who is going"));
    }

    @Test
    public void aLikeTogglesOnTheServerAndItsCounterListsWhoLiked() throws Exception {
        Screens.signIn("alice");
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        View row = row(feed, "Welcome");
        TextView counter = row.findViewById(R.id.txt_like_event_counter);
        // The counter changes at once on each tap, before the server answers, and the server's
        // state is then polled.
        assertEquals("1", counter.getText().toString());
        row.findViewById(R.id.txt_like_event).performClick();
        assertEquals("2", counter.getText().toString());
        await(() -> call(() -> fromServer("Welcome").isLiked()));
        row.findViewById(R.id.txt_like_event).performClick();
        assertEquals("1", counter.getText().toString());
        await(() -> call(() -> !fromServer("Welcome").isLiked()));

        // The counter opens the list of users who liked the post.
        counter.performClick();
        Intent likers = shadowOf(feed.getActivity()).getNextStartedActivity();
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class, likers).setup().get();
        await(() -> shows(users.findViewById(R.id.content_frame), "Bob Brown"));
    }

    @Test
    public void aShareToFacebookOrTwitterIsCountedAndLinksToThePost() throws Exception {
        Screens.signIn("alice");
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        // Targets 0 and then 1 are shared in turn, and each share raises the server's count by
        // one.
        String link = share(feed, "Welcome", 0);
        // MainActivity opens a shared link's post by its postId.
        assertEquals(String.valueOf(fromServer("Welcome").getId()), Uri.parse(link).getQueryParameter("postId"));
        await(() -> call(() -> fromServer("Welcome").getNumberOfShares() == 1));
        share(feed, "Welcome", 1);
        await(() -> call(() -> fromServer("Welcome").getNumberOfShares() == 2));
        // The row's share label shows 2 once the feed catches up.
        await(() -> ((TextView) row(feed, "Welcome").findViewById(R.id.txt_share_event)).getText().toString().equals("2"));
    }

    @Test
    public void aVideoPlaysInItsPlayerAndCountsAView() throws Exception {
        Screens.signIn("alice");
        // One post has an uploaded file and one has a link, so play is checked on both kinds.
        post("Encore", "video.mp4", "thumbnail.jpg");
        post("Interview", "https://www.youtube.com/watch?v=festival42", "https://img.example/festival42.jpg");
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");

        Intent file = play(feed, "Encore");
        // Play counts a view on the server, so the count reaches 1.
        await(() -> call(() -> fromServer("Encore").getViewCount() == 1));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, file).setup().get();
        // The player plays the server's copy of the file.
        assertEquals(fromServer("Encore").getVideoFile(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        VideoViewActivity youtube = Robolectric.buildActivity(VideoViewActivity.class, play(feed, "Interview")).setup().get();
        assertTrue(shows(youtube.findViewById(R.id.content_frame), "YouTube video festival42"));
    }

    @Test
    public void theOwnerOfALivePostGoesLiveFromTheLiveStreamsFeed() throws Exception {
        Screens.signIn("alice");
        NewsFeedFragment feed = new NewsFeedFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isLiveStreamsFlag", true);
        feed.setArguments(arguments);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.setContentView(R.layout.activity_host);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, feed).commitNow();
        RecyclerView list = loaded(feed);
        // Its stream, as a live post's video.
        Post live = (Post) row(feed, "Live now").getTag();
        live.setVideoFile("https://stream.example/live/" + live.getId() + ".m3u8");
        list.getAdapter().notifyDataSetChanged();
        await(() -> row(feed, "Live now").findViewById(R.id.img_play).getVisibility() == View.VISIBLE);
        Intent opened = play(feed, "Live now");
        assertEquals(LiveStreamingActivity.class.getName(), opened.getComponent().getClassName());
        // The live screen receives the post's id as postId.
        assertEquals(live.getId(), opened.getLongExtra("postId", 0));
    }

    @Test
    public void aVideoFromTheCameraIsUploadedWithItsThumbnail() throws Exception {
        Screens.signIn("alice");
        shadowOf(UILApplication.getApplication(context())).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        loaded(feed);
        Intent capture = newPost(feed, 2, 0).intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The camera app records where it is told.
        try (OutputStream out = context().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[256]);
        }
        shadowOf(feed.getActivity()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // peek leaves the composer's intent for compose to take; its video extra is the
        // recording's file path.
        String video = shadowOf(feed.getActivity()).peekNextStartedActivity().getStringExtra("video");
        assertEquals(256, new File(video).length());
        // Frame data is registered for that path, so the composer can make a thumbnail.
        framed(video);

        compose(feed, "Encore from the pit");
        Post post = uploaded("Encore from the pit");
        assertTrue(post.getVideoFile().startsWith(StubServer.BASE));
        assertTrue(post.getThumbnail().startsWith(StubServer.BASE));
        // The recording is deleted once it has been sent.
        assertFalse(new File(video).exists());
    }

    @Test
    public void aGalleryVideoTooBigToSendIsDroppedWithTheReason() throws Exception {
        Screens.signIn("alice");
        shadowOf(UILApplication.getApplication(context())).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        loaded(feed);
        File video = new File(context().getCacheDir(), "concert.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // 6 << 20 bytes is 6,291,456 bytes (6 MiB), which the app refuses to send, as the
            // message below shows.
            file.setLength(6 << 20);
        }
        framed(video.getPath());
        Intent pick = newPost(feed, 2, 1).intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(feed.getActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // A gallery file is not the app's own, so deleteFile is false; the default of true makes
        // the assertion fail if the extra is missing.
        assertFalse(shadowOf(feed.getActivity()).peekNextStartedActivity().getBooleanExtra("deleteFile", true));
        compose(feed, "");
        await(() -> shows(feed.getActivity().getWindow().getDecorView(), "Cannot sent posts: Too big video file"));
        // The picked file is kept, since it is not deleted.
        assertTrue(video.exists());
        // Nothing is left queued under pending_posts4.
        assertTrue(context().getSharedPreferences("pending_posts4", 0).getAll().isEmpty());
    }

    @Test
    public void aPhotoFromTheEditorsCameraIsUploaded() throws Exception {
        Screens.signIn("alice");
        shadowOf(UILApplication.getApplication(context())).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewsFeedFragment feed = Screens.showAsMenuEntry(new NewsFeedFragment(), "News", "newsfeed");
        loaded(feed);
        // Pick 1 opens the photo editor's camera.
        ShadowActivity.IntentForResult camera = newPost(feed, 1);
        assertEquals(CameraPreviewActivity.class.getName(), camera.intent.getComponent().getClassName());

        // Behind the SDK's licence check: its camera screen's result, a picture saved as its settings say.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "secondscreen/result_1.jpg");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(feed.getActivity()).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(CameraPreviewActivity.RESULT_IMAGE_PATH, picture.getPath()));

        compose(feed, "Stage lights");
        Post post = uploaded("Stage lights");
        assertTrue(post.getPhotoFile().startsWith(StubServer.BASE));
        // The picture is deleted after the upload.
        assertFalse(picture.exists());
    }

    @Test
    public void aBigPhotoIsScaledToSendAndKeptUntilItsPostIsSent() throws Exception {
        Screens.signIn("alice");
        File photo = new File(context().getCacheDir(), "stage.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 3200 x 200 JPEG, large enough to be scaled before sending.
            Bitmap.createBitmap(3200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Offline, the post stays queued with its photo.
        Retrofit retrofit = UILApplication.getRestAdapter(context());
        ReflectionHelpers.setField(UILApplication.getApplication(context()), "mRestAdapter", retrofit.newBuilder()
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    throw new IOException("offline");
                }).build()).build());
        Robolectric.setupService(PostingService.class).createPost(photo.getPath(), null, null, "Big screen", null, true);
        // mTask goes back to null once the failed run ends.
        await(() -> ReflectionHelpers.getStaticField(PostingService.class, "mTask") == null);
        // The photo is kept so that it can be sent again.
        assertTrue(photo.exists());

        // The real adapter is restored, and sendPosts then sends the queued post.
        ReflectionHelpers.setField(UILApplication.getApplication(context()), "mRestAdapter", retrofit);
        Robolectric.setupService(PostingService.class).sendPosts();
        assertTrue(uploaded("Big screen").getPhotoFile().startsWith(StubServer.BASE));
        assertFalse(photo.exists());
    }

    @Test
    public void aPostsMarkupShowsInItsDetailWithNoScriptRunning() throws Exception {
        Screens.signIn("bob");
        post("Doors open at <b>six</b> #win$5 today");
        Screens.signIn("alice");
        RecyclerView list = Robolectric.buildActivity(PostDetailActivity.class, new Intent(context(), PostDetailActivity.class)
                .putExtra("post", fromServer("Doors open"))).setup().get().findViewById(R.id.recycler_view);
        WebView text = (WebView) at(list, 2).itemView;
        // JavaScript stays off for this WebView.
        assertFalse(text.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data
                .contains("<body><p>Doors open at <b>six</b> <a href='tag://win$5'>#win$5</a> today</p></body>"));
    }

    @Test
    public void aRefreshWithNoCommentsLeftClearsTheShownOnes() throws Exception {
        Screens.signIn("alice");
        Comment first = comments().createPostComment(fromServer("Who is going").getId(), "Me!").execute().body();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(context(), PostDetailActivity.class).putExtra("post", fromServer("Who is going"))).setup().get();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        SwipeRefreshLayout refresh = detail.findViewById(R.id.refresh);
        await(() -> !refresh.isRefreshing() && shows(list, "Me!"));
        // The comment is deleted on the server, so the refresh must clear it from the shown list
        // instead of keeping the old rows.
        comments().delete(first.getId()).execute();
        ((PostDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        await(() -> !shows(list, "Me!"));
        // Only the post's five rows remain.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void commentsPageInTakeAMentionAndAreLikedOrDeleted() throws Exception {
        Screens.signIn("bob");
        long welcome = fromServer("Welcome").getId();
        // These ten comments and the comment already on the post make eleven.
        for (int i = 1; i <= 10; i++) {
            comments().createPostComment(welcome, "Comment " + i).execute();
        }
        Screens.signIn("alice");
        PostDetailActivity detail = detail("Welcome");
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        SwipeRefreshLayout refresh = detail.findViewById(R.id.refresh);
        await(() -> !refresh.isRefreshing());
        // Five rows of the post, then its ten newest comments, oldest first, under a load-more row.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(shows(at(list, 5).itemView, "Comment 1"));
        at(list, 4).itemView.findViewById(R.id.load_more_comments).performClick();
        // Loading more adds the one older comment, for 16 rows, and puts it at position 5.
        await(() -> list.getAdapter().getItemCount() == 16);
        assertTrue(shows(at(list, 5).itemView, "See you there!"));

        // "@bo" brings bob as a suggestion; picked, he is mentioned.
        UsersAutoCompleteTextView edit = detail.findViewById(R.id.edt_create_comment);
        edit.requestFocus();
        edit.setText("@bo");
        // The suggestions pop up once the server returns matches for "bo".
        await(edit::isPopupShowing);
        // Clicks the first suggestion in the popup.
        ReflectionHelpers.<ListPopupWindow>getField(edit, "mPopup").performItemClick(0);
        assertEquals("@bob", edit.getText().toString());
        edit.append(" see you at the front!");
        detail.findViewById(R.id.btn_create_comment).performClick();
        // Sent, it comes last; the detail then reloads its newest page.
        await(() -> list.getAdapter().getItemCount() == 15 && shows(at(list, 14).itemView, "@bob see you at the front!"));

        // Bob's comment liked; only alice's own comment can be swiped away, and is deleted.
        at(list, 5).itemView.findViewById(R.id.txt_like_event).performClick();
        assertEquals("1", ((TextView) at(list, 5).itemView.findViewById(R.id.txt_like_event_counter)).getText().toString());
        await(() -> call(() -> comments().comments(0, 20, welcome).execute().body().data.stream()
                .anyMatch(c -> c.getText().equals("Comment 2") && c.isLiked())));
        // Waiting here stops the rows from moving under the swipe.
        await(() -> !refresh.isRefreshing());
        ItemTouchHelper.Callback swipe = null;
        // ItemTouchHelper attaches itself as an item decoration, and its callback is read from
        // mCallback.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                swipe = ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
            }
        }
        // Row 13 is bob's Comment 10, which has no movement flags and cannot be swiped; row 14 is
        // alice's comment.
        assertEquals(0, swipe.getMovementFlags(list, at(list, 13)));
        assertTrue(swipe.getMovementFlags(list, at(list, 14)) != 0);
        // onSwiped is called directly, as a finished swipe toward the start.
        swipe.onSwiped(at(list, 14), ItemTouchHelper.START);
        // Eleven comments are left on the server: bob's ten and the one that was there before.
        await(() -> call(() -> comments().comments(0, 20, welcome).execute().body().data.size() == 11));
        await(() -> !shows(list, "@bob see you at the front!"));
    }

    @Test
    public void theOwnerDeletesAPostAndOthersFlagIt() throws Exception {
        Screens.signIn("alice");
        PostDetailActivity own = detail("Welcome");
        shadowOf(own).clickMenuItem(R.id.delete_post);
        // Confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(own::isFinishing);
        assertTrue(posts().posts(null, null, 0, 15, "Welcome").execute().body().data.isEmpty());

        // Recording starts after the delete, so only the report's body is caught.
        List<String> reports = record("/api/posts/report");
        long bobs = fromServer("Who is going").getId();
        PostDetailActivity others = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(context(), PostDetailActivity.class).putExtra("post", fromServer("Who is going"))).setup().get();
        shadowOf(others).clickMenuItem(R.id.report_user);
        // The detail closes as it starts the flag screen.
        assertTrue(others.isFinishing());
        FlagPostActivity flag = Robolectric.buildActivity(FlagPostActivity.class, shadowOf(others).getNextStartedActivity()).setup().get();
        // Saving with no issue checked shows the select-issues message.
        flag.findViewById(R.id.btn_save).performClick();
        assertEquals(context().getString(R.string.select_report_issues), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        flag.<CheckBox>findViewById(R.id.chk_spam).setChecked(true);
        flag.<CheckBox>findViewById(R.id.chk_abusive).setChecked(true);
        flag.findViewById(R.id.btn_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(flag::isFinishing);
        String issues = flag.<TextView>findViewById(R.id.txt_spam).getText() + "\n" + flag.<TextView>findViewById(R.id.txt_abusive).getText();
        // issues is the two checked labels joined by a newline and form-encoded. URLEncoder writes
        // a space as "+", while OkHttp's form body writes it as %20, hence the replace.
        assertEquals("post_id=" + bobs + "&issues=" + URLEncoder.encode(issues, "UTF-8").replace("+", "%20"), reports.get(0));
        assertEquals("Thank you, we will look into it", ShadowToast.getTextOfLatestToast());
    }
}
