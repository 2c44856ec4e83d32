package london.secondscreen;

import static london.secondscreen.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import london.secondscreen.battle.BattleActivity;
import london.secondscreen.battle.BattlesActivity;
import london.secondscreen.battle.CreateBattleActivity;
import london.secondscreen.battle.IBattleApi;
import london.secondscreen.battle.SelectUserActivity;
import london.secondscreen.entities.User;
import london.secondscreen.services.IUsersApi;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleScreensTest {

    @Test
    public void anOpponentIsChosenThroughTheUsersSearch() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        CreateBattleActivity create = Robolectric.buildActivity(CreateBattleActivity.class).setup().get();
        create.findViewById(R.id.user_panel_2).performClick();
        Intent request = shadowOf(create).getNextStartedActivity();

        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, request).setup().get();
        Toolbar toolbar = select.findViewById(R.id.toolbar);
        await(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("bob", false);
        ListView users = select.findViewById(R.id.list_view);
        await(() -> users.getCount() == 1);
        users.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());

        shadowOf(create).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Bob Brown", ((TextView) create.findViewById(R.id.user_name_2)).getText().toString());
    }

    private static void startBattle(Context app, User opponent) throws Exception {
        RequestBody file = RequestBody.create(MediaType.parse("video/mp4"), new byte[16]);
        UILApplication.getRestAdapter(app).create(IBattleApi.class).create(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("title", "Guitar duel")
                .addFormDataPart("video_file", "video.mp4", file).addFormDataPart("thumbnail", "thumbnail.jpg", file)
                .addFormDataPart("user_id", Long.toString(opponent.getId())).build()).execute();
    }

    @Test
    public void aUsersBattleOpensAndTakesAComment() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        Context app = Screens.context();
        IUsersApi usersApi = UILApplication.getRestAdapter(app).create(IUsersApi.class);
        User bob = usersApi.profile("bob").execute().body();
        startBattle(app, bob);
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
        await(() -> !refresh.isRefreshing());
        RecyclerView rows = opened.findViewById(R.id.recycler_view);
        int before = rows.getAdapter().getItemCount();
        ((TextView) opened.findViewById(R.id.edt_create_comment)).setText("Great riff!");
        opened.findViewById(R.id.btn_create_comment).performClick();
        await(() -> rows.getAdapter().getItemCount() == before + 1);
    }
}
