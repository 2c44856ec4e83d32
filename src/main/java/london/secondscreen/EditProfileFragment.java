/*
 * Lets the signed-in user edit their stored profile and send it to the server as a multipart form.
 * onCreate loads the cached User from preferences and builds the users API, then onViewCreated
 * wires the widgets and ends by calling setData to fill them. The day, month, year, gender and
 * country fields are tap-only pickers that keep the chosen list index or country code in the
 * view's tag, and sendData turns those tags back into form values. Email and username are checked
 * against the server when they lose focus, and the save button runs validateData and then
 * sendData, which uploads any picked photo through a temporary file. On success the returned user
 * is stored and MainActivity is shown.
 */
package london.secondscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.User;
import london.secondscreen.entities.UserGenre;
import london.secondscreen.entities.response.ExistResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.Countries;
import london.secondscreen.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;

public class EditProfileFragment extends SelectImageFragment implements View.OnClickListener {
    private static final String TAG = "EditPrfFragment";

    private EditText mEdtEmail;
    private EditText mEdtUsername;
    private EditText mEdtFirstName;
    private EditText mEdtLastName;
    private EditText mEdtBio;
    private EditText mEdtCity;
    private EditText mEdtGender;
    private EditText mEdtCountry;
    private EditText mEdtDayOfBirth;
    private EditText mEdtMonthOfBirth;
    private EditText mEdtYearOfBirth;
    private CheckBox mReceiveClientEmails;
    private CheckBox mReceiveSecondScreenEmails;
    private Button mBtnSave;
    private ImageView mImgPhoto;
    private TextView mTxvPhoto;
    /**
     * Bitmap handed over by onImageSelected; it stays null until the user picks one, and sendData
     * adds a photo part only when it is set.
     */
    private Bitmap mPhoto = null;

    private LinearLayout mLytPhoto;
    private IUsersApi mUsersService;

    /**
     * Pending existence checks, kept so that a newer check can cancel an older one; each is reset
     * to null when its callback runs or the fragment pauses.
     */
    private Call<ExistResponse> mValidateEmailCall;
    private Call<ExistResponse> mValidateUserNameCall;
    /**
     * The running profile save, if any, cancelled in onDestroy so that no request outlives the
     * fragment.
     */
    private Call<User> mCall;

    private View mContainer;
    private ProgressBar mProgressBar;
    /**
     * Profile read from preferences in onCreate and used only by setData; a successful save writes
     * the server's user to preferences rather than to this field.
     */
    private User mUser;

    /**
     * Country key to Locale map, loaded lazily by whichever of setData or selectCountryList needs
     * it first, so it is loaded at most once per fragment instance.
     */
    private Map<String, Locale> mCountries;

    public EditProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before the view exists, so mUser and mUsersService are ready when setData and the focus
     * listeners use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = ManagePreferences.getUserPreferences(getContext());

