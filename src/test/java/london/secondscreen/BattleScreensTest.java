/*
 * Robolectric tests for battles, which are posts with one child video per contestant: creating
 * them, choosing an opponent, replying, voting, commenting, sharing, deleting and the leaderboard.
 * Most tests set up server state directly through the REST interfaces (startBattle, reply,
 * comments), switching users with Screens.signIn, and then open the screens with Robolectric.
 * After a screen acts, the tests re-read the server through battle and lastComment, usually inside
 * Screens.await, since the screens' calls finish later. Tests that capture or pick a video first
 * call allowCapture. record then writes the file, with or without metadata the shadow media
 * retriever can return.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import london.secondscreen.battle.BattleActivity;
import london.secondscreen.battle.BattleFragment;
import london.secondscreen.battle.BattlesActivity;
import london.secondscreen.battle.BattlesFragment;
import london.secondscreen.battle.CreateBattleActivity;
import london.secondscreen.battle.IBattleApi;
import london.secondscreen.battle.LeaderboardFragment;
import london.secondscreen.battle.SelectUserActivity;
import london.secondscreen.entities.Comment;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.User;
import london.secondscreen.services.ICommentsApi;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BattleScreensTest {

    @Test
    public void anOpponentIsChosenThroughTheUsersSearch() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        CreateBattleActivity create = Robolectric.buildActivity(CreateBattleActivity.class).setup().get();
        // The second user panel opens SelectUserActivity for a result, and the intent is kept so
        // the result can be delivered to it.
        create.findViewById(R.id.user_panel_2).performClick();
        Intent request = shadowOf(create).getNextStartedActivity();

        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, request).setup().get();
        Toolbar toolbar = select.findViewById(R.id.toolbar);
        // The search item appears only once the toolbar's menu has been built.
        await(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("bob", false);
        ListView users = select.findViewById(R.id.list_view);
        await(() -> users.getCount() == 1);
        // A null view with position 0 selects the first match.
        users.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());

        // Separately built activities are not linked by Robolectric, so the picker's result is
        // handed back to CreateBattleActivity by hand.
        shadowOf(create).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Bob Brown", ((TextView) create.findViewById(R.id.user_name_2)).getText().toString());
    }

    private static Post startBattle(Context app, User opponent) throws Exception {
        // One 16-byte body serves as both the video and the thumbnail; only the upload's shape
        // matters.
        RequestBody file = RequestBody.create(MediaType.parse("video/mp4"), new byte[16]);
        return UILApplication.getRestAdapter(app).create(IBattleApi.class).create(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("title", "Guitar duel")
                .addFormDataPart("video_file", "video.mp4", file).addFormDataPart("thumbnail", "thumbnail.jpg", file)
                .addFormDataPart("user_id", Long.toString(opponent.getId())).build()).execute().body();
    }

    @Test
    public void aUsersBattleOpensAndTakesAComment() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Context app = Screens.context();
        IUsersApi usersApi = UILApplication.getRestAdapter(app).create(IUsersApi.class);
        User bob = usersApi.profile("bob").execute().body();
        startBattle(app, bob);
        // A second battle with another opponent checks that the list filters by userId.
        startBattle(app, usersApi.profile("sponsor").execute().body());

        // The leaderboard opens a user's battles with the extra userId.
        BattlesActivity battles = Robolectric.buildActivity(BattlesActivity.class,
                new Intent(app, BattlesActivity.class).putExtra("userId", bob.getId())).setup().get();
        ListView list = battles.findViewById(R.id.list_view);
        await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);

        BattleActivity opened = Robolectric.buildActivity(BattleActivity.class,
                shadowOf(battles).getNextStartedActivity()).setup().get();
        SwipeRefreshLayout refresh = opened.findViewById(R.id.refresh);
        // The first load must finish, or the count taken next would miss rows.
        await(() -> !refresh.isRefreshing());
        RecyclerView rows = opened.findViewById(R.id.recycler_view);
        int before = rows.getAdapter().getItemCount();
        ((TextView) opened.findViewById(R.id.edt_create_comment)).setText("Great riff!");
        opened.findViewById(R.id.btn_create_comment).performClick();
        // The new comment is added at the end, at index before.
        await(() -> rows.getAdapter().getItemCount() == before + 1);
        assertTrue(Screens.shows(row(rows, before), "Great riff!"));

        // Deleted meanwhile, the comment goes on a refresh.
        long battleId = ((Post) list.getItemAtPosition(0)).getId();
        comments().delete(lastComment(battleId).getId()).execute();
        ((BattleFragment) opened.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        await(() -> !Screens.shows(rows, "Great riff!"));
        assertEquals(before, rows.getAdapter().getItemCount());
    }

    private static IBattleApi battles() {
        return UILApplication.getRestAdapter(Screens.context()).create(IBattleApi.class);
    }

    private static ICommentsApi comments() {
        return UILApplication.getRestAdapter(Screens.context()).create(ICommentsApi.class);
    }

    /** The post's latest comment as the server has it now. */
    private static Comment lastComment(long postId) {
        // Wrapping IOException lets await's conditions call this.
        try {
            // Page 0 of up to 10 comments; element 0 is taken as the latest.
            return comments().comments(0, 10, postId).execute().body().data.get(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static User user(String userName) throws IOException {
        return UILApplication.getRestAdapter(Screens.context()).create(IUsersApi.class).profile(userName).execute().body();
    }

    /** The battle as the server has it now. */
    private static Post battle(long id) {
        try {
            return battles().getBattle(id).execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The signed-in opponent's video in the battle. */
    private static void reply(Post battle) throws IOException {
        RequestBody file = RequestBody.create(MediaType.parse("video/mp4"), new byte[16]);
        battles().reply(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("video_file", "video.mp4", file).addFormDataPart("thumbnail", "thumbnail.jpg", file)
                .addFormDataPart("parent_id", Long.toString(battle.getId())).build()).execute();
    }

    /** The battle opened from a list, as the signed-in user sees it. */
    private static BattleActivity open(Post battle) {
        // The battle is reloaded so the extra holds the server's current children, likes and
        // comments.
        return Robolectric.buildActivity(BattleActivity.class, new Intent(Screens.context(), BattleActivity.class)
                .putExtra("post", battle(battle.getId()))).setup().get();
    }

    /** The row at position, scrolled into view. */
    private static View row(RecyclerView rows, int position) {
        // RecyclerView binds only rows in view, so the row is scrolled to before its holder is
        // looked up.
        rows.scrollToPosition(position);
        await(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean inMenu(Activity activity, int id) {
        // Some items, such as done and delete, are added to the menu only once the battle has
        // loaded and the user may use them.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    /** Taps share, picks Twitter and comes back from the composer with the tweet sent. */
    private static void shareOnTwitter(Activity host, View share) {
        share.performClick();
        // Item 1 of the share dialog is Twitter. The composer's intent then gets RESULT_OK as if
        // the tweet had been sent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    /**
     * The device's media store as far as a camera request reaches it: Android scans the file it
     * is to record into, which here keeps its file Uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // For any scan request, the answer is a file Uri of the path given in arg.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries and changes to the media store are not needed here, so they return nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Camera and storage allowed; a video's thumbnail is made as soon as it is asked for. */
    private static void allowCapture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered under the media store authority, so camera requests reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // AsyncTasks run at once on the calling thread, so thumbnails are ready when the result is
        // handled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A recorded video in file; the media retriever takes a frame of it only when it is decodable. */
    private static void record(File file, boolean decodable) throws IOException {
        // 64 zero bytes give the file some content.
        Files.write(file.toPath(), new byte[64]);
        if (decodable) {
            String path = file.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            // 2000 ms long, with a frame at 1 s (1_000_000 µs), so a thumbnail can be taken from
            // the middle.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
    }

    @Test
    public void theMenusListShowsEveryBattleAndCountsAShare() throws Exception {
        Screens.start();
        Screens.signIn("bob");
        // Two battles from two creators, and the menu's list should show both.
        startBattle(Screens.context(), user("sponsor"));
        Screens.signIn("alice");
        startBattle(Screens.context(), user("bob"));

        BattlesFragment fragment = Screens.showAsMenuEntry(new BattlesFragment(), "Battles", "battles");
        ListView list = fragment.getView().findViewById(R.id.list_view);
        // Both rows must be loaded and at least one laid out before its share view can be found.
        await(() -> list.getCount() == 2 && list.getChildCount() > 0);
        TextView share = list.getChildAt(0).findViewById(R.id.txt_share_event);
        shareOnTwitter(fragment.getActivity(), share);
        // The counter changes on screen at once; the server's count is awaited next.
        assertEquals("1", share.getText().toString());
        long shared = ((Post) list.getItemAtPosition(0)).getId();
        await(() -> battle(shared).getNumberOfShares() == 1);

        // Sixteen battles take two pages; a pull to refresh while the second loads shows the first.
        for (int i = 0; i < 14; i++) {
            // 2 + 14 = 16 battles, one more than the 15 on the first page.
            startBattle(Screens.context(), user("bob"));
        }
        fragment.onRefresh();
        await(() -> list.getCount() == 15);
        // loadData asks for the next page, and onRefresh comes while that call is still in flight.
        fragment.loadData();
        fragment.onRefresh();
        // mCall is null once no call is in flight.
        await(() -> ReflectionHelpers.getField(fragment, "mCall") == null);
        // The list holds the refreshed first page alone, not that page plus the later one.
        assertEquals(15, list.getCount());
    }

    @Test
    public void aBattleStartsFromTheListWithACameraVideo() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        allowCapture();
        BattlesFragment fragment = Screens.showAsMenuEntry(new BattlesFragment(), "Battles", "battles");
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.refresh);
        await(() -> !refresh.isRefreshing());
        // The new_entry menu item opens CreateBattleActivity.
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.new_entry);
        CreateBattleActivity create = Robolectric.buildActivity(CreateBattleActivity.class,
                shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();

        create.findViewById(R.id.user_panel_2).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("user", user("bob")));
        create.findViewById(R.id.video_preview_image).performClick();
        // Item 0 of the video dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(create).getNextStartedActivity();
        // The recording must be at the camera intent's EXTRA_OUTPUT path before the result
        // arrives.
        record(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), true);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The play icon shows once a thumbnail was taken from the recording.
        await(() -> create.findViewById(R.id.video_preview_icon).getVisibility() == View.VISIBLE);
        ((TextView) create.findViewById(R.id.edit_text)).setText("Drum duel");
        shadowOf(create).clickMenuItem(R.id.action_done);
        await(create::isFinishing);

        // The new battle shows in the list.
        ListView list = fragment.getView().findViewById(R.id.list_view);
        await(() -> list.getCount() == 1);
        Post started = (Post) list.getItemAtPosition(0);
        assertEquals("Drum duel", started.getText());
        // The chosen opponent is the battle's first battle user, and the creator's video is its
        // only child.
        assertEquals("bob", started.getBattleUsers().get(0).getUserName());
        assertEquals(1, started.getChildren().size());
    }

    /** Taps the reply slot and picks a video from the gallery. */
    private static void pickReply(BattleActivity battle, RecyclerView rows, String name, boolean decodable) throws IOException {
        // Row 2 is the slot for the opponent's reply.
        row(rows, 2).findViewById(R.id.video_preview_image).performClick();
        // Item 1 of the dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File video = new File(Utils.getExternalStorageDirectory(), name);
        record(video, decodable);
        shadowOf(battle).receiveResult(shadowOf(battle).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        // Runs the work the result posted to the main thread before the caller checks the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOpponentRepliesWithAGalleryVideo() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Post duel = startBattle(Screens.context(), user("bob"));
        Screens.signIn("bob");
        allowCapture();
        ActivityController<BattleActivity> controller = Robolectric.buildActivity(BattleActivity.class,
                new Intent(Screens.context(), BattleActivity.class).putExtra("post", battle(duel.getId()))).setup();
        // The done item appears only for the opponent, once the battle has loaded.
        await(() -> inMenu(controller.get(), R.id.action_done));

        // Turned while the camera records, the screen still offers the reply and takes the recording.
        row(controller.get().findViewById(R.id.recycler_view), 2).findViewById(R.id.video_preview_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera intent is taken before the activity is recreated, so its output path is known
        // afterwards.
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        // Recreating the activity stands for turning the screen; the new instance must keep the
        // pending output path.
        controller.recreate();
        BattleActivity opened = controller.get();
        RecyclerView rows = opened.findViewById(R.id.recycler_view);
        await(() -> inMenu(opened, R.id.action_done));
        record(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), true);
        shadowOf(opened).receiveResult(camera, Activity.RESULT_OK, new Intent());
        await(() -> row(rows, 2).findViewById(R.id.video_preview_icon).getVisibility() == View.VISIBLE);

        // A video that can't be decoded gives no thumbnail: the slot and the reply ask for a video.
        pickReply(opened, rows, "broken.mp4", false);
        // Without a thumbnail the slot goes back to its add-video label.
        assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.add_video_label).getVisibility());
        shadowOf(opened).clickMenuItem(R.id.action_done);
        assertEquals("No video selected", ShadowToast.getTextOfLatestToast());

        pickReply(opened, rows, "solo.mp4", true);
        await(() -> row(rows, 2).findViewById(R.id.video_preview_icon).getVisibility() == View.VISIBLE);
        shadowOf(opened).clickMenuItem(R.id.action_done);
        await(opened::isFinishing);
        // The creator's video and the reply make two children.
        assertEquals(2, battle(duel.getId()).getChildren().size());
    }

    @Test
    public void aViewerVotesForOneReplyWatchesItAndSharesTheBattle() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Post duel = startBattle(Screens.context(), user("bob"));
        Screens.signIn("bob");
        reply(duel);
        // sponsor is neither contestant, so it may vote on and comment on this battle.
        Screens.signIn("sponsor");
        comments().createPostComment(duel.getId(), "Close one!").execute();
        BattleActivity opened = open(duel);
        RecyclerView rows = opened.findViewById(R.id.recycler_view);

        // A vote for Bob's video takes back the vote for Alice's.
        row(rows, 1).findViewById(R.id.txt_like_event).performClick();
        await(() -> battle(duel.getId()).getChildren().get(0).getNumberOfLikes() == 1);
        row(rows, 2).findViewById(R.id.txt_like_event).performClick();
        // The first vote is taken back only after the second is registered.
        await(() -> battle(duel.getId()).getChildren().get(1).getNumberOfLikes() == 1);
        assertEquals(0, battle(duel.getId()).getChildren().get(0).getNumberOfLikes());
        // The counter on screen also falls back to 0.
        assertEquals("0", ((TextView) row(rows, 1).findViewById(R.id.txt_like_event_counter)).getText().toString());
        // A like for a comment leaves the vote as it is.
        row(rows, 5).findViewById(R.id.txt_like_event).performClick();
        await(() -> lastComment(duel.getId()).getNumberOfLikes() == 1);
        // The reply's vote counter is still 1.
        assertEquals("1", ((TextView) row(rows, 2).findViewById(R.id.txt_like_event_counter)).getText().toString());

        row(rows, 2).findViewById(R.id.video_preview_image).performClick();
        Intent player = shadowOf(opened).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the reply's video URL, and the server counts a view.
        assertEquals(battle(duel.getId()).getChildren().get(1).getVideoFile(), player.getStringExtra("videoUrl"));
        await(() -> battle(duel.getId()).getChildren().get(1).getViewCount() == 1);

        // Row 3 holds the battle's share button.
        TextView shares = row(rows, 3).findViewById(R.id.txt_share_event);
        shareOnTwitter(opened, shares);
        assertEquals("1", shares.getText().toString());
        await(() -> battle(duel.getId()).getNumberOfShares() == 1);
    }

    @Test
    public void theCreatorDeletesTheirBattle() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Post duel = startBattle(Screens.context(), user("bob"));
        BattleActivity opened = open(duel);
        // The delete item appears only for the creator, once the battle has loaded.
        await(() -> inMenu(opened, R.id.delete_post));
        shadowOf(opened).clickMenuItem(R.id.delete_post);
        // The post is deleted only after the confirmation's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(opened::isFinishing);
        // The first page of all battles is empty.
        assertTrue(battles().battles(null, 0, 15).execute().body().data.isEmpty());
    }

    @Test
    public void theLeaderboardRanksByVotesAndOpensAUsersBattles() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Post duel = startBattle(Screens.context(), user("bob"));
        User bob = Screens.signIn("bob");
        reply(duel);
        Screens.signIn("sponsor");
        // A like from sponsor on bob's reply gives bob one point.
        battles().like(battle(duel.getId()).getChildren().get(1).getId()).execute();

        LeaderboardFragment board = Screens.showAsMenuEntry(new LeaderboardFragment(), "Leaderboard", "leaderboard");
        ListView list = board.getView().findViewById(R.id.list_view);
        await(() -> list.getChildCount() > 0);
        // Back from another screen, the rows it keeps show with no spinner.
        board.getActivity().getSupportFragmentManager().beginTransaction().detach(board).commitNow();
        board.getActivity().getSupportFragmentManager().beginTransaction().attach(board).commitNow();
        assertFalse(((SwipeRefreshLayout) board.getView().findViewById(R.id.refresh)).isRefreshing());
        // A pull to refresh while a later page loads (as if the server had one) shows the first
        // page again.
        ListView rows = board.getView().findViewById(R.id.list_view);
        int ranked = rows.getCount();
        // Page 1 with mLastPage false makes loadData ask for a later page.
        ReflectionHelpers.setField(board, "mPage", 1);
        ReflectionHelpers.setField(board, "mLastPage", false);
        board.loadData();
        board.onRefresh();
        // The rows are checked only when no call is in flight and rows are laid out.
        await(() -> ReflectionHelpers.getField(board, "mCall") == null && rows.getChildCount() > 0);
        assertEquals(ranked, rows.getCount());
        View top = rows.getChildAt(0);
        // The top row shows rank #1, bob's name and his 1 point.
        assertTrue(Screens.shows(top, "#1") && Screens.shows(top, "bob") && Screens.shows(top, "1 points"));
        rows.performItemClick(top, 0, 0);
        Intent battlesOfBob = shadowOf(board.getActivity()).getNextStartedActivity();
        assertEquals(BattlesActivity.class.getName(), battlesOfBob.getComponent().getClassName());
        // A row opens BattlesActivity with the ranked user's id as userId.
        assertEquals(bob.getId(), battlesOfBob.getLongExtra("userId", 0));
    }
}
