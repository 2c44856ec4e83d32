/*
 * Robolectric tests of the app's navigation: the launch through SplashActivity, the signed-out
 * trending preview, MainActivity's drawer and its unread badge, links that open a post, settings
 * pages, and recovery from an expired auth token. The helpers chain: launch builds the screen the
 * splash routed to, started pulls a particular screen's intent out of the started-activity queue,
 * select fires a drawer item by id as a tap would, and shown flushes fragment transactions before
 * reading content_frame. Several tests switch accounts with Screens.signIn in the middle of a
 * scenario, so server state set up under one user is then observed as another.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static london.secondscreen.Screens.context;
import static london.secondscreen.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import london.secondscreen.battle.BattlesFragment;
import london.secondscreen.battle.LeaderboardFragment;
import london.secondscreen.entities.AppMenu;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.User;
import london.secondscreen.gcm.RegistrationIntentService;
import london.secondscreen.lineup.LineupFragment;
import london.secondscreen.posting.PostingService;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.red61.PerformancesActivity;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.IUsersApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launch, the start screen's preview, MainActivity behind its licence dialog (drawer entries,
 * unread badge, links to a post), settings, and the session that the signed-in screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        Screens.start();
    }

    /** The launcher (or a link, when data is given) opens SplashActivity; this builds the screen it opens. */
    private static ActivityController<? extends Activity> launch(Uri data) throws Exception {
        // With no data the intent looks like a launcher start (ACTION_MAIN); with data it is a
        // link (ACTION_VIEW). setClass still routes both to SplashActivity.
        Intent intent = new Intent(data == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW, data)
                .setClass(context(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash finishes once it has routed, which may come after its server requests, so the
        // test waits for it.
        await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Builds whichever class the splash started, so a caller's cast to MainActivity fails if
        // the splash chose another screen.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /** The next screen that activity started, skipping others (such as the permission request). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Each call pops the shadow's queue, so intents passed over are used up and a later call
        // will not see them. The loop ends when the queue returns null.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are skipped.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static Fragment shown(MainActivity main) {
        // Selecting an entry commits a transaction; running pending ones makes content_frame
        // reflect it before it is read.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static MenuItem entry(MainActivity main, String title) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Searches the drawer's top-level items by exact title; an unknown title fails the test
        // with that title as its message.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).getTitle().toString().equals(title)) {
                return nav.getMenu().getItem(i);
            }
        }
        throw new AssertionError(title);
    }

    private static void select(MainActivity main, MenuItem item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item.getItemId(), 0);
    }

    @Test
    public void signedInLaunchOpensTheMainScreenAtTheFirstEntry() throws Exception {
        Screens.signIn("alice");
        MainActivity main = (MainActivity) launch(null).get();
        // The splash kept the server's settings; its first newsfeed entry, before Discover, is left out of the menu.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("readOnly", true));
        assertEquals("Discover", entry(main, "Discover").getTitle().toString());
        assertTrue(shown(main) instanceof DiscoverFragment);
        assertEquals("Discover", main.getTitle().toString());
        // getNextStartedService pops in start order: registration first, then posting.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(PostingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void licenceRefusalShowsTheUnlicensedDialogThatEndsTheMainScreen() throws Exception {
        Screens.signIn("alice");
        MainActivity main = (MainActivity) launch(null).get();
        // The licence dialog is the most recently shown dialog once main is up.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context().getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(context().getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
        // The positive button ends main and opens the store page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(main::isFinishing);
        Intent market;
        // Skips started intents without data until the store intent, which carries a URI, is
        // reached.
        do {
            market = shadowOf(main).getNextStartedActivity();
        } while (market.getData() == null);
        assertEquals("http://market.android.com/details?id=london.secondscreen", market.getDataString());
    }

    @Test
    public void previewShowsTheTrendingFeedSignedOut() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_preview).performClick();
        NewsFeedActivity preview = Robolectric.buildActivity(NewsFeedActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals(context().getString(R.string.title_write_trending), preview.getTitle().toString());
        View list = preview.findViewById(R.id.recycler_view);
        await(() -> shows(list, "Welcome to the festival!"));
        // No auth token was stored, so the preview ran without signing in.
        assertNull(ManagePreferences.getAuthToken(context()));
    }

    @Test
    public void eachKindOfDrawerEntryOpensItsScreen() throws Exception {
        Screens.signIn("alice");
        String token = ManagePreferences.getAuthToken(context());
        MainActivity main = (MainActivity) launch(null).get();
        // Title and what it opens: a fragment in content_frame, a screen, or a web page.
        Object[][] menu = {
                {"Discover", DiscoverFragment.class}, {"News feed", NewsFeedFragment.class},
                {"Live streams", NewsFeedFragment.class}, {"Events", EventsFragment.class},
                {"Lineup", LineupFragment.class}, {"Gallery", GalleryFragment.class}, {"Votes", VotesFragment.class},
                {"Battles", BattlesFragment.class}, {"Leaderboard", LeaderboardFragment.class},
                {"Tickets", PerformancesActivity.class}, {"Info", CategoryFragment.class}, {"Site map", SitemapActivity.class},
                {"Contacts", ContactsFragment.class}, {"Notifications", NotificationsFragment.class},
                {"Website", "https://secondscreen.example"}, {"Shop", "https://secondscreen.example/shop?token=" + token},
                {"Settings", SettingsActivity.class}};
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The menu has one more item than the table, placed after the listed ones; it is not
        // walked here.
        assertEquals(menu.length + 1, nav.getMenu().size());
        for (int i = 0; i < menu.length; i++) {
            MenuItem item = nav.getMenu().getItem(i);
            assertEquals(menu[i][0], item.getTitle().toString());
            select(main, item);
            // URL entries start a view intent whose data is the page; Shop appends the signed-in
            // token.
            if (menu[i][1] instanceof String) {
                assertEquals(menu[i][1], shadowOf(main).getNextStartedActivity().getDataString());
            } else if (Fragment.class.isAssignableFrom((Class<?>) menu[i][1])) {
                assertEquals(menu[i][1], shown(main).getClass());
                assertEquals(menu[i][0], main.getTitle().toString());
            } else {
                // Any other class is an activity, found in the started queue or failed with an
                // AssertionError.
                started(main, (Class<?>) menu[i][1]);
            }
        }
        // Back to the entries that take arguments from the menu.
        assertTrue(main.getSupportFragmentManager().popBackStackImmediate("contacts://", 0));
        // The contacts entry's 3 items come from the menu data.
        assertEquals(3, shown(main).getArguments().getParcelableArrayList("items").size());
        assertTrue(main.getSupportFragmentManager().popBackStackImmediate("category://info", 0));
        assertEquals(2, shown(main).getArguments().getInt("columns"));
        assertEquals("info", shown(main).getArguments().getString("subType"));
        assertTrue(main.getSupportFragmentManager().popBackStackImmediate("livestreams://", 0));
        assertTrue(shown(main).getArguments().getBoolean("isLiveStreamsFlag"));
        assertEquals("Live streams", main.getTitle().toString());
        // The server's second newsfeed entry: the main feed (PostsTest reads and pages it).
        assertTrue(main.getSupportFragmentManager().popBackStackImmediate("newsfeed://", 0));
        assertFalse(shown(main).getArguments().getBoolean("isLiveStreamsFlag"));

        // A second category entry opens its own category.
        Gson gson = new Gson();
        // Gson parses the single-quoted, unquoted-key JSON into an AppMenu, the same type the
        // drawer entries use.
        main.handleMenuItemSelected(gson.fromJson("{title:'Food',content:'category://food'}", AppMenu.class));
        // The fragment's subType comes from the content's path, here food.
        assertEquals("food", shown(main).getArguments().getString("subType"));

        // Kinds that the server's menu leaves out; an unknown kind or class is coming soon.
        main.handleMenuItemSelected(gson.fromJson("{title:'Radio',content:'radio://'}", AppMenu.class));
        assertEquals(ComingSoonFragment.class, shown(main).getClass());
        // The android.fragment class cannot be used, so the entry falls back to coming soon but
        // still takes its title.
        main.handleMenuItemSelected(gson.fromJson("{title:'Quiz',content:'quiz://',android:{fragment:'london.secondscreen.QuizFragment'}}", AppMenu.class));
        assertEquals(ComingSoonFragment.class, shown(main).getClass());
        assertEquals("Quiz", main.getTitle().toString());
    }

    @Test
    public void unreadBadgeCountsNewNotificationsUntilTheListIsSeen() throws Exception {
        User bob = Screens.signIn("bob");
        ActivityController<? extends Activity> controller = launch(null);
        MainActivity main = (MainActivity) controller.get();
        // The Notifications entry's action view is the badge's TextView.
        TextView badge = (TextView) entry(main, "Notifications").getActionView();
        // The first count only sets where unread ones begin.
        await(() -> ManagePreferences.getTotalNotificationCount(context(), bob.getId(), -1) != -1);
        // That first total counts as already seen, so the badge stays hidden.
        assertNotEquals(View.VISIBLE, badge.getVisibility());
        // The list seen empty, then left for another entry.
        select(main, entry(main, "Notifications"));
        // The list must finish loading and show its empty view before another entry is chosen, so
        // it leaves the screen having seen nothing.
        await(() -> shown(main).getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        select(main, entry(main, "Events"));

        Screens.signIn("alice");
        // Following bob as alice creates one unread notification for bob.
        UILApplication.getRestAdapter(context()).create(IUsersApi.class).followUser(bob.getId()).execute();
        Screens.signIn("bob");
        // Pause and resume make main fetch the count again, now under bob's token.
        controller.pause().resume();
        // One notification beyond the baseline makes the badge read 1.
        await(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Back from the back stack, the list shows the new one and marks it read.
        select(main, entry(main, "Notifications"));
        // Selecting the entry again brings back the list; the new notification must show there.
        await(() -> shown(main) instanceof NotificationsFragment && shows(shown(main).getView(), "Alice Adams started following you"));
        // Showing it resets the new count to 0.
        await(() -> ManagePreferences.getNewNotificationCount(context(), bob.getId()) == 0);
        // An entry with no content, which opens nothing, is passed over.
        ReflectionHelpers.<List<AppMenu>>getField(main, "mMenuItems").add(new Gson().fromJson("{title:'Radio'}", AppMenu.class));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        await(() -> badge.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aLinkWithAPostIdOpensThatPost() throws Exception {
        Screens.signIn("alice");
        // The first trending post supplies an id that is known to exist.
        Post post = UILApplication.getRestAdapter(context()).create(IPostApi.class).discoverTrending(null, 0, 1).execute().body().data.get(0);
        // The link's postId query parameter is what decides which post opens.
        MainActivity main = (MainActivity) launch(Uri.parse("https://share.example/post?postId=" + post.getId())).get();
        // Main may have started other screens first; started skips them.
        ActivityController<PostDetailActivity> opened = Robolectric.buildActivity(PostDetailActivity.class, started(main, PostDetailActivity.class));
        // Left while the post loads, and come back to, it loads the post again.
        opened.create().start().stop().restart().start().resume();
        PostDetailActivity detail = opened.get();
        await(() -> detail.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        // The detail fragment receives the loaded post as a parcelable argument.
        Post shown = detail.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getParcelable("post");
        assertEquals(post.getId(), shown.getId());
        assertEquals(post.getText(), shown.getText());
    }

    @Test
    public void settingsOpenTheTermsPrivacyAndProfilePages() throws Exception {
        Screens.signIn("alice");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each pair is a button id and the string resource with the URL its WebActivity must load.
        int[][] pages = {{R.id.btn_terms_and_conditions, R.string.terms_and_conditions_url}, {R.id.btn_privacy_policy, R.string.privacy_policy_url}};
        for (int[] page : pages) {
            settings.findViewById(page[0]).performClick();
            WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            // The WebView shadow records the last URL the page loaded.
            assertEquals(context().getString(page[1]), shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        }
        settings.findViewById(R.id.btn_edit_profile).performClick();
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(context().getString(R.string.title_edit_profile), profile.getTitle().toString());
        // The username field is filled only after the profile arrives, hence the wait.
        await(() -> "alice".equals(((EditText) profile.findViewById(R.id.edt_username)).getText().toString()));
    }

    @Test
    public void anExpiredSessionSignsInAgainOrEndsAtTheStartScreen() throws Exception {
        Screens.signIn("alice");
        IUsersApi users = UILApplication.getRestAdapter(context()).create(IUsersApi.class);
        // With a kept password, a request sent with a rejected token still succeeds and the stored
        // token is replaced.
        ManagePreferences.setAuthToken(context(), "expired");
        assertEquals("bob", users.profile("bob").execute().body().getUserName());
        assertNotEquals("expired", ManagePreferences.getAuthToken(context()));

        // With no password kept (a Facebook account), the refusal ends the session.
        ManagePreferences.clearPassword(context());
        ManagePreferences.setAuthToken(context(), "expired");
        Activity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // CallbackHandler is bound to a BaseActivity, so it has a screen from which to start
        // StartActivity.
        users.profile("bob").enqueue(new CallbackHandler<User>(screen));
        await(() -> ManagePreferences.getAuthToken(context()) == null);
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that this flag is set, whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
