/*
 * One screen works in three modes chosen from its title extra: log in, sign up or change password.
 * onCreate fixes the mode, shows only the fields that mode uses and wires the submit, Facebook and
 * forgotten-password buttons; in sign-up mode configSignUp also adds availability checks and
 * pickers. Each tap is validated first; then submit, or the Facebook login callback, sends the
 * matching IUsersApi request, and signIn handles every login-style response the same way. Each
 * request shows a ProgressHive, which is dismissed on both success and failure, and failures go to
 * showError.
 */
package london.secondscreen.signup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import london.secondscreen.BaseActivity;
import london.secondscreen.MainActivity;
import london.secondscreen.R;
import london.secondscreen.UILApplication;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.dialogs.ProgressHive;
import london.secondscreen.entities.UserGenre;
import london.secondscreen.entities.response.ExistResponse;
import london.secondscreen.entities.response.LoginResponse;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.Countries;
import london.secondscreen.utils.Utils;

import okhttp3.MultipartBody;

import retrofit2.Call;

/**
 * Log in, sign up or change the password; the "title" extra names which (StartActivity,
 * SettingsFragment). Log in takes a user name or email and a password, sign up the profile fields
 * and a password; both can go through Facebook instead, and log in offers a forgotten-password
 * mail. A signed-in user's token, user and password are stored as ManagePreferences keeps them, and
 * MainActivity opens in a new task.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, FacebookCallback<LoginResult> {

    /**
     * Mode values, compared only within this class.
     */
    private static final int LOG_IN = 0;
    private static final int SIGN_UP = 1;
    private static final int CHANGE_PASSWORD = 2;

    /**
     * Fixed in onCreate and never changed afterwards; every later branch reads it.
     */
    private int mMode;
    private IUsersApi mUsersApi;
    /**
     * Passes the Facebook login result to this activity's FacebookCallback methods; it works only
     * because onActivityResult forwards to it.
     */
    private CallbackManager mCallbackManager;

    private EditText mEdtOldPassword;
    private EditText mEdtEmail;
    private EditText mEdtUsername;
    private EditText mEdtPassword;
    private EditText mEdtFirstName;
    private EditText mEdtLastName;
    private EditText mEdtGender;
    private EditText mEdtCountry;
    private EditText mEdtCity;
    private EditText mEdtDayOfBirth;
    private EditText mEdtMonthOfBirth;
    private EditText mEdtYearOfBirth;
    private CheckBox mReceiveClientEmails;
    private CheckBox mReceiveSecondScreenEmails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFinishOnUp = true;
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        // The mode comes from comparing the title with string resources, so any other title, or
        // none at all, means log in.
        mMode = getString(R.string.title_sign_up).equals(title) ? SIGN_UP
                : getString(R.string.title_change_password).equals(title) ? CHANGE_PASSWORD : LOG_IN;

        mUsersApi = UILApplication.getRestAdapter(this).create(IUsersApi.class);
        mCallbackManager = CallbackManager.Factory.create();
        // Registers this activity as the callback on the shared LoginManager, so onSuccess,
        // onCancel and onError below receive the Facebook result.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);

        mEdtOldPassword = (EditText) findViewById(R.id.edt_old_password);
        mEdtEmail = (EditText) findViewById(R.id.edt_email);
        mEdtUsername = (EditText) findViewById(R.id.edt_username);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);
        mEdtFirstName = (EditText) findViewById(R.id.edt_first_name);
        mEdtLastName = (EditText) findViewById(R.id.edt_last_name);
        mEdtGender = (EditText) findViewById(R.id.edt_gender);
        mEdtCountry = (EditText) findViewById(R.id.edt_country);
        mEdtCity = (EditText) findViewById(R.id.edt_city);
        mEdtDayOfBirth = (EditText) findViewById(R.id.edt_day_birthday);
        mEdtMonthOfBirth = (EditText) findViewById(R.id.edt_month_birthday);
        mEdtYearOfBirth = (EditText) findViewById(R.id.edt_year_birthday);
        mReceiveClientEmails = (CheckBox) findViewById(R.id.receive_client_email);
        mReceiveSecondScreenEmails = (CheckBox) findViewById(R.id.receive_second_screen_email);

        // In change-password mode only the old and new password remain visible among these views;
        // sign up shows email, profile fields and username; log in shows username and the
        // forgotten-password button.
        show(R.id.edt_old_password, mMode == CHANGE_PASSWORD);
        show(R.id.edt_email, mMode == SIGN_UP);
        show(R.id.lyt_sign_up, mMode == SIGN_UP);
        show(R.id.edt_username, mMode != CHANGE_PASSWORD);
        show(R.id.btn_facebook, mMode != CHANGE_PASSWORD);
        show(R.id.btn_forgot_password, mMode == LOG_IN);
        if (mMode == LOG_IN) {
            mEdtUsername.setHint(R.string.user_name_or_email);
        } else if (mMode == CHANGE_PASSWORD) {
            mEdtPassword.setHint(R.string.new_password);
        }

        Button submit = (Button) findViewById(R.id.btn_submit);
        // The submit button uses the screen title as its label.
        submit.setText(title);
        submit.setOnClickListener(this);
        Button facebook = (Button) findViewById(R.id.btn_facebook);
        facebook.setText(mMode == SIGN_UP ? R.string.sign_up_with_facebook : R.string.log_in_with_facebook);
        facebook.setOnClickListener(this);
        findViewById(R.id.btn_forgot_password).setOnClickListener(this);

        if (mMode == SIGN_UP) {
            configSignUp();
        }
    }

    private void configSignUp() {
        // Availability is checked only in sign-up mode: for the email against emails and for the
        // username against user names.
        checkAvailable(mEdtEmail, true);
        checkAvailable(mEdtUsername, false);
        // The agreement text is a format string that takes the app name.
        mReceiveClientEmails.setText(String.format(getString(R.string.agree_to_receive_email), getString(R.string.app_name)));
        // The initial state of both checkboxes comes from boolean resources.
        mReceiveClientEmails.setChecked(getResources().getBoolean(R.bool.receive_client_emails));
        mReceiveSecondScreenEmails.setChecked(getResources().getBoolean(R.bool.receive_second_screen_emails));

        // Each picker keeps the value sent to the server in its field's tag.
        CharSequence[] days = Utils.days();
        pick(mEdtDayOfBirth, days, days);
        // The server gets month numbers "1" to "12" while the user sees labels from
        // Utils.months(); picking the third label stores "3".
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = Integer.toString(i + 1);
        }
        pick(mEdtMonthOfBirth, Utils.months(), months);
        CharSequence[] years = Utils.years(Utils.START_YEAR, getResources().getInteger(R.integer.min_age));
        pick(mEdtYearOfBirth, years, years);
        // The gender tag is a UserGenre value rather than text; tag() turns it into text for the
        // form, and the Facebook sign-up casts it back.
        pick(mEdtGender, getResources().getStringArray(R.array.gender_lis), UserGenre.values());
        // Country pickers show display names but keep the country code as the value.
        List<Locale> countries = Countries.displayCountries(Countries.loadCountryLocales());
        String[] names = new String[countries.size()];
        String[] codes = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getDisplayCountry();
            codes[i] = countries.get(i).getCountry();
        }
        pick(mEdtCountry, names, codes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the Facebook login result would never reach onSuccess, onCancel or
        // onError.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // A typed login needs the password, so validation includes it here.
                if (validate(true)) {
                    submit();
                }
                break;
            case R.id.btn_facebook:
                // Facebook stands in for the password; the typed fields name the account.
                if (validate(false)) {
                    // Asks Facebook for the public profile and email read permissions; the result
                    // comes back through onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                }
                break;
            case R.id.btn_forgot_password:
                forgotPassword();
                break;
        }
    }

    private void submit() {
        final String password = text(mEdtPassword);
        if (mMode == LOG_IN) {
            // Log in sends whatever is in the username field, which may be a user name or an
            // email.
            signIn(mUsersApi.login(text(mEdtUsername), password), password);
        } else if (mMode == SIGN_UP) {
            // Sign-up is sent as a multipart form, one part per named field.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            String[] names = {"email", "password", "username", "firstName", "lastName", "gender", "dayOfBirth",
                    "monthOfBirth", "yearOfBirth", "country", "city", "receiveClientEmails", "receiveSecondScreenEmails"};
            String[] values = {text(mEdtEmail), password, text(mEdtUsername), text(mEdtFirstName), text(mEdtLastName),
                    tag(mEdtGender), tag(mEdtDayOfBirth), tag(mEdtMonthOfBirth), tag(mEdtYearOfBirth), tag(mEdtCountry),
                    text(mEdtCity), Boolean.toString(mReceiveClientEmails.isChecked()),
                    Boolean.toString(mReceiveSecondScreenEmails.isChecked())};
            // Fields never picked are left out rather than sent empty.
            for (int i = 0; i < names.length; i++) {
                if (values[i] != null) {
                    builder.addFormDataPart(names[i], values[i]);
                }
            }
            // Sign-up answers with a LoginResponse, so a new account is signed in straight away.
            signIn(mUsersApi.singUp(builder.build()), password);
        } else {
            // Change password does not sign in again; on success it only updates the stored
            // password.
            final ProgressHive progressHive = new ProgressHive();
            progressHive.show(getSupportFragmentManager(), "");
            mUsersApi.changePassword(text(mEdtOldPassword), password).enqueue(new CallbackHandler<MessageResponse>(this) {
                @Override
                public void onSuccess(MessageResponse response) {
                    progressHive.dismissAllowingStateLoss();
                    // AuthInterceptor signs in again with the stored password.
                    ManagePreferences.setPassword(SignUpActivity.this, password);
                    Toast.makeText(SignUpActivity.this, response.message, Toast.LENGTH_LONG).show();
                    // Returns to the previous screen instead of restarting MainActivity.
                    finish();
                }

                @Override
                public void onFailure(Throwable t) {
                    progressHive.dismissAllowingStateLoss();
                    showError(t);
                }
            });
        }
    }

    @Override
    public void onSuccess(LoginResult result) {
        // The Facebook access token takes the place of a password in both requests below.
        String token = result.getAccessToken().getToken();
        if (mMode == SIGN_UP) {
            // A null password is passed to signIn, so any stored password is cleared for this
            // account.
            signIn(mUsersApi.signUpFacebook(text(mEdtEmail), text(mEdtFirstName), text(mEdtLastName),
                    text(mEdtUsername), (UserGenre) mEdtGender.getTag(), tag(mEdtDayOfBirth), tag(mEdtMonthOfBirth),
                    tag(mEdtYearOfBirth), tag(mEdtCountry), text(mEdtCity), null, token,
                    mReceiveClientEmails.isChecked(), mReceiveSecondScreenEmails.isChecked()), null);
        } else {
            // Facebook log in sends the typed username together with the token.
            signIn(mUsersApi.loginFacebook(text(mEdtUsername), token), null);
        }
    }

    /**
     * A cancelled Facebook login leaves the form as it was, with no message.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        // Facebook errors show the SDK's own message rather than the connection message.
        ErrorDialog.showErrorMessage(this, getString(R.string.something_wrong), error.getMessage());
    }

    /**
     * A Facebook account keeps no password, so none is stored for it and AuthInterceptor does not
     * sign in again.
     */
    private void signIn(Call<LoginResponse> call, final String password) {
        // The progress dialog stays up until either callback dismisses it.
        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getSupportFragmentManager(), "");
        call.enqueue(new CallbackHandler<LoginResponse>(this) {
            @Override
            public void onSuccess(LoginResponse response) {
                progressHive.dismissAllowingStateLoss();
                ManagePreferences.setAuthToken(SignUpActivity.this, response.token);
                ManagePreferences.setPreferencesUser(SignUpActivity.this, response.user);
                // A typed password is stored; a Facebook sign-in passes null and clears any stored
                // password.
                if (password != null) {
                    ManagePreferences.setPassword(SignUpActivity.this, password);
                } else {
                    ManagePreferences.clearPassword(SignUpActivity.this);
                }
                Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity does
                // not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable t) {
                progressHive.dismissAllowingStateLoss();
                showError(t);
            }
        });
    }

    private void forgotPassword() {
        // The mail needs an address, so the username field must hold a valid email; a plain user
        // name only gets an error mark.
        if (!Utils.isValidEmail(text(mEdtUsername))) {
            mEdtUsername.setError(getString(R.string.email_required));
            return;
        }
        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getSupportFragmentManager(), "");
        mUsersApi.forgotPassword(text(mEdtUsername)).enqueue(new CallbackHandler<MessageResponse>(this) {
            @Override
            public void onSuccess(MessageResponse response) {
                progressHive.dismissAllowingStateLoss();
                Toast.makeText(SignUpActivity.this, response.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Throwable t) {
                progressHive.dismissAllowingStateLoss();
                showError(t);
            }
        });
    }

    /**
     * Marks every empty field the mode needs; the password only when withPassword.
     */
    private boolean validate(boolean withPassword) {
        if (mMode == CHANGE_PASSWORD) {
            // The non-short-circuit & checks both fields, so both are marked at once; && would
            // skip the second after the first failed.
            return required(mEdtOldPassword, R.string.password_required) & required(mEdtPassword, R.string.password_required);
        }
        boolean valid = required(mEdtUsername, R.string.user_name_required)
                & (!withPassword || required(mEdtPassword, R.string.password_required));
        if (mMode == SIGN_UP) {
            if (!Utils.isValidEmail(text(mEdtEmail))) {
                mEdtEmail.setError(getString(R.string.email_required));
                valid = false;
            }
            // With & and &=, the first and last name are marked even after an earlier field has
            // already failed.
            valid &= required(mEdtFirstName, R.string.firstname_required_edit) & required(mEdtLastName, R.string.lastname_required_edit);
        }
        return valid;
    }

    private boolean required(EditText field, int error) {
        // text() trims, so a field of only spaces counts as empty.
        if (TextUtils.isEmpty(text(field))) {
            field.setError(getString(error));
            return false;
        }
        return true;
    }

    /**
     * Leaving the field asks the server whether the email or user name is taken and
     * marks it as EditProfileFragment does.
     */
    private void checkAvailable(final EditText field, final boolean email) {
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String value = text(field);
                // The check runs only when the field loses focus and is not empty.
                if (hasFocus || TextUtils.isEmpty(value)) {
                    return;
                }
                Call<ExistResponse> call = email ? mUsersApi.existEmail(value) : mUsersApi.existUsername(value);
                call.enqueue(new CallbackHandler<ExistResponse>(SignUpActivity.this) {
                    @Override
                    public void onSuccess(ExistResponse response) {
                        // A taken value shows the fail icon on the right; a free one shows the
                        // success icon.
                        field.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                response.exist ? R.drawable.ic_check_user_fail : R.drawable.ic_check_user_success, 0);
                    }
                });
            }
        });
    }

    /**
     * A tap on field offers labels; the chosen label is shown and its value kept as the tag.
     */
    private void pick(final EditText field, final CharSequence[] labels, final Object[] values) {
        // Not focusable, so no keyboard opens and the text can only come from the picker.
        field.setFocusable(false);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SignUpActivity.this).setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        field.setText(labels[which]);
                        // Cancelling the dialog leaves the previous label and tag as they were.
                        field.setTag(values[which]);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });
    }

    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static String text(EditText field) {
        // Trims surrounding spaces from every value read from the form.
        return field.getText().toString().trim();
    }

    private static String tag(EditText field) {
        // A field never picked has no tag and yields null, which submit leaves out of the form.
        return field.getTag() == null ? null : field.getTag().toString();
    }

    /**
     * The server's message, or the connection message when no answer came.
     */
    private void showError(Throwable t) {
        // Same split as elsewhere: the server's message for a ServerException, otherwise the
        // connection message.
        if (t instanceof ServerException) {
            ErrorDialog.showErrorMessage(this, getString(R.string.something_wrong), t.getMessage());
        } else {
            ErrorDialog.showErrorMessage(this, getString(R.string.something_wrong), getString(R.string.internet_connection));
        }
    }
}
