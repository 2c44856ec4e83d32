/*
 * Robolectric tests that build the app's real activities and fragments and check what a user would
 * see once data comes back from the REST adapter that UILApplication supplies. Each test signs in
 * through Screens and then follows one path: composing a post and finding it in a new feed,
 * switching Discover to trending, or setting up a follow and a like so that notifications can be
 * listed, counted as read and tapped. The gallery test taps through to the photo viewer. Results
 * arrive asynchronously, so assertions wait on view conditions through Screens.await, and setUp
 * calls Screens.start before each test.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static london.secondscreen.Screens.context;
import static london.secondscreen.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import london.secondscreen.entities.Post;
import london.secondscreen.entities.User;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.ILikesApi;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.IUsersApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Posting, MainActivity's discover and notifications entries, and the photo viewer, against the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Before
    public void setUp() {
        Screens.start();
    }

    /**
     * Every list screen tested here keeps its items in a RecyclerView with this id; the cast fails
     * if the id resolves to another view type.
     */
    private static RecyclerView list(View view) {
        return (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    @Test
    public void composedTextPostShowsInTheFeed() throws Exception {
        Screens.signIn("alice");
        Intent intent = new Intent(context(), CreatePostActivity.class).putExtra("title", context().getString(R.string.title_write_post));
        CreatePostActivity compose = Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
        EditText text = compose.findViewById(R.id.edit_text);
        // The first done click has empty text, so it must set the write_something error on the
        // field and leave the screen open.
        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertEquals(context().getString(R.string.write_something), text.getError().toString());
        assertFalse(compose.isFinishing());
        text.setText("Soundcheck done");
        shadowOf(compose).clickMenuItem(R.id.action_done);
        // Once there is text, the same done action sends the post and finishes the compose screen.
        assertTrue(compose.isFinishing());

        // A freshly built feed loads from the server, so the text appears only if the done click
        // really created the post.
        NewsFeedActivity feed = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        await(() -> shows(list(feed.getWindow().getDecorView()), "Soundcheck done"));
    }

    @Test
    public void discoverShowsEverythingOrTrendingFirst() throws Exception {
        Screens.signIn("alice");
        View view = Screens.showAsMenuEntry(new DiscoverFragment(), "Discover", "discover").getView();
        // Bob's post: alice follows nobody, so only the everything feed shows it.
        await(() -> shows(list(view), "Front row at the Opening Night"));
        // The trending toggle reloads the list. The check on child 0 requires the welcome post to
        // come first, not merely to be present, and the child-count guard keeps getChildAt from
        // returning null while the list is still empty.
        view.findViewById(R.id.tbt_trending).performClick();
        await(() -> list(view).getChildCount() > 0 && shows(list(view).getChildAt(0), "Welcome to the festival!"));
    }

    @Test
    public void notificationsListWhatHappenedMarkItReadAndOpenWhatItIsAbout() throws Exception {
        Screens.signIn("alice");
        IUsersApi users = UILApplication.getRestAdapter(context()).create(IUsersApi.class);
        // As alice, following bob gives bob a follow notification.
        users.followUser(users.profile("bob").execute().body().getId()).execute();
        // Looks through the first 15 posts of the everything feed for the one starting "Who is
        // going"; get throws if it is not among them.
        Post post = UILApplication.getRestAdapter(context()).create(IPostApi.class).discoverEverything(0, 15).execute().body()
                .data.stream().filter(p -> p.getText().startsWith("Who is going")).findFirst().get();
        // The like is the second event; the post is bob's, since bob's list later shows exactly
        // two rows and the like opens this post.
        UILApplication.getRestAdapter(context()).create(ILikesApi.class).like(post.getId()).execute();
        // signIn returns the user, whose id keys the per-user counts in ManagePreferences.
        User bob = Screens.signIn("bob");
        NotificationsFragment notifications = Screens.showAsMenuEntry(new NotificationsFragment(), "Notifications", "notifications");
        RecyclerView list = list(notifications.getView());
        // Waiting for the holder at position 1 makes sure both rows are bound before counts are
        // read and rows are clicked.
        await(() -> shows(list, "Alice Adams started following you") && list.findViewHolderForAdapterPosition(1) != null);
        // Total stored as 2 for bob; the -1 default would come back if no count had been stored.
        assertEquals(2, ManagePreferences.getTotalNotificationCount(context(), bob.getId(), -1));
        // A new count of 0 shows that displaying the list marked both notifications as read.
        assertEquals(0, ManagePreferences.getNewNotificationCount(context(), bob.getId()));
        // A pull to refresh while a later page loads (as if the server had one) shows the first
        // page again.
        ReflectionHelpers.setField(notifications, "mLastPage", false);
        // With mLastPage forced false, loadData starts a next-page request held in mCall.
        // onRefresh must then drop that request and load page one, so the list ends with 2 rows,
        // neither duplicated nor emptied.
        ReflectionHelpers.callInstanceMethod(notifications, "loadData");
        notifications.onRefresh();
        // mCall returns to null once no request is outstanding.
        await(() -> ReflectionHelpers.getField(notifications, "mCall") == null);
        assertEquals(2, list.getAdapter().getItemCount());

        // Newest first: the like opens the post, the follow the follower's profile.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(notifications.getActivity()).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The default of 0 makes a missing postId extra fail the comparison.
        assertEquals(post.getId(), opened.getLongExtra("postId", 0));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        opened = shadowOf(notifications.getActivity()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("alice", opened.getStringExtra("userName"));
    }

    /** Opens the gallery at position of the gallery screen activity leads to. */
    private static Intent tap(GalleryActivity activity, int position) {
        // GalleryActivity hosts its GalleryFragment in content_frame.
        GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The wait continues until the adapter holds more than position items, so onClick has an
        // item at that index.
        await(() -> list(gallery.getView()).getAdapter().getItemCount() > position);
        // onClick gets a new ImageView as its view argument; only the position decides what opens.
        gallery.onClick(new ImageView(activity), position);
        // Returns the intent the tap started, or null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void photoViewerOpensAtTheTappedPhoto() throws Exception {
        Screens.signIn("alice");
        GalleryActivity galleries = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Tapping gallery 0 on the first screen yields the intent for a second GalleryActivity
        // showing that gallery's photos.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, tap(galleries, 0)).setup().get();
        // Tapping photo 1 there opens the viewer.
        Activity viewer = Robolectric.buildActivity(PhotoViewActivity.class, tap(gallery, 1)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The pager starts on the tapped index, 1.
        assertEquals(1, pager.getCurrentItem());
        // The wait ends only when every pager child has loaded its image and there are exactly 3
        // children. That is the tapped page plus one on each side under ViewPager's default
        // offscreen limit of 1, so page 0 as well as page 2 must be built.
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (!((SubsamplingScaleImageView) pager.getChildAt(i)).hasImage()) {
                    return false;
                }
            }
            return pager.getChildCount() == 3;
        });
    }
}
