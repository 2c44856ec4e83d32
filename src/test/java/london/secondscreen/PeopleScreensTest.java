/*
 * Exercises user search, profiles and profile editing under Robolectric against the stub server,
 * with native graphics so that bitmaps carry real pixels and sizes. The helpers open each screen
 * the way the app does: search types into the toolbar's search view, profile waits for the header
 * to show, list follows a count button into a users list, and report and ok answer the menu's
 * dialogs. crop plays both the crop library's screen and the gallery that screen asks for, then
 * passes the result back to the host. download then reads the server's copy, so a test can check
 * the size that was uploaded. Each step reads the started intent through a shadow and builds the
 * next activity from it.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import london.secondscreen.dialogs.ShowPictureDialog;
import london.secondscreen.entities.User;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.IUsersApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Users search, a user's profile and editing one's own, against the stub server. Native graphics,
 * so that the crop stand-in's picture is a real one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleScreensTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        // Granted earlier, so the crop screen opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The search menu entry, as MainActivity starts it. */
    private static ListView search(String query) {
        // Built with the same title extra that the search menu entry gives.
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class, new Intent(Screens.context(), UsersActivity.class)
                .putExtra("title", Screens.context().getString(R.string.title_search_users))).setup().get();
        Toolbar toolbar = users.findViewById(R.id.toolbar);
        // The toolbar's menu is filled after setup, so the search item is awaited before its
        // action view is used.
        await(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        return users.findViewById(R.id.list_view);
    }

    private static UserProfileActivity profile(String userName) {
        // As UsersFragment, the feed and the post detail open it.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, new Intent(Screens.context(),
                UserProfileActivity.class).putExtra("title", "@" + userName).putExtra("userName", userName)).setup().get();
        // The header container turns visible once the profile has loaded, which is taken as the
        // screen being ready.
        await(() -> profile.findViewById(R.id.header_container).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static void list(UserProfileActivity profile, int button, int count) {
        profile.findViewById(button).performClick();
        // The button's click starts a UsersActivity; building it from that intent shows the list
        // the button asked for.
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // getCount is the adapter's row count, not the number of visible children.
        await(() -> ((ListView) users.findViewById(R.id.list_view)).getCount() == count);
    }

    private static void report(UserProfileActivity profile, int choice) {
        shadowOf(profile).clickMenuItem(R.id.report_user);
        // choice is the index in the report dialog's list; the profile test uses 0 to report with
        // a reason and 1 to block.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    private static void ok() {
        // Only the latest dialog is pressed, so a caller must have just opened the one it means.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The crop screen the host asked for: a picture is picked from the gallery and cropped. */
    private static void crop(Activity host) throws Exception {
        // The host's request is read first, because answering it below needs that exact intent.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        File picture = File.createTempFile("picture", ".png");
        // An 800 x 400 red picture. Its shape differs from both sizes the tests expect back, 600 x
        // 600 and 1920 x 1280, so those sizes show that the app cropped and scaled it.
        Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop screen's own pick request is answered with the file's URI, as a gallery would
        // answer it.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The crop screen's result code and intent go back to the host under the host's original
        // request, which completes the round trip.
        shadowOf(host).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The server's copy of an uploaded picture. */
    private static Bitmap download(String url) throws Exception {
        // Opens the URL directly, outside the app's client, so what comes back is what the server
        // stored.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** A tap on a picker field, which takes no typing; the list shows once the tap is confirmed. */
    private static AlertDialog pick(Activity activity, int field) {
        View view = activity.findViewById(field);
        // Both events share the same down time, and the up event comes 50 ms later at the same
        // point, so the view reads them as a tap.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling the main looper for a second lets the tap's delayed handling run and the list
        // dialog open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void searchListsTheUserWhoseRowOpensTheProfile() {
        ListView list = search("bob");
        // Only one user matches "bob".
        await(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, opened).setup().get();
        assertEquals("@bob", profile.getTitle().toString());
        await(() -> Screens.shows(profile.findViewById(R.id.header_container), "Bob Brown"));
    }

    @Test
    public void aProfileIsFollowedUnfollowedReportedBlockedAndUnblocked() {
        UserProfileActivity profile = profile("bob");
        // The server's properties of the user, then the gender, above the location.
        assertEquals("Actor | Drama | Male\nUnited Kingdom", ((TextView) profile.findViewById(R.id.txt_user_city)).getText().toString());
        profile.findViewById(R.id.img_user_photo).performClick();
        // The photo tap opens ShowPictureDialog as a fragment, so the fragment manager is searched
        // rather than the latest alert dialog.
        await(() -> profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShowPictureDialog));
        Button follow = profile.findViewById(R.id.btn_follow);
        assertEquals("0\nFollowers", ((Button) profile.findViewById(R.id.btn_user_followers)).getText().toString());
        follow.performClick();
        // The button's text changes only once the server has answered the follow.
        await(() -> follow.getText().toString().equals("Following"));
        // Each list is opened from the same profile and must show the counts the server now gives,
        // one row for each list.
        list(profile, R.id.btn_user_followers, 1);
        list(profile, R.id.btn_user_following, 1);
        follow.performClick();
        await(() -> follow.getText().toString().equals("Follow"));
        // After the unfollow, the followers list is empty again.
        list(profile, R.id.btn_user_followers, 0);

        // Choice 0 opens a dialog whose view is the text field for the reason.
        report(profile, 0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Spam");
        ok();
        await(() -> "Thank you, we will look into it".equals(ShadowToast.getTextOfLatestToast()));
        // Choice 1 blocks the user, after which the follow button reads Unblock and its click
        // unblocks.
        report(profile, 1);
        ok();
        await(() -> follow.getText().toString().equals("Unblock"));
        follow.performClick();
        await(() -> "You unblocked bob".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Follow", follow.getText().toString());
    }

    @Test
    public void aProfileThatComesOnceTheScreenIsInTheBackgroundIsThereOnReturn() {
        ActivityController<UserProfileActivity> opened = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(Screens.context(), UserProfileActivity.class).putExtra("title", "@bob").putExtra("userName", "bob"));
        // The activity is paused, has its state saved and is stopped before the profile load can
        // finish, so the answer arrives while the screen is in the background.
        opened.create().start().resume().pause().saveInstanceState(new Bundle()).stop();
        // The header still turns visible while the screen is stopped.
        await(() -> opened.get().findViewById(R.id.header_container).getVisibility() == View.VISIBLE);
        // After restart, the feed fragment must be in the content frame, which shows that the load
        // reached the stopped screen.
        opened.restart().start().resume();
        assertTrue(opened.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsFeedFragment);
    }

    @Test
    public void editedProfileWithACroppedPhotoIsSavedAndStored() throws Exception {
        UserProfileActivity profile = profile("alice");
        shadowOf(profile).clickMenuItem(R.id.edit);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("alice@secondscreen.test", ((EditText) edit.findViewById(R.id.edt_email)).getText().toString());
        assertEquals("United Kingdom", ((EditText) edit.findViewById(R.id.edt_country)).getText().toString());

        // pick returns the list dialog, whose twelve entries are one per month.
        AlertDialog months = pick(edit, R.id.edt_month_birthday);
        assertEquals(12, months.getListView().getCount());
        // Index 11 is the twelfth entry, which is stored below as month 12.
        shadowOf(months).clickOnItem(11);
        ((EditText) edit.findViewById(R.id.edt_city)).setText("Leeds");
        // The photo area asks for the crop screen, and crop then completes that request.
        edit.findViewById(R.id.lyt_photo).performClick();
        crop(edit);
        edit.findViewById(R.id.btn_save).performClick();

        // The saved user is stored, then the main screen opens.
        await(() -> "Leeds".equals(ManagePreferences.getUserPreferences(edit).getCity()));
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        User stored = ManagePreferences.getUserPreferences(edit);
        assertEquals(Integer.valueOf(12), stored.getMonthOfBirth());
        Bitmap photo = download(stored.getPhotoImage());
        // The server's copy is 600 x 600, so the 800 x 400 picture was cropped square and scaled
        // before upload.
        assertEquals(600, photo.getWidth());
        assertEquals(600, photo.getHeight());
    }

    @Test
    public void coverPhotoFromTheProfileIsCroppedUploadedAndStored() throws Exception {
        UserProfileActivity profile = profile("alice");
        profile.findViewById(R.id.btn_edit_cover).performClick();
        crop(profile);
        await(() -> ManagePreferences.getUserPreferences(profile).getCoverImage() != null);
        Bitmap cover = download(ManagePreferences.getUserPreferences(profile).getCoverImage());
        // The cover comes back 1920 x 1280, a 3:2 shape unlike the 2:1 source.
        assertEquals(1920, cover.getWidth());
        assertEquals(1280, cover.getHeight());
        // The stored cover URL must equal what the server now reports for alice.
        assertEquals(ManagePreferences.getUserPreferences(profile).getCoverImage(), UILApplication.getRestAdapter(profile)
                .create(IUsersApi.class).profile("alice").execute().body().getCoverImage());
    }

    /** The server's answer, read from inside an await. */
    private static <T> T body(retrofit2.Call<T> call) {
        // Retrofit's execute throws IOException, which a lambda passed to await cannot throw, so
        // it is rethrown as an AssertionError.
        try {
            return call.execute().body();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Button rowButton(ListView list, int position) {
        // position is a child index, so it only matches the adapter position while the list is
        // unscrolled.
        return list.getChildAt(position).findViewById(R.id.btn_member_followed);
    }

    @Test
    public void listRowsFollowUnfollowAndUnblock() throws Exception {
        IUsersApi api = UILApplication.getRestAdapter(Screens.context()).create(IUsersApi.class);
        // sponsor is blocked through the API first, so its row starts in the blocked state.
        long sponsor = api.profile("sponsor").execute().body().getId();
        api.blockUser(sponsor).execute();
        // Bob, then the blocked sponsor.
        ListView list = search("o");
        // Two children: bob at row 0 and the blocked sponsor at row 1.
        await(() -> list.getChildCount() == 2);
        assertEquals("Unblock", rowButton(list, 1).getText().toString());
        rowButton(list, 0).performClick();
        // The row's click sends its request in the background, so the server's following list is
        // polled until the follow appears.
        await(() -> body(api.getFollowing(null, 0, 15)).data.size() == 1);
        assertEquals("Following", rowButton(list, 0).getText().toString());
        rowButton(list, 0).performClick();
        await(() -> body(api.getFollowing(null, 0, 15)).data.isEmpty());
        rowButton(list, 1).performClick();
        // The unblock from the row is checked through the server's profile of sponsor.
        await(() -> !body(api.profile("sponsor")).isBlocked());
        assertEquals("Follow", rowButton(list, 1).getText().toString());
    }

    @Test
    public void anUnknownUsersProfileShowsTheServersMessage() {
        Robolectric.buildActivity(UserProfileActivity.class, new Intent(Screens.context(), UserProfileActivity.class)
                .putExtra("title", "@nobody").putExtra("userName", "nobody")).setup();
        // The error appears as a dialog once the profile request fails, and its message names the
        // user.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("nobody"));
    }

    @Test
    public void editProfileChecksNamesAndShowsTheServersRefusal() {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, new Intent(Screens.context(),
                EditProfileActivity.class).putExtra("title", Screens.context().getString(R.string.title_edit_profile))).setup().get();
        EditText email = edit.findViewById(R.id.edt_email);
        EditText userName = edit.findViewById(R.id.edt_username);
        EditText firstName = edit.findViewById(R.id.edt_first_name);
        email.setText("bob@");
        // The focus listener is called directly with hasFocus false, as when the field loses
        // focus, which is when the check runs.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        // Index 2 of the compound drawables is the end icon. "bob@" fails at once, without waiting
        // for a server answer.
        assertEquals(R.drawable.ic_check_user_fail, shadowOf(email.getCompoundDrawables()[2]).getCreatedFromResId());
        userName.setText("alicia");
        userName.getOnFocusChangeListener().onFocusChange(userName, false);
        // The user name check waits on the server, so the icon is awaited; "alicia" is free.
        await(() -> userName.getCompoundDrawables()[2] != null);
        assertEquals(R.drawable.ic_check_user_success, shadowOf(userName.getCompoundDrawables()[2]).getCreatedFromResId());
        userName.setText("bob");
        userName.getOnFocusChangeListener().onFocusChange(userName, false);
        // "bob" is taken, so the icon turns to the fail drawable once the server answers.
        await(() -> shadowOf(userName.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.ic_check_user_fail);

        // Empty names are refused before any request; a taken user name by the server.
        firstName.setText(" ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("First name is required", firstName.getError().toString());
        // No dialog at all shows that the blank first name stopped the save before any request was
        // sent.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        firstName.setText("Alice");
        edit.findViewById(R.id.btn_save).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The username bob is taken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused save leaves the stored user name unchanged.
        assertEquals("alice", ManagePreferences.getUserPreferences(edit).getUserName());
    }
}
