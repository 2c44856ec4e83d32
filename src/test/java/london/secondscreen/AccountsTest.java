/*
 * Robolectric tests that walk through account flows against the app's server. They start from
 * StartActivity's buttons or from the settings screen, fill in SignUpActivity's fields and pick
 * items from its dialogs. Results are checked on screen, in ManagePreferences, and through
 * IUsersApi. Screens.start runs before every test. Work that reaches the server finishes later, so
 * tests wait for it with Screens.await before asserting.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static london.secondscreen.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Calendar;

import london.secondscreen.entities.User;
import london.secondscreen.entities.UserGenre;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.signup.SignUpActivity;
import london.secondscreen.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing up, in and out, and the password jobs, through SignUpActivity and SettingsFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        Screens.start();
    }

    private static SignUpActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so its views and listeners
        // are ready.
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    /** SignUpActivity as the start screen's button opens it. */
    private static SignUpActivity open(int button) {
        // Opening through StartActivity's button passes the same intent extras the real button
        // sets, which select sign-up or log-in mode.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(button).performClick();
        return open(shadowOf(start).getNextStartedActivity());
    }

    /** Picks item of the list that a tap on the field id offers. */
    private static void pick(Activity activity, int id, int item) {
        activity.findViewById(id).performClick();
        // The field's tap opens an AlertDialog list; item is a 0-based position in it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks id and returns the screen activity then starts. */
    private static String clickUntilStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // peek does not consume the intent, so the later getNextStartedActivity still finds it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void fillProfile(SignUpActivity signUp, String userName) {
        type(signUp, R.id.edt_email, userName + "@secondscreen.test");
        type(signUp, R.id.edt_username, userName);
        type(signUp, R.id.edt_first_name, "Carol");
        type(signUp, R.id.edt_last_name, "Clark");
    }

    @Test
    public void signUpByEmailThenLogIn() {
        SignUpActivity signUp = open(R.id.btn_sign_up);
        EditText userName = signUp.findViewById(R.id.edt_username);
        userName.setText("alice");
        // The username check runs when the field loses focus, not as the user types.
        userName.getOnFocusChangeListener().onFocusChange(userName, false);
        // Index 2 is the right-hand compound drawable, set once the check answers. For alice, a
        // user other tests sign in as, it is the fail icon.
        await(() -> userName.getCompoundDrawables()[2] != null);
        assertEquals(R.drawable.ic_check_user_fail, shadowOf(userName.getCompoundDrawables()[2]).getCreatedFromResId());
        fillProfile(signUp, "carol");
        type(signUp, R.id.edt_password, "secret");
        // Item 1 maps to GENRE_FEMALE.
        pick(signUp, R.id.edt_gender, 1);
        // Item 2 is stored as month 3: the list is 0-based, the month is 1-based.
        pick(signUp, R.id.edt_month_birthday, 2);
        // The last entry of the year list is stored as the current year minus 13.
        pick(signUp, R.id.edt_year_birthday, Utils.years(Utils.START_YEAR, 13).length - 1);
        assertEquals(MainActivity.class.getName(), clickUntilStarted(signUp, R.id.btn_submit));

        // Only the token is cleared, so the log-in below has to reach the server again.
        ManagePreferences.clearAuthToken(context());
        SignUpActivity logIn = open(R.id.btn_log_in);
        // The username field also takes the email address.
        type(logIn, R.id.edt_username, "carol@secondscreen.test");
        type(logIn, R.id.edt_password, "secret");
        assertEquals(MainActivity.class.getName(), clickUntilStarted(logIn, R.id.btn_submit));
        assertNotNull(ManagePreferences.getAuthToken(context()));
        // The profile saved at log-in has the gender, month and year chosen at sign-up.
        User carol = ManagePreferences.getUserPreferences(context());
        assertEquals("carol", carol.getUserName());
        assertEquals(UserGenre.GENRE_FEMALE, carol.getGender());
        assertEquals(Integer.valueOf(3), carol.getMonthOfBirth());
        assertEquals(Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 13), carol.getYearOfBirth());
        assertEquals("secret", ManagePreferences.getPassword(context()));
    }

    @Test
    public void signUpWantsAnEmailAndNamesBeforeAsking() {
        SignUpActivity signUp = open(R.id.btn_sign_up);
        // "carol@" has no domain, and both name fields are left empty.
        type(signUp, R.id.edt_email, "carol@");
        type(signUp, R.id.edt_username, "carol");
        type(signUp, R.id.edt_password, "secret");
        signUp.findViewById(R.id.btn_submit).performClick();
        assertEquals(context().getString(R.string.email_required), ((EditText) signUp.findViewById(R.id.edt_email)).getError().toString());
        // Errors are set on every invalid field at once, not only the first.
        assertEquals(context().getString(R.string.firstname_required_edit), ((EditText) signUp.findViewById(R.id.edt_first_name)).getError().toString());
        // No spinner: nothing went to the server.
        assertNull(signUp.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SignUpActivity logIn = open(R.id.btn_log_in);
        type(logIn, R.id.edt_username, "alice");
        type(logIn, R.id.edt_password, "wrong");
        logIn.findViewById(R.id.btn_submit).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog shows the server's text as it comes, and no token is stored.
        assertEquals("Wrong username or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(ManagePreferences.getAuthToken(context()));
    }

    @Test
    public void forgotPasswordMailsTheAccount() {
        SignUpActivity logIn = open(R.id.btn_log_in);
        type(logIn, R.id.edt_username, "alice@secondscreen.test");
        // The reset link goes to whatever the username field holds.
        logIn.findViewById(R.id.btn_forgot_password).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("We sent a link to reset your password to alice@secondscreen.test", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordThenLogOut() throws Exception {
        // alice's current password is "password", which the old-password field must match.
        Screens.signIn("alice");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_change_password).performClick();
        SignUpActivity change = open(shadowOf(settings).getNextStartedActivity());
        type(change, R.id.edt_old_password, "password");
        type(change, R.id.edt_password, "changed");
        change.findViewById(R.id.btn_submit).performClick();
        // The change screen finishes only after the server accepts the change and the new password
        // is saved.
        await(change::isFinishing);
        assertEquals("changed", ManagePreferences.getPassword(context()));

        settings.findViewById(R.id.btn_logout).performClick();
        // Logging out returns to StartActivity and clears the stored token.
        assertEquals(StartActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(ManagePreferences.getAuthToken(context()));
        // The server now accepts the new password.
        assertNotNull(UILApplication.getRestAdapter(context()).create(IUsersApi.class).login("alice", "changed").execute().body());
    }

    @Test
    public void facebookSignUpThenLogInReachTheServer() {
        SignUpActivity signUp = open(R.id.btn_sign_up);
        fillProfile(signUp, "dave");
        // Filling the profile and tapping the Facebook button signs up with no password typed.
        assertEquals(MainActivity.class.getName(), clickUntilStarted(signUp, R.id.btn_facebook));

        ManagePreferences.clearAuthToken(context());
        SignUpActivity logIn = open(R.id.btn_log_in);
        type(logIn, R.id.edt_username, "dave");
        assertEquals(MainActivity.class.getName(), clickUntilStarted(logIn, R.id.btn_facebook));
        assertEquals("dave", ManagePreferences.getUserPreferences(context()).getUserName());
        // No password is stored after a Facebook log-in.
        assertNull(ManagePreferences.getPassword(context()));
    }
}