        mUsersService = UILApplication.getRestAdapter(getContext())
                .create(IUsersApi.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContainer = view.findViewById(R.id.content_frame);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays hidden until sendData starts a save, and both save callbacks hide it again.
        mProgressBar.setVisibility(View.GONE);

        //Email
        mEdtEmail = (EditText) view.findViewById(R.id.edt_email);
        // The existence check fires once when the field loses focus rather than on every
        // keystroke.
        mEdtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateEmail();
                }
            }
        });

        //Username
        mEdtUsername = (EditText) view.findViewById(R.id.edt_username);
        mEdtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateUsername();
                }
            }
        });


        //Names
        mEdtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
        mEdtLastName = (EditText) view.findViewById(R.id.edt_last_name);

        //Text
        mEdtCity = (EditText) view.findViewById(R.id.edt_city);
        mEdtBio = (EditText) view.findViewById(R.id.edt_bio);

        mReceiveClientEmails = (CheckBox) view.findViewById(R.id.receive_client_email);
        mReceiveClientEmails.setText(
                String.format(getString(R.string.agree_to_receive_email),
                        getString(R.string.app_name)));
        mReceiveSecondScreenEmails = (CheckBox) view.findViewById(R.id.receive_second_screen_email);
        mReceiveSecondScreenEmails.setText(R.string.agree_to_receive_second_screen_email);
        // setData, called at the end of this method, overwrites these resource defaults with the
        // user's stored choices.
        mReceiveClientEmails.setChecked(
                getResources().getBoolean(R.bool.receive_client_emails));
        mReceiveSecondScreenEmails.setChecked(
                getResources().getBoolean(R.bool.receive_second_screen_emails));

        mEdtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mEdtUsername.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEdtFirstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mEdtLastName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mEdtCity.setImeOptions(EditorInfo.IME_ACTION_DONE);

        //Save
        mBtnSave = (Button) view.findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);

        //Photo
        mLytPhoto = (LinearLayout) view.findViewById(R.id.lyt_photo);
        mLytPhoto.setOnClickListener(this);
        mImgPhoto = (ImageView) view.findViewById(R.id.img_user_profile);
        mTxvPhoto = (TextView) view.findViewById(R.id.lbl_user_photo);

        // Tints the placeholder image in the same colour getDrawableIcon uses for the check icons.
        mImgPhoto.getDrawable().setColorFilter(
                ContextCompat.getColor( getContext(), R.color.edit_text_color),
                PorterDuff.Mode.SRC_ATOP);

        //Extra Data
        mEdtGender = (EditText) view.findViewById(R.id.edt_gender);
        mEdtCountry = (EditText) view.findViewById(R.id.edt_country);
        mEdtDayOfBirth = (EditText) view.findViewById(R.id.edt_day_birthday);
        mEdtMonthOfBirth = (EditText) view.findViewById(R.id.edt_month_birthday);
        mEdtYearOfBirth = (EditText) view.findViewById(R.id.edt_year_birthday);

        // Each picker opens its list through configPopup, so the field can't be typed into and
        // only a confirmed single tap shows the dialog.
        configPopup(mEdtDayOfBirth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectList(mEdtDayOfBirth, Utils.days());
            }
        });
        configPopup(mEdtMonthOfBirth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectList(mEdtMonthOfBirth, Utils.months());
            }
        });
        configPopup(mEdtYearOfBirth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set by selectList is the position in this list, and sendData adds
                // Utils.START_YEAR back to it, so the list is taken to count up one year per entry
                // from START_YEAR.
                selectList(mEdtYearOfBirth, Utils.years(Utils.START_YEAR, getResources().getInteger(R.integer.min_age)));
            }
        });
        configPopup(mEdtGender, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectList(mEdtGender, getResources().getStringArray(R.array.gender_lis));
            }
        });
        configPopup(mEdtCountry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountryList();
            }
        });

        int tintColor = ContextCompat.getColor(getContext(), R.color.checkbox_text_color);
        adjustColor(mReceiveClientEmails.getCompoundDrawablesRelative(), tintColor);
        adjustColor(mReceiveSecondScreenEmails.getCompoundDrawablesRelative(), tintColor);

        // Must come after every view above has been found, because setData writes to all of them.
        setData();
    }

    /**
     * Turns an EditText into a tap-only picker. It can't take focus, so no keyboard appears, and
     * onTouch consumes every event after feeding it to the GestureDetector, so the view's own
     * touch handling never runs. Only a confirmed single tap clears the field's error and runs
     * clickListener. Double taps are consumed, so a quick second tap can't open a second dialog.
     */
    public void configPopup(final EditText editText, final View.OnClickListener clickListener){
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                editText.setError(null);
                clickListener.onClick(editText);
                return true; // indicate event was handled
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true; // indicate event was handled
            }
        };

        final GestureDetector detector = new GestureDetector(getContext(), gestureListener);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        detector.onTouchEvent(event);
                        return true;
                    }
                });
    }

    /**
     * Copies mUser into the widgets. Picker fields get both their text and a tag in the same form
     * that selectList and selectCountryList write, so values the user doesn't touch still reach
     * sendData. For example, a stored month of 3 shows months[2] with tag 2, and sendData sends 2
     * + 1 = 3.
     */
    private void setData(){
        mEdtEmail.setText(mUser.getEmail());
        mEdtUsername.setText(mUser.getUserName());
        mEdtFirstName.setText(mUser.getFirstName());
        mEdtLastName.setText(mUser.getLastName());
        // The bio is unescaped from XML entities for display, while sendData sends the field text
        // as typed.
        mEdtBio.setText(StringEscapeUtils.unescapeXml(mUser.getBio()));

        if (!TextUtils.isEmpty(mUser.getCountry())) {
            if (mCountries == null) {
                mCountries = Countries.loadCountryLocales();
            }
            // A key found in the map shows the locale's display name and tags its ISO country
            // code. An unknown key is used as both text and tag, so it is sent back unchanged.
            Locale locale = mCountries.get(mUser.getCountry());
            if (locale != null) {
                mEdtCountry.setTag(locale.getCountry());
                mEdtCountry.setText(locale.getDisplayCountry());
            } else {
                mEdtCountry.setTag(mUser.getCountry());
                mEdtCountry.setText(mUser.getCountry());
            }
        }

        if (mUser.getDayOfBirth() != null) {
            mEdtDayOfBirth.setText(Integer.toString(mUser.getDayOfBirth()));
            // The tag is zero-based to match the selectList position, so day 15 gets tag 14 and
            // sendData adds 1 again.
            mEdtDayOfBirth.setTag(mUser.getDayOfBirth() - 1);
        }

        if (mUser.getMonthOfBirth() != null) {
            CharSequence[] months = Utils.months();
            mEdtMonthOfBirth.setText(months[mUser.getMonthOfBirth()-1]);
            mEdtMonthOfBirth.setTag(mUser.getMonthOfBirth() - 1);
        }

        if (mUser.getYearOfBirth() != null) {
            mEdtYearOfBirth.setText(Integer.toString(mUser.getYearOfBirth()));
            // The year is kept as an offset from START_YEAR, which sendData adds back.
            mEdtYearOfBirth.setTag(mUser.getYearOfBirth() - Utils.START_YEAR);
        }


        mEdtCity.setText(mUser.getCity());
        mReceiveClientEmails.setChecked(mUser.isReceiveClientEmails());
        mReceiveSecondScreenEmails.setChecked(mUser.isReceiveSecondScreenEmails());
        // Only male and female have their own labels, and every other stored value shows the
        // "other" label. sendData reverses this by comparing the label text.
        if (mUser.getGender() != null) {
            mEdtGender.setText(mUser.getGender().equals(UserGenre.GENRE_MALE) ? getString(R.string.gender_male) :
                    getString(mUser.getGender().equals(UserGenre.GENRE_FEMALE) ? R.string.gender_female : R.string.gender_other));
        }
        // With no photo URL the text label stays visible. Otherwise the image is shown with
        // empty_icon while loading, for an empty URI and on failure, cached in memory and on disk,
        // and faded in over 300 ms.
        if (!TextUtils.isEmpty(mUser.getPhotoImage())) {
            mImgPhoto.setVisibility(View.VISIBLE);
            mTxvPhoto.setVisibility(View.GONE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.empty_icon)
                    .showImageForEmptyUri(R.drawable.empty_icon)
                    .showImageOnFail(R.drawable.empty_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
            ImageLoader.getInstance().displayImage(mUser.getPhotoImage(), mImgPhoto, options, null);
        }
    }

    /**
     * Shows items in a dialog. Choosing one sets the caller's text to that item and its tag to the
     * zero-based position, which is the form setData and sendData use. Cancel leaves both
     * unchanged.
     */
    private void selectList(final TextView caller, final CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                caller.setText(items[which]);
                caller.setTag(which);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the names array in the same order as countryLocales, so the dialog's position indexes
     * both lists. Choosing an entry tags the field with that locale's country code and shows its
     * display name.
     */
    private void selectCountryList() {
        if (mCountries == null) {
            mCountries = Countries.loadCountryLocales();
        }
        final List<Locale> countryLocales = Countries.displayCountries(mCountries);
        final String[] countries = new String[countryLocales.size()];
        for (int i=0; i<countryLocales.size(); i++) {
            countries[i] = countryLocales.get(i).getDisplayCountry();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(countries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Locale locale = countryLocales.get(which);
                mEdtCountry.setTag(locale.getCountry());
                mEdtCountry.setText(locale.getDisplayCountry());
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only an address that passes Utils.isValidEmail reaches the server, and any other value gets
     * the fail icon at once. Cancelling the previous call means only the latest address sets the
     * icon. The success icon shows when the server reports the address is not taken, and the fail
     * icon when it exists.
     */
    private void validateEmail() {
        String email = mEdtEmail.getText().toString().trim();
        if (Utils.isValidEmail(email)) {
            if (mValidateEmailCall != null) {
                mValidateEmailCall.cancel();
            }

            mValidateEmailCall = mUsersService.existEmail(email);

            mValidateEmailCall.enqueue(new CallbackHandler<ExistResponse>(getContext()) {
                @Override
                public void onSuccess(ExistResponse response) {
                    mValidateEmailCall = null;
                    if (!response.exist) {
                        mEdtEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableIcon(R.drawable.ic_check_user_success), null);
                    } else {
                        mEdtEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableIcon(R.drawable.ic_check_user_fail), null);
                    }
                }
                @Override
                public void onFailure(Throwable error) {
                    // The icon is left as it was when the check fails or is cancelled.
                    mValidateEmailCall = null;
                }
            });
        } else {
            mEdtEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableIcon(R.drawable.ic_check_user_fail), null);
        }
    }

    /**
     * Works like validateEmail, except the only local rule is that the trimmed name is not empty.
     */
    private void validateUsername() {
        String username = mEdtUsername.getText().toString().trim();
        if (!TextUtils.isEmpty(username)) {
            if (mValidateUserNameCall != null) {
                mValidateUserNameCall.cancel();
            }

            mValidateUserNameCall = mUsersService.existUsername(username);

            mValidateUserNameCall.enqueue(new CallbackHandler<ExistResponse>(getContext()) {
                @Override
                public void onSuccess(ExistResponse response) {
                    mValidateUserNameCall = null;
                    if (!response.exist) {
                        mEdtUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableIcon(R.drawable.ic_check_user_success), null);
                    } else {
                        mEdtUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableIcon( R.drawable.ic_check_user_fail), null);
                    }
                }
                @Override
                public void onFailure(Throwable error) {
                    mValidateUserNameCall = null;
                }
            });
        } else {
            mEdtUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableIcon(R.drawable.ic_check_user_fail), null);
        }
    }

    /**
     * Checks that email, username, first name and last name are not blank after trimming. It marks
     * every empty field with an error but moves focus only to the first empty one, in that order.
     * requestFocus stays true only while no field has failed, so it is also the result. For
     * example, with the username and last name empty, focus goes to the username, both fields show
     * errors, and the method returns false. Email format and the server checks are not consulted
     * here.
     */
    private boolean validateData() {
        // One drawable, bounded to its intrinsic size, serves as the error icon for every field,
        // because setError with a drawable needs bounds already set.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.error_icon);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, w, h);

        boolean requestFocus = true;
        //Validate Email
        String email = mEdtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            mEdtEmail.setError(getString(R.string.email_required), drawable);
            mEdtEmail.requestFocus();
            requestFocus = false;
        }
        //Validate Username
        String userName = mEdtUsername.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            if (requestFocus) {
                mEdtUsername.requestFocus();
                requestFocus = false;
            }
            mEdtUsername.setError(getString(R.string.user_name_required), drawable);
        }
        //Validate First name
        String firstName = mEdtFirstName.getText().toString().trim();
        if (TextUtils.isEmpty(firstName)) {
            if (requestFocus) {
                mEdtFirstName.requestFocus();
                requestFocus = false;
            }
            mEdtFirstName.setError(getString(R.string.firstname_required_edit), drawable);
        }
        //Validate Last name
        String lastName = mEdtLastName.getText().toString().trim();
        if (TextUtils.isEmpty(lastName)) {
            if (requestFocus) {
                mEdtLastName.requestFocus();
                requestFocus = false;
            }
            mEdtLastName.setError(getString(R.string.lastname_required_edit), drawable);
        }

        if (requestFocus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both the save button and the photo layout were given this listener in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mBtnSave)) {
            if (validateData()) {
                sendData();
            }
        } else if (v.equals(mLytPhoto)) {
            // The picked image comes back through onImageSelected.
            selectImage();
        }
    }

    @Override
    public void onImageSelected(Bitmap image) {
        // Stored for sendData, and shown in place of the "add photo" label.
        mPhoto = image;
        mImgPhoto.setVisibility(View.VISIBLE);
        mTxvPhoto.setVisibility(View.GONE);
        mImgPhoto.setImageBitmap(mPhoto);
    }

    private void sendData() {
        // The label text is mapped back to a gender, and anything that is not the male or female
        // label becomes GENRE_OTHER, including an empty field.
        String gender = mEdtGender.getText().toString();
        final UserGenre userGenre = gender.equals(getString(R.string.gender_male)) ? UserGenre.GENRE_MALE:
                (gender.equals(getString(R.string.gender_female)) ? UserGenre.GENRE_FEMALE : UserGenre.GENRE_OTHER);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("email", mEdtEmail.getText().toString().trim());
        builder.addFormDataPart("firstName", mEdtFirstName.getText().toString().trim());
        builder.addFormDataPart("lastName", mEdtLastName.getText().toString().trim());
        builder.addFormDataPart("username", mEdtUsername.getText().toString().trim());
        builder.addFormDataPart("gender", userGenre.toString());

        // Tags left null, because there was no stored value and nothing was picked, leave the part
        // out. Set tags are turned back from zero-based positions, with day tag 14 sent as 15.
        if (mEdtDayOfBirth.getTag() != null) {
            builder.addFormDataPart("dayOfBirth", Integer.toString((int)mEdtDayOfBirth.getTag() + 1));
        }

        if (mEdtMonthOfBirth.getTag() != null) {
            builder.addFormDataPart("monthOfBirth", Integer.toString((int)mEdtMonthOfBirth.getTag() + 1));
        }
        if (mEdtYearOfBirth.getTag() != null) {
            builder.addFormDataPart("yearOfBirth", Integer.toString((int)mEdtYearOfBirth.getTag() + Utils.START_YEAR));
        }
        if (mEdtCountry.getTag() != null) {
            // The tag holds a country code, from either a Locale or the raw stored value.
            builder.addFormDataPart("country", (String) mEdtCountry.getTag());
        }
        builder.addFormDataPart("city", mEdtCity.getText().toString().trim());
        // Unlike the other text fields, the bio is sent untrimmed.
        builder.addFormDataPart("bio", mEdtBio.getText().toString());
        builder.addFormDataPart("receiveClientEmails", Boolean.toString(mReceiveClientEmails.isChecked()));
        builder.addFormDataPart("receiveSecondScreenEmails", Boolean.toString(mReceiveSecondScreenEmails.isChecked()));

        //Add photo
        final String avatarFile = "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        if (mPhoto!=null) {
            try {
                //Store it as file
                File newfile = new File(Utils.getExternalStorageDirectory(), avatarFile);
                FileOutputStream fos = new FileOutputStream(newfile);
                mPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                //Convert it to upload format
                builder.addFormDataPart("photo", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), newfile));
            } catch (IOException e) {
                Log.e(TAG, "Cannot attach photo", e);
                // Nothing is saved without the photo that was picked.
                ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), e.getMessage());
                return;
            }
        }

        // The form is hidden while the save runs, and both callbacks make it visible again.
        mContainer.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        mCall = mUsersService.saveProfile(builder.build());
        mCall.enqueue(new CallbackHandler<User>(getContext()) {
            @Override
            public void onSuccess(User response) {
                mCall = null;
                mContainer.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                // When no photo was attached this file doesn't exist, and delete just returns
                // false.
                final File file = new File(Utils.getExternalStorageDirectory(), avatarFile);
                file.delete();
                // Storing the server's copy means the next onCreate fills the form with the saved
                // data.
                ManagePreferences.setPreferencesUser(getActivity(), response);
                Toast.makeText(getActivity(),
                        R.string.changes_have_been_saved_successfully,
                        Toast.LENGTH_LONG).show();
                showMainScreen();
            }

            @Override
            public void onFailure(Throwable error) {
                mCall = null;
                // Once the fragment is detached, getString and the dialogs would need an attached
                // fragment, so only the call reference is cleared.
                if (!isAdded()) {
                    return;
                }
                mContainer.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                final File file = new File(Utils.getExternalStorageDirectory(), avatarFile);
                file.delete();

                // A ServerException's own message is shown, and any other failure is reported as a
                // connection problem.
                if (error instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), error.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong),
                            getString(R.string.internet_connection));
                }
            }
        });
    }

    /**
     * CLEAR_TOP finishes the activities above an existing MainActivity in the task, so the edit
     * screen's activity doesn't remain behind it.
     */
    public void showMainScreen() {
        Intent intent = new Intent(getContext(),MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Cancels all three requests, including a save still in progress.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mValidateEmailCall != null) {
            mValidateEmailCall.cancel();
            mValidateEmailCall = null;
        }
        if (mValidateUserNameCall != null) {
            mValidateUserNameCall.cancel();
            mValidateUserNameCall = null;
        }
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the existence checks are cancelled on pause, so a save started before pausing keeps
     * running and its callback still runs.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mValidateEmailCall != null) {
            mValidateEmailCall.cancel();
            mValidateEmailCall = null;
        }
        if (mValidateUserNameCall != null) {
            mValidateUserNameCall.cancel();
            mValidateUserNameCall = null;
        }
    }

    /**
     * getCompoundDrawablesRelative gives four slots with null for the empty sides, so those are
     * skipped.
     */
    public void adjustColor(Drawable[] drawables, int color) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Loads the icon tinted with edit_text_color, the same tint as the photo placeholder. It can
     * return null, which setCompoundDrawablesWithIntrinsicBounds treats as no icon.
     */
    private Drawable getDrawableIcon(int drawableId) {
        final Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
        if (drawable != null) {
            drawable.setColorFilter(
                    ContextCompat.getColor( getContext(), R.color.edit_text_color),
                    PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }
}
