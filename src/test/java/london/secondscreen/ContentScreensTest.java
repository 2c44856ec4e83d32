/*
 * Robolectric tests that drive the app's content screens through their real activities, fragments
 * and services: event detail and song voting, the gallery, the lineup with favourites and
 * reminders, polls, and push notifications. Each test first calls Screens.start, and most then
 * sign in through Screens.signIn. A test then builds each next screen from the intent the previous
 * one started, taken with getNextStartedActivity or from a notification's PendingIntent. Because
 * loads finish asynchronously, checks wait through Screens.await rather than asserting at once.
 * Some steps reach private fields and support-library internals through ReflectionHelpers, so they
 * depend on those names staying as they are.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static london.secondscreen.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import java.io.IOException;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import london.secondscreen.alarm.AlarmService;
import london.secondscreen.entities.Artist;
import london.secondscreen.entities.Event;
import london.secondscreen.entities.Post;
import london.secondscreen.gcm.GcmIntentService;
import london.secondscreen.gcm.RegistrationIntentService;
import london.secondscreen.lineup.ArtistProfileActivity;
import london.secondscreen.lineup.LineupActivity;
import london.secondscreen.lineup.LineupModel;
import london.secondscreen.services.IEventsApi;
import london.secondscreen.services.ILineupApi;
import london.secondscreen.services.IPostApi;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Returns the like icon of the list's first row. It assumes row 0 is already bound, because
     * findViewHolderForAdapterPosition gives null for a row that is not laid out.
     */
    private static ImageView likeImage(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_like_event);
    }

    @Test
    public void anEventsSongGetsAVote() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Context app = Screens.context();
        // Asks the events API for page 0 with 10 items and a null first argument, then keeps the
        // first event that has songs. The get() throws if none of the ten has any.
        Event event = UILApplication.getRestAdapter(app).create(IEventsApi.class).events(null, 0, 10)
                .execute().body().data.stream().filter(e -> !e.getSongs().isEmpty()).findFirst().get();
        // Hands in the "title" and "event" extras, as another screen would when opening the
        // detail.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(app, EventDetailActivity.class).putExtra("title", event.getName()).putExtra("event", event))
                .setup().get();
        detail.findViewById(R.id.btn_voting).performClick();

        // The voting button only records an intent in the shadow, so the songs screen is built
        // from that intent.
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = songs.findViewById(R.id.recycler_view);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The icon's drawable is checked by the resource it was created from, so the wait ends
        // once the tapped song shows the active like icon.
        await(() -> likeImage(list) != null
                && shadowOf(likeImage(list).getDrawable()).getCreatedFromResId() == R.drawable.ic_like_active);
    }

    @Test
    public void anAlbumOpensFromTheGallery() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        // Without galleryId the screen lists the albums, as the menu's gallery:// fragment does.
        GalleryActivity albums = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.recycler_view);
        await(() -> albumList.findViewHolderForAdapterPosition(0) != null);
        // A tap while the list changes, before it is laid out again, opens nothing.
        View first = albumList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail);
        // Marks the adapter's data as changed, so the view taken above is clicked before the next
        // layout pass.
        albumList.getAdapter().notifyDataSetChanged();
        first.performClick();
        assertNull(shadowOf(albums).getNextStartedActivity());
        await(() -> albumList.findViewHolderForAdapterPosition(0) != null);
        albumList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();

        // The album screen is built from the intent of the second, laid-out tap. Its title comes
        // from the album's name.
        GalleryActivity album = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        assertEquals("Opening Night", album.getTitle().toString());
        RecyclerView photos = album.findViewById(R.id.recycler_view);
        await(() -> photos.getAdapter().getItemCount() == 3);
        // A pull to refresh while a later page loads (as if the server had one) shows the first
        // page again.
        GalleryFragment fragment = (GalleryFragment) album.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // With mLastPage forced to false, loadData starts a page request even though the album has
        // only one page. onRefresh then runs while that request is still open.
        ReflectionHelpers.setField(fragment, "mLastPage", false);
        fragment.loadData();
        fragment.onRefresh();
        // A null mCall means no request is still in flight. The count of 3, rather than 6, shows
        // the refresh replaced the list instead of appending to it.
        await(() -> ReflectionHelpers.getField(fragment, "mCall") == null);
        assertEquals(3, photos.getAdapter().getItemCount());
    }

    @Test
    public void aLineupReminderOpensTheLineup() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Context app = Screens.context();
        // A reminder of type "lineup" with id "1", in the same extras the alarm path uses.
        Intent reminder = new Intent(app, AlarmService.class)
                .putExtra(AlarmService.EXTRA_PARAM_MESSAGE, "The Night Owls start in 15 minutes")
                .putExtra(AlarmService.EXTRA_PARAM_SHAREABLE_TYPE, "lineup")
                .putExtra(AlarmService.EXTRA_PARAM_SHAREABLE_ID, "1");
        // handleIntent runs the service body at once, on this thread.
        Robolectric.buildIntentService(AlarmService.class, reminder).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 100. Its PendingIntent holds a stack of intents, and
        // the last one is the screen shown on top.
        Intent[] stack = shadowOf(shadowOf(notifications).getNotification(100).contentIntent).getSavedIntents();

        LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class, stack[stack.length - 1]).setup().get();
        ViewPager stages = lineup.findViewById(R.id.pager);
        // Two stage pages are expected once the lineup has loaded.
        await(() -> stages.getAdapter() != null && stages.getAdapter().getCount() == 2);
        await(() -> "Main Stage".contentEquals(((TextView) stages.findViewById(R.id.title)).getText()));
        // The All/Favourites tabs sit in the host's app bar under the toolbar.
        assertEquals(2, ((AppBarLayout) lineup.findViewById(R.id.app_bar)).getChildCount());
    }

    @Test
    public void anEventOpensWithItsFeedsIsTrackedAndLinksItsTickets() throws Exception {
        Screens.start();
        // signIn returns the user, and its id is what the events API takes to list that user's
        // tracked events.
        long alice = Screens.signIn("alice").getId();
        IEventsApi api = UILApplication.getRestAdapter(Screens.context()).create(IEventsApi.class);
        EventsFragment events = Screens.showAsMenuEntry(new EventsFragment(), "Events", "events");
        // A pull to refresh while the first page loads asks for it again, with no error.
        events.onRefresh();
        RecyclerView list = events.getView().findViewById(R.id.recycler_view);
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        Screens.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
                shadowOf(events.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals("Opening Night", detail.getTitle().toString());
        // Scrolled back before the collapse's fade-out has ended, the header fades in again.
        AppBarLayout bar = detail.findViewById(R.id.app_bar);
        // The header fade is driven by firing the app bar's offset updates directly. The first is
        // fully collapsed (-range), the second is halfway back (-range / 2). Advancing the main
        // looper by one second lets any running fade finish before the alpha is read.
        int range = bar.getTotalScrollRange();
        ReflectionHelpers.callInstanceMethod(bar, "dispatchOffsetUpdates", ClassParameter.from(int.class, -range));
        ReflectionHelpers.callInstanceMethod(bar, "dispatchOffsetUpdates", ClassParameter.from(int.class, -range / 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, detail.findViewById(R.id.header_container).getAlpha(), 0f);
        await(() -> shows(detail.findViewById(R.id.content_frame), "Front row at the Opening Night"));
        detail.findViewById(R.id.tbt_trending).performClick();
        // The trending toggle swaps in a fragment whose arguments carry isTrendingFlag. The wait
        // needs both that flag and the post shown, so it cannot pass on the old fragment.
        await(() -> detail.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getBoolean("isTrendingFlag")
                && shows(detail.findViewById(R.id.content_frame), "Front row at the Opening Night"));

        Button track = detail.findViewById(R.id.btn_track);
        track.performClick();
        await(() -> "Untrack".contentEquals(track.getText()));
        // Tracking shows on the server: the user's list holds the event after the first tap and is
        // empty after the second.
        assertEquals("Opening Night", api.events(alice, 0, 10).execute().body().data.get(0).getName());
        track.performClick();
        await(() -> "Track".contentEquals(track.getText()));
        assertTrue(api.events(alice, 0, 10).execute().body().data.isEmpty());

        shadowOf(detail).clickMenuItem(R.id.tickets);
        // The tickets menu item starts a view intent for the event's ticket URL.
        assertEquals("https://secondscreen.example/tickets/opening-night", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /**
     * Reads the fill level of a row's vote bar from the layer with id clip. Drawable levels run
     * from 0 to 10000, so 10000 is a full bar and 5000 is half.
     */
    private static int voteLevel(RecyclerView list, int position) {
        LayerDrawable bar = (LayerDrawable) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.img_like_vote).getBackground();
        return bar.findDrawableByLayerId(R.id.clip).getLevel();
    }

    @Test
    public void pollVotesFillTheBarsOfTheirOwnPoll() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        VotesFragment votes = Screens.showAsMenuEntry(new VotesFragment(), "Votes", "votes");
        // A pull to refresh while the first page loads asks for it again, with no error.
        votes.onRefresh();
        RecyclerView list = votes.getView().findViewById(R.id.recycler_view);
        // Each poll's header, then its options.
        await(() -> list.getAdapter().getItemCount() == 7 && list.findViewHolderForAdapterPosition(1) != null);
        Screens.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // One vote of one makes the voted bar full (10000), and the unvoted option stays at 0.
        await(() -> voteLevel(list, 1) == 10000);
        assertEquals(0, voteLevel(list, 2));
        // A vote for another option redraws the first one's bar too: half the total each.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Two votes, one per option: each bar shows 1 of 2, which is 5000.
        await(() -> voteLevel(list, 2) == 5000);
        assertEquals(5000, voteLevel(list, 1));
        // Scrolling binds rows 4 and 5 of the second poll, which may not be laid out yet.
        list.scrollToPosition(5);
        await(() -> list.findViewHolderForAdapterPosition(5) != null);
        assertTrue(shows(list.findViewHolderForAdapterPosition(4).itemView, "Which stage next year?"));
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        // One vote in each poll: each bar is its own poll's whole total.
        await(() -> voteLevel(list, 5) == 10000);
    }

    /**
     * Finds a stage's list by its page title, not by its index, because the pager's child order
     * need not follow page order. Throws an AssertionError naming the stage if no child shows it.
     */
    private static RecyclerView stage(ViewPager stages, String name) {
        for (int i = 0; i < stages.getChildCount(); i++) {
            if (name.contentEquals(((TextView) stages.getChildAt(i).findViewById(R.id.title)).getText())) {
                return stages.getChildAt(i).findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Returns the artist name view of a bound row.
     */
    private static TextView name(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name);
    }

    @Test
    public void favouritesGetRemindersAndMakeTheSharedLineup() throws Exception {
        // Set times are the festival's wall-clock, which the device in London keeps.
        TimeZone zone = TimeZone.getDefault();
        // The old default zone is kept so the finally block can restore it, and the other tests
        // don't run in London time.
        TimeZone london = TimeZone.getTimeZone("Europe/London");
        TimeZone.setDefault(london);
        try {
            Screens.start();
            Screens.signIn("alice");
            Context app = Screens.context();
            LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class).setup().get();
            ViewPager stages = lineup.findViewById(R.id.pager);
            Toolbar toolbar = lineup.findViewById(R.id.toolbar);
            await(() -> toolbar.getMenu().findItem(R.id.menu_line_up) != null);
            ((Spinner) toolbar.getMenu().findItem(R.id.menu_line_up).getActionView()).setSelection(1);
            await(() -> stages.getChildCount() == 2 && stage(stages, "Main Stage").findViewHolderForAdapterPosition(0) != null
                    && "Velvet Engines".contentEquals(name(stage(stages, "Main Stage"), 0).getText()));
            stage(stages, "Main Stage").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favor_button).performClick();
            await(() -> stage(stages, "Riverside Tent").findViewHolderForAdapterPosition(0) != null);
            stage(stages, "Riverside Tent").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favor_button).performClick();

            // Each favourite keeps its own reminder, 15 minutes before its set.
            List<Artist> artists = UILApplication.getRestAdapter(app).create(ILineupApi.class).artists("ASC").execute().body();
            Artist velvet = artists.stream().filter(a -> a.getName().equals("Velvet Engines")).findFirst().get();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            assertEquals(2, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
            // The trigger time converts the start time to a real instant by subtracting London's
            // offset at that moment, then takes off 15 minutes. For a start stored as 18:00 UTC on
            // a day London is one hour ahead, that gives 18:00 − 60 − 15 min = 16:45 UTC, which is
            // 17:45 in London.
            assertEquals(velvet.getStartTime() - london.getOffset(velvet.getStartTime()) - 15 * 60_000L, first.getTriggerAtMs());
            // Firing delivers the alarm's broadcast. Idling the main looper lets the receiver run,
            // and runAlarmService then runs the service that the receiver started.
            alarms.fireAlarm(first);
            shadowOf(Looper.getMainLooper()).idle();
            runAlarmService();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The reminder notification is posted under the artist's id cast to int.
            assertEquals("Velvet Engines starts in 15 minutes on Main Stage", shadowOf(notifications)
                    .getNotification((int) velvet.getId()).extras.getString(Notification.EXTRA_TEXT));

            ((TabLayout) ((AppBarLayout) lineup.findViewById(R.id.app_bar)).getChildAt(1)).getTabAt(1).select();
            // The favourites view has a single page. The share item appears in the toolbar once it
            // is up.
            await(() -> stages.getChildCount() == 1 && toolbar.getMenu().findItem(R.id.menu_share) != null);
            RecyclerView favourites = stages.getChildAt(0).findViewById(R.id.recycler_view);
            await(() -> favourites.findViewHolderForAdapterPosition(2) != null);
            // Row 0 is the day's header and row 1 is Velvet Engines, so Paper Kites Club sits at
            // row 2.
            assertEquals("Paper Kites Club", name(favourites, 2).getText().toString());
            // What the share button hands the chosen app: the provider keeps it in its chooser model.
            Object chooser = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                    ClassParameter.from(Context.class, lineup), ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
            String shared = ReflectionHelpers.<Intent>callInstanceMethod(chooser, "getIntent").getStringExtra(Intent.EXTRA_TEXT);
            // Formats the day in UTC with the UK "d MMM" pattern, so the date matches the one the
            // shared text is expected to carry.
            SimpleDateFormat day = new SimpleDateFormat("d MMM", Locale.UK);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = day.format(velvet.getDayDate());
            assertEquals("My Line up:\nVelvet Engines / Main Stage / " + date + " 18:00 - 20:00\nPaper Kites Club / Riverside Tent / "
                    + date + " 21:00 - 23:00", shared);

            // Velvet Engines' reminder has fired; unfavoured here, Paper Kites Club loses its own.
            favourites.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.favor_button).performClick();
            await(() -> favourites.getAdapter().getItemCount() == 2);
            // Both alarms are gone. Velvet Engines' alarm left the list when it was fired, and
            // Paper Kites Club's alarm was cancelled by the unfavour.
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            // The day's last favourite unfavoured, its day goes too and the list is empty.
            favourites.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favor_button).performClick();
            // With both favourites removed, the header at row 0 goes too, leaving zero rows.
            await(() -> favourites.getAdapter().getItemCount() == 0);
            assertEquals(View.VISIBLE, stages.getChildAt(0).findViewById(R.id.empty_view).getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anArtistsProfileLinksOutFromTheFreshOrTheCachedLineup() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Context app = Screens.context();
        LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class).setup().get();
        ViewPager stages = lineup.findViewById(R.id.pager);
        await(() -> stages.getAdapter() != null && stages.getChildCount() == 2
                && stage(stages, "Main Stage").findViewHolderForAdapterPosition(0) != null);
        stage(stages, "Main Stage").findViewHolderForAdapterPosition(0).itemView.performClick();

        ArtistProfileActivity profile = Robolectric.buildActivity(ArtistProfileActivity.class,
                shadowOf(lineup).getNextStartedActivity()).setup().get();
        // The profile shows the artist's text on the Main Stage. Only links the artist has are
        // shown: Twitter is hidden and Spotify is visible.
        assertTrue(shows(profile.findViewById(R.id.name).getRootView(), "The Night Owls play the Main Stage."));
        assertFalse(profile.findViewById(R.id.twitter).isShown());
        assertTrue(profile.findViewById(R.id.spotify).isShown());
        profile.findViewById(R.id.spotify).performClick();
        Artist owls = profile.getIntent().getParcelableExtra("artist");
        // The Spotify button opens a URL built from the artist's id, taken from the parcelable
        // passed in the intent.
        assertEquals("https://spotify.example/" + owls.getId(), shadowOf(profile).getNextStartedActivity().getDataString());
        // Offline, the lineup comes from the cache, links and all, and its day spinner with it.
        assertEquals(owls.getSpotifyURL(), LineupModel.load(app).stream().filter(a -> a.getId() == owls.getId())
                .findFirst().get().getSpotifyURL());
        Retrofit retrofit = UILApplication.getRestAdapter(app);
        // An interceptor that always throws IOException makes every request through this client
        // fail, as offline. It replaces the private mRestAdapter, so the screens built below use
        // it.
        OkHttpClient offline = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build();
        ReflectionHelpers.setField(UILApplication.getApplication(app), "mRestAdapter", retrofit.newBuilder().client(offline).build());
        List<Runnable> cacheLoads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so both lineups' cache loads stay pending
        // until they are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(cacheLoads::add);
        LineupActivity cached = Robolectric.buildActivity(LineupActivity.class).setup().get();
        Toolbar toolbar = cached.findViewById(R.id.toolbar);
        // The favourites tab chosen while the cache still loads shows none yet.
        LineupActivity loading = Robolectric.buildActivity(LineupActivity.class).setup().get();
        ((TabLayout) ((AppBarLayout) loading.findViewById(R.id.app_bar)).getChildAt(1)).getTabAt(1).select();
        ViewPager favourites = loading.findViewById(R.id.pager);
        // The favourites page shows its empty view while nothing has loaded.
        await(() -> favourites.getChildCount() == 1);
        assertEquals(View.VISIBLE, favourites.getChildAt(0).findViewById(R.id.empty_view).getVisibility());
        // Runs a copy of the collected tasks, so any task queued while they run doesn't change the
        // list being walked.
        new ArrayList<>(cacheLoads).forEach(Runnable::run);
        // The day spinner appears in the first offline lineup only once its cache load has run.
        await(() -> toolbar.getMenu().findItem(R.id.menu_line_up) != null);
    }

    @Test
    public void thePushTokenReachesTheServerOnceSignedIn() throws Exception {
        Screens.start();
        Context app = Screens.context();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // As MainActivity starts it.
        Intent register = new Intent(app, RegistrationIntentService.class).putExtra("token", FirebaseInstanceId.getInstance().getToken());
        // Signed out, the server refuses it, and the next start tries again.
        Robolectric.buildIntentService(RegistrationIntentService.class, register).create().handleIntent();
        // SENT_TOKEN_TO_SERVER stays false after the refusal, and that is what lets a later start
        // send the token again.
        assertFalse(preferences.getBoolean(RegistrationIntentService.SENT_TOKEN_TO_SERVER, false));
        Screens.signIn("alice");
        Robolectric.buildIntentService(RegistrationIntentService.class, register).create().handleIntent();
        assertTrue(preferences.getBoolean(RegistrationIntentService.SENT_TOKEN_TO_SERVER, false));
    }

    /** Runs the AlarmService that a receiver started, as Android would. */
    private static void runAlarmService() {
        // Robolectric only records services as started, and each getNextStartedService call takes
        // one entry off the record. So entries are discarded until the AlarmService one comes up,
        // and then it is run by hand.
        Intent started;
        do {
            started = shadowOf(UILApplication.getApplication(Screens.context())).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(AlarmService.class.getName()));
        Robolectric.buildIntentService(AlarmService.class, started).create().handleIntent();
    }

    /** The screen the push's notification opens, its data handed in as FCM does. */
    private static Intent push(String... data) {
        Context app = Screens.context();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The arguments are key and value pairs taken two at a time, so an odd count throws. For
        // example ("message", "hi") sets the extra message to "hi".
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // startCommand hands the message to the messaging service, which starts AlarmService.
        // runAlarmService then posts the notification.
        Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
        runAlarmService();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        // Returns the top intent of the notification's stack, with the notification's text added
        // so callers can check it next to the target.
        return stack[stack.length - 1].putExtra(Notification.EXTRA_TEXT, shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aPushOpensItsPostOrItsSendersProfile() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Context app = Screens.context();
        AtomicInteger refreshes = new AtomicInteger();
        // Counts local "refresh_news_feeds" broadcasts, so the test can check that a post push
        // asks the feeds to refresh exactly once.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.incrementAndGet();
            }
        }, new IntentFilter("refresh_news_feeds"));
        // Finds the post starting with "Welcome" in the first 10 items, for use as the push's
        // shareable id.
        Post welcome = UILApplication.getRestAdapter(app).create(IPostApi.class).discoverEverything(0, 10).execute().body()
                .data.stream().filter(p -> p.getText().startsWith("Welcome")).findFirst().get();

        Intent post = push("message", "Bob Brown commented on your post", "shareableType", "post",
                "shareableId", Long.toString(welcome.getId()), "userName", "bob");
        assertEquals("Bob Brown commented on your post", post.getStringExtra(Notification.EXTRA_TEXT));
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, post).setup().get();
        // The detail's fragment must carry, in its "post" argument, the post whose id came in the
        // push.
        await(() -> detail.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null && welcome.getId()
                == ((Post) detail.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getParcelable("post")).getId());
        await(() -> refreshes.get() == 1);

        // Localised text: a string resource filled with the message's parameters.
        Intent profile = push("loc_message", "live_event", "loc_params", "[\"Bob Brown\",\"Live from the soundcheck\"]",
                "userName", "bob");
        assertEquals("Bob Brown: Live from the soundcheck", profile.getStringExtra(Notification.EXTRA_TEXT));
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob", profile.getStringExtra("userName"));
        // Without its parameters, a localised message gives way to the plain one.
        Intent plain = push("loc_message", "live_event", "message", "Bob Brown is live", "userName", "bob");
        assertEquals("Bob Brown is live", plain.getStringExtra(Notification.EXTRA_TEXT));

        // Notifications shown together each open their own post or profile.
        for (int id = 1; id <= 4; id++) {
            Intent notify = new Intent(app, AlarmService.class).putExtra(AlarmService.EXTRA_PARAM_ID, id)
                    .putExtra(AlarmService.EXTRA_PARAM_MESSAGE, "News " + id);
            if (id <= 2) {
                notify.putExtra(AlarmService.EXTRA_PARAM_SHAREABLE_TYPE, "post").putExtra(AlarmService.EXTRA_PARAM_SHAREABLE_ID, Integer.toString(id));
            } else {
                notify.putExtra(AlarmService.EXTRA_PARAM_USER_NAME, id == 3 ? "alice" : "bob");
            }
            Robolectric.buildIntentService(AlarmService.class, notify).create().handleIntent();
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] first = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntents();
        // Notification 1 opens post 1, read as the long extra postId, and notification 3 opens
        // alice's profile. So one notification does not overwrite another's target.
        assertEquals(1, first[first.length - 1].getLongExtra("postId", 0));
        Intent[] third = shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntents();
        assertEquals("alice", third[third.length - 1].getStringExtra("userName"));
    }
}
