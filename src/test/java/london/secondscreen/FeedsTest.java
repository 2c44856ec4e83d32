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

import london.secondscreen.entities.User;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.IUsersApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private static RecyclerView list(View view) {
        return (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    @Test
    public void composedTextPostShowsInTheFeed() throws Exception {
        Screens.signIn("alice");
        Intent intent = new Intent(context(), CreatePostActivity.class).putExtra("title", context().getString(R.string.title_write_post));
        CreatePostActivity compose = Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
        EditText text = compose.findViewById(R.id.edit_text);
        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertEquals(context().getString(R.string.write_something), text.getError().toString());
        assertFalse(compose.isFinishing());
        text.setText("Soundcheck done");
        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertTrue(compose.isFinishing());

        NewsFeedActivity feed = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        await(() -> shows(list(feed.getWindow().getDecorView()), "Soundcheck done"));
    }

    @Test
    public void discoverShowsEverythingOrTrendingFirst() throws Exception {
        Screens.signIn("alice");
        View view = Screens.showAsMenuEntry(new DiscoverFragment(), "Discover", "discover").getView();
        // Bob's post: alice follows nobody, so only the everything feed shows it.
        await(() -> shows(list(view), "Front row at the Opening Night"));
        view.findViewById(R.id.tbt_trending).performClick();
        await(() -> list(view).getChildCount() > 0 && shows(list(view).getChildAt(0), "Welcome to the festival!"));
    }

    @Test
    public void notificationsListWhatHappenedAndMarkItRead() throws Exception {
        Screens.signIn("alice");
        IUsersApi users = UILApplication.getRestAdapter(context()).create(IUsersApi.class);
        users.followUser(users.profile("bob").execute().body().getId()).execute();
        User bob = Screens.signIn("bob");
        View view = Screens.showAsMenuEntry(new NotificationsFragment(), "Notifications", "notifications").getView();
        await(() -> shows(list(view), "Alice Adams started following you"));
        assertEquals(1, ManagePreferences.getTotalNotificationCount(context(), bob.getId(), -1));
        assertEquals(0, ManagePreferences.getNewNotificationCount(context(), bob.getId()));
    }

    /** Opens the gallery at position of the gallery screen activity leads to. */
    private static Intent tap(GalleryActivity activity, int position) {
        GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> list(gallery.getView()).getAdapter().getItemCount() > position);
        gallery.onClick(new ImageView(activity), position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void photoViewerOpensAtTheTappedPhoto() throws Exception {
        Screens.signIn("alice");
        GalleryActivity galleries = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, tap(galleries, 0)).setup().get();
        Activity viewer = Robolectric.buildActivity(PhotoViewActivity.class, tap(gallery, 1)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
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
