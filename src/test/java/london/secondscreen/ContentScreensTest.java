package london.secondscreen;

import static london.secondscreen.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import london.secondscreen.alarm.AlarmService;
import london.secondscreen.entities.Event;
import london.secondscreen.lineup.LineupActivity;
import london.secondscreen.services.IEventsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    private static ImageView likeImage(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_like_event);
    }

    @Test
    public void anEventsSongGetsAVote() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Context app = Screens.context();
        Event event = UILApplication.getRestAdapter(app).create(IEventsApi.class).events(null, 0, 10)
                .execute().body().data.stream().filter(e -> !e.getSongs().isEmpty()).findFirst().get();
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(app, EventDetailActivity.class).putExtra("title", event.getName()).putExtra("event", event))
                .setup().get();
        detail.findViewById(R.id.btn_voting).performClick();

        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = songs.findViewById(R.id.recycler_view);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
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
        albumList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();

        GalleryActivity album = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        assertEquals("Opening Night", album.getTitle().toString());
        RecyclerView photos = album.findViewById(R.id.recycler_view);
        await(() -> photos.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aLineupReminderOpensTheLineup() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Context app = Screens.context();
        Intent reminder = new Intent(app, AlarmService.class)
                .putExtra(AlarmService.EXTRA_PARAM_MESSAGE, "The Night Owls start in 15 minutes")
                .putExtra(AlarmService.EXTRA_PARAM_SHAREABLE_TYPE, "lineup")
                .putExtra(AlarmService.EXTRA_PARAM_SHAREABLE_ID, "1");
        Robolectric.buildIntentService(AlarmService.class, reminder).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] stack = shadowOf(shadowOf(notifications).getNotification(100).contentIntent).getSavedIntents();

        LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class, stack[stack.length - 1]).setup().get();
        ViewPager stages = lineup.findViewById(R.id.pager);
        await(() -> stages.getAdapter() != null && stages.getAdapter().getCount() == 2);
        await(() -> "Main Stage".contentEquals(((TextView) stages.findViewById(R.id.title)).getText()));
        // The All/Favourites tabs sit in the host's app bar under the toolbar.
        assertEquals(2, ((AppBarLayout) lineup.findViewById(R.id.app_bar)).getChildCount());
    }
}
