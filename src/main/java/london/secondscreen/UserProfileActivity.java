/*
 * Shows one user's profile, chosen by the "userName" intent extra. onCreate builds the views and
 * image options, then calls loadData. loadData fetches the profile, plus a map of extra properties
 * when the hash_user_extension resource flag is true, and on success calls setData to fill the
 * header and createFragment to place that user's news feed below it. An app bar listener fades the
 * header and the toolbar background as the bar collapses and expands. Buttons follow or unfollow,
 * block or unblock, open follower lists or the full photo, or, on the signed-in user's own
 * profile, pick, crop and upload a cover image. mUser stays null until loading succeeds, and mCall
 * holds the pending profile request so onDestroy can cancel it.
 */
package london.secondscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.dialogs.ProgressHive;
import london.secondscreen.dialogs.ShowPictureDialog;
import london.secondscreen.entities.User;
import london.secondscreen.entities.UserGenre;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.Countries;
import london.secondscreen.utils.PictureTransformer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;

/**
 * One onClick method serves as the listener for the photo and the four buttons registered in
 * onCreate, and it dispatches on the view id.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtUsername;
    private TextView mTxtUserCity;
    private TextView mTxtBio;
    private Button mBtnFollow;
    private Button mBtnFollowing;
    private Button mBtnFollowers;
    private ImageView mVerified;
    private ImageView mImgUserPhoto;
    private ImageView mProfile_bg;
    /**
     * Built once in onCreate. Covers fade in over 300 ms, and the profile photo is drawn through
     * PictureTransformer. Each set has its own placeholder for loading, empty URI and failure.
     */
    private DisplayImageOptions mCoverOptions, mUserPhotoOptions;

    /**
     * Name of the profile to show, read from the "userName" extra. It is the key for both loadData
     * requests and is compared with mMyUserName to choose the options menu.
     */
    private String mUserName;
    private IUsersApi mUsersApi;
    /**
     * Null until a loadData request chain succeeds. It is assigned just before setData, which
     * reads it throughout.
     */
    private User mUser;
    /**
     * The loadData request that is in flight: first the profile call, then the properties call.
     * Each callback sets it back to null, so onDestroy cancels only a request that is still
     * pending.
     */
    private Call mCall;

    /**
     * Name of the signed-in user, from preferences. When it equals the shown user's name, setData
     * and the menu switch to own-profile controls.
     */
    private String mMyUserName;
    private View mHeaderContainer;
    private AppBarLayout mAppBarLayout;
    private Button mBtnEditCover;

    /**
     * Request code handed to PermissionUtils and matched again in onRequestPermissionsResult
     * before the cropper is reopened.
     */
    private static final int REQUEST_CAMERA_PERMISSION=1000;

    /**
     * Position of the app bar: fully open, fully collapsed, or somewhere between. The offset
     * listener keeps the last value so it changes views only when the position moves into a new
     * state.
     */
    private enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Extra key-value pairs, loaded only when the hash_user_extension flag is on. setData joins
     * their values into the info line. The field stays null while the flag is off.
     */
    private Map<String, String> mUserProperties;

    /**
     * The header container is hidden here and only made visible after a successful load, so no
     * half-filled profile is ever shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();

        // The title extra may be absent, in which case a null title is set.
        setTitle(getIntent().getStringExtra("title"));

        mUserName = getIntent().getStringExtra("userName");

        // The users API is created from the application's shared REST adapter. Every request in
        // this activity goes through this instance.
        mUsersApi = UILApplication.getRestAdapter(this).create(IUsersApi.class);

        // Cover image options: empty_icon is shown while loading, for an empty URI and on failure.
        // setData's listener then swaps a failed cover for the default cover.
        mCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_icon)
                .showImageForEmptyUri(R.drawable.empty_icon)
                .showImageOnFail(R.drawable.empty_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        mUserPhotoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_userphoto_menu) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_userphoto_menu) // resource or drawable
                .showImageOnFail(R.drawable.ic_userphoto_menu) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new PictureTransformer())
                .build();

        // Read once at creation. setData calls equals on it, so it has to be non-null by the time
        // a profile arrives.
        mMyUserName = ManagePreferences.getUserPreferences(this).getUserName();

        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        // verticalOffset is 0 when the bar is fully expanded and falls to minus the total scroll
        // range when it is fully collapsed. For example, with a range of 300, an offset of -300
        // gives COLLAPSED and -120 gives IDLE. The state field starts as null, so the first
        // callback always runs its branch's changes.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private UserProfileActivity.State state;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (verticalOffset == 0) {
                    if (state != UserProfileActivity.State.EXPANDED) {
                        // mutate() gives this toolbar its own drawable state, so the alpha change
                        // does not reach other views sharing the same background.
                        toolbar.getBackground().mutate().setAlpha(0);
                    }
                    state = UserProfileActivity.State.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != UserProfileActivity.State.COLLAPSED) {
                        // When collapsed, the header fades out and the toolbar becomes fully
                        // opaque, so the toolbar itself carries the title.
                        mHeaderContainer.animate().alpha(0.0f);
                        toolbar.getBackground().mutate().setAlpha(255);
                    }
                    state = UserProfileActivity.State.COLLAPSED;
                } else {
                    if (state != UserProfileActivity.State.IDLE) {
                        // The header fades back in only if a collapse had faded it out. Otherwise
                        // its alpha is left as it is.
                        if (mHeaderContainer.getAlpha() == 0.0f)
                            mHeaderContainer.animate().alpha(1.0f);
                        toolbar.getBackground().mutate().setAlpha(0);
                    }
                    state = UserProfileActivity.State.IDLE;
                }
            }
        });

        mHeaderContainer = findViewById(R.id.header_container);
        // The header stays GONE until a load succeeds, when loadData makes it visible.
        mHeaderContainer.setVisibility(View.GONE);

        mImgUserPhoto = (ImageView) findViewById(R.id.img_user_photo);
        mTxtUsername = (TextView) findViewById(R.id.txt_username);
        mTxtUserCity = (TextView) findViewById(R.id.txt_user_city);
        mBtnFollowers = (Button) findViewById(R.id.btn_user_followers);
        mBtnFollowing = (Button) findViewById(R.id.btn_user_following);
        mBtnFollow = (Button) findViewById(R.id.btn_follow);
        mTxtBio = (TextView) findViewById(R.id.txt_bio);
        mProfile_bg=(ImageView)findViewById(R.id.profile_bg);
        mVerified=(ImageView)findViewById(R.id.img_verified);
        mBtnEditCover=(Button)findViewById(R.id.btn_edit_cover);

        // All five views route to this activity's onClick, which tells them apart by view id.
        mImgUserPhoto.setOnClickListener(this);
        mBtnFollowers.setOnClickListener(this);
        mBtnFollowing.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
        mBtnEditCover.setOnClickListener(this);

        // Starts the network load. Everything that depends on mUser waits for its callbacks.
        loadData(mUserName);
    }

    /**
     * Fills every header view from mUser and mUserProperties. It needs mUser set beforehand, and
     * loadData assigns it immediately before calling this method.
     */
    public void setData() {
        // The photo URL is passed even when it is empty. mUserPhotoOptions then shows
        // ic_userphoto_menu in its place.
        ImageLoader.getInstance().displayImage(mUser.getPhotoImage(), mImgUserPhoto, mUserPhotoOptions,null);

        String coverImage=mUser.getCoverImage();

        // An empty cover URL goes straight to the default cover. A non-empty URL that fails to
        // load is replaced with the same default by onLoadingFailed.
        if(!TextUtils.isEmpty(coverImage)) {
            ImageLoader.getInstance().displayImage(coverImage, mProfile_bg, mCoverOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    mProfile_bg.setImageResource(R.drawable.default_cover_photo);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            mProfile_bg.setImageResource(R.drawable.default_cover_photo);
        }

        // On the signed-in user's own profile, the follow button is hidden and the cover editing
        // button is shown. On anyone else's profile, the reverse applies.
        if(mMyUserName.equals(mUser.getUserName())){
            mBtnFollow.setVisibility(View.GONE);
            mBtnEditCover.setVisibility(View.VISIBLE);
        }else{
            mBtnFollow.setVisibility(View.VISIBLE);
            mBtnEditCover.setVisibility(View.GONE);

            // Being blocked takes precedence over following. While blocked, the button reads
            // "unblock", and onClick sends it to unblockUser.
            if (mUser.isBlocked()) {
                mBtnFollow.setBackgroundResource(R.color.button_color_blocked);
                mBtnFollow.setText(R.string.unblock);
            }else {
                mBtnFollow.setBackgroundResource(mUser.isFollowing() ? R.color.button_color_following : R.color.button_color_not_following);
                mBtnFollow.setText(mUser.isFollowing() ? getText(R.string.following) : getText(R.string.follow));
            }
        }

        mTxtUsername.setText(mUser.getFullName());

        // Builds the info line. The property values and the gender are joined with " | ", then a
        // newline follows, then the location. For example, values "Actor" and "Paris" for a male
        // user living in London, GB give "Actor | Paris | Male\nUnited Kingdom, London".
        StringBuilder stringBuilder=new StringBuilder();

        if(mUserProperties!=null){

            if(stringBuilder.length()>0){
                stringBuilder.append("\n");
            }

            // Values appear in the map's own iteration order, and its keys are never shown.
            for (Map.Entry<String, String> entry : mUserProperties.entrySet()) {
                if(stringBuilder.length()>0){
                    stringBuilder.append(" | ");
                }
                stringBuilder.append(entry.getValue());
            }

            // Gender is added only when the properties map is non-null. GENRE_MALE maps to the
            // male label, GENRE_FEMALE to the female label, and any other non-null value to the
            // "other" label.
            if(mUser.getGender()!=null) {
                if(stringBuilder.length()>0){
                    stringBuilder.append(" | ");
                }
                stringBuilder.append(mUser.getGender().equals(UserGenre.GENRE_MALE) ?
                        getString(R.string.gender_male) : getString(mUser.getGender().equals(UserGenre.GENRE_FEMALE) ? R.string.gender_female : R.string.gender_other));
            }
        }


        // The newline is added whenever anything came before it, even when no location follows.
        // The text can therefore end in a line break.
        if(stringBuilder.length()>0){
            stringBuilder.append("\n");
        }

        // The country is used as a key into Countries.loadCountryLocales. A match is shown as the
        // country's name in the device's language, and an unknown key is shown as it is, followed
        // by ", " and the city.
        if(!TextUtils.isEmpty(mUser.getCity()) && !TextUtils.isEmpty(mUser.getCountry())){
            Map<String, Locale> map=Countries.loadCountryLocales();
            Locale locale=map.get(mUser.getCountry());

            if(locale!=null){
                stringBuilder.append(locale.getDisplayCountry()+", "+mUser.getCity());
            }else{
                stringBuilder.append(mUser.getCountry()+", "+mUser.getCity());
            }
        }else if(!TextUtils.isEmpty(mUser.getCity())){
            stringBuilder.append(mUser.getCity());
        }else if(!TextUtils.isEmpty(mUser.getCountry())){
            // With only a country, the same lookup is used: a matched locale's display name is
            // shown, otherwise the raw value.
            Map<String, Locale> map=Countries.loadCountryLocales();
            Locale locale=map.get(mUser.getCountry());

            if(locale!=null){
                stringBuilder.append(locale.getDisplayCountry());
            }else{
                stringBuilder.append(mUser.getCountry());
            }

        }

        mTxtUserCity.setText(stringBuilder.toString());

        // Each count goes on the first line of its button, with the label beneath it.
        mBtnFollowers.setText(String.valueOf(mUser.getNumberOfFollowers()) + "\n" + getString(R.string.followers));
        mBtnFollowing.setText(String.valueOf(mUser.getNumberOfFollowing()) + "\n" + getString(R.string.following));

        // The bio arrives XML-escaped; "&amp;" is shown as "&".
        mTxtBio.setText(StringEscapeUtils.unescapeXml(mUser.getBio()));
        // The verified badge is removed from layout entirely, rather than just hidden, when the
        // user is not verified.
        mVerified.setVisibility(mUser.isVerified() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a progress dialog the user cannot cancel, then requests the profile. If the flag is
     * on, it also requests the properties. Only once everything succeeds are mUser and
     * mUserProperties stored, setData and createFragment run, the header revealed and the menu
     * rebuilt. Any failure dismisses the dialog and leaves earlier state untouched.
     */
    public void loadData(final String userName) {
        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getSupportFragmentManager(), "");
        progressHive.setCancelable(false);

        mCall = mUsersApi.profile(userName);

        mCall.enqueue(new CallbackHandler<User>(this) {
            @Override
            public void onSuccess(final User user) {

                // The boolean resource decides whether a second request is chained. Both requests
                // go through mCall, so onDestroy can cancel whichever of them is pending.
                if(getResources().getBoolean(R.bool.hash_user_extension)) {

                    mCall = mUsersApi.loadProperties(userName);

                    mCall.enqueue(new CallbackHandler<Map<String, String>>(UserProfileActivity.this) {
                        @Override
                        public void onSuccess(Map<String, String> response) {
                            // Cleared first, so onDestroy does not try to cancel a call that has
                            // already completed.
                            mCall = null;

                            progressHive.dismissAllowingStateLoss();

                            // The properties must be in place before setData, which reads
                            // mUserProperties only when it is non-null.
                            mUserProperties = response;

                            mUser = user;

                            setData();

                            // Uses the freshly loaded user's id for the feed below the header.
                            createFragment(user);

                            mHeaderContainer.setVisibility(View.VISIBLE);

                            // Expanding with animation returns the bar to offset 0. The listener
                            // then makes the toolbar background transparent again over the visible
                            // header.
                            mAppBarLayout.setExpanded(true, true);

                            //Needed to update the menu optios according to the user
                            invalidateOptionsMenu();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            mCall = null;

                            progressHive.dismissAllowingStateLoss();

                            // A failure whose message is exactly "Canceled" only dismisses the
                            // dialog. onDestroy cancels mCall, and that failure needs no error
                            // dialog.
                            if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled")) return;

                            // A ServerException's own message is shown. Any other throwable is
                            // reported with the generic internet connection text.
                            if (t instanceof ServerException) {
                                ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), t.getMessage());
                            } else {
                                ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                            }
                        }
                    });
                }else{
                    // When the flag is off, this path does the same work as the properties success
                    // callback but leaves mUserProperties unchanged, which is null on a first
                    // load. setData then shows only the location line.
                    mCall = null;

                    progressHive.dismissAllowingStateLoss();

                    mUser = user;

                    setData();

                    createFragment(user);

                    mHeaderContainer.setVisibility(View.VISIBLE);

                    mAppBarLayout.setExpanded(true, true);

                    //Needed to update the menu optios according to the user
                    invalidateOptionsMenu();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;

                progressHive.dismissAllowingStateLoss();

                if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled")) return;

                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the pending profile or properties request. Calls already finished have reset
        // mCall to null, so they are skipped here.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    /**
     * Until a profile is loaded, only the news_feed menu is inflated. After invalidateOptionsMenu,
     * the own profile adds user_profile and any other profile adds report_user. The test compares
     * the requested userName extra, not the loaded user's name.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (mUser != null) {

            if (mMyUserName.equals(mUserName)) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.user_profile, menu);

            } else {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.report_user, menu);

            }
        }

        // Inflated in every case, and added after the profile-specific items.
        getMenuInflater().inflate(R.menu.news_feed, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each handled id returns true right after acting. Any other item falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.edit:
                Intent intent = new Intent(UserProfileActivity.this, EditProfileActivity.class);
                intent.putExtra("title", getString(R.string.title_edit_profile));
                startActivity(intent);

                return true;

            case android.R.id.home:
                finish();

                return true;

            case R.id.search:
                // The search screen opens with only a title, without the followerId or followingId
                // extra that the follower buttons pass.
                Intent in = new Intent(UserProfileActivity.this, UsersActivity.class);
                in.putExtra("title", getString(R.string.title_search_users));
                startActivity(in);

                return true;

            case R.id.report_user:
                reportUser();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the up arrow unless the caller passes showBackButton as false. A missing extra counts
     * as true. Pressing the arrow finishes this activity.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
        }
    }

    /**
     * Shows the news feed filtered by this user's id. replace() keeps a single feed fragment in
     * content_frame if the profile is loaded again; the profile may arrive after the activity went
     * to the background, so state loss is allowed.
     */
    public void createFragment(final User user) {
        Bundle bundle = new Bundle();
        // The user's numeric id, not the name, is handed to the feed fragment under the "userId"
        // argument key.
        bundle.putLong("userId", user.getId());

        Fragment newsFeedFragment = new NewsFeedFragment();
        newsFeedFragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, newsFeedFragment)
                .commitAllowingStateLoss();
    }

    /**
     * which is the index of the item picked in reportUser's list. 0 asks for a free-text reason
     * and sends a report, 1 asks for confirmation and then blocks the user, and any other index
     * does nothing.
     */
    public void doReportUser(int which) {

        switch (which) {

            case 0:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setMessage(R.string.why_report_user);

                // The reason is typed in this field and read only when OK is pressed. An empty
                // reason is sent as an empty string.
                final EditText input = new EditText(this);
                alert.setView(input);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String message = input.getText().toString();

                        // The progress dialog is shown before the report request is enqueued, and
                        // both callbacks dismiss it.
                        final ProgressHive progressHive = new ProgressHive();
                        progressHive.setCancelable(false);
                        progressHive.show(getSupportFragmentManager(), "");

                        // The report is keyed by the loaded user's id. Nothing about mUser or the
                        // buttons changes afterwards.
                        mUsersApi.reportUser(mUser.getId(), message).enqueue(new CallbackHandler<MessageResponse>(UserProfileActivity.this) {
                            @Override
                            public void onSuccess(MessageResponse response) {
                                progressHive.dismissAllowingStateLoss();

                                // The server's response message is shown as a short toast.
                                Toast.makeText(UserProfileActivity.this, response.message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                progressHive.dismissAllowingStateLoss();

                                if (t instanceof ServerException) {
                                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), t.getMessage());
                                } else {
                                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                                }
                            }
                        });
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
                break;

            case 1:

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setMessage(R.string.block_user);

                // Blocking starts only after this confirmation, and the actual request is made in
                // blockUser.
                dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        blockUser();
                    }
                });

                // A null listener means Cancel just closes the dialog.
                dialog.setNegativeButton(getString(android.R.string.cancel), null);

                dialog.show();

                break;
        }
    }

    /**
     * Lists the report_user_menu entries and passes the position of the tapped entry to
     * doReportUser as which.
     */
    public void reportUser() {

        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
        builder.setItems(R.array.report_user_menu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doReportUser(which);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialogMenu = builder.create();
        dialogMenu.show();
    }

    /**
     * Dispatches on the id of the tapped view. Followers and following both open UsersActivity;
     * they differ only in title and in whether the user's id goes under followerId or followingId.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_user_followers:
                Intent intent = new Intent(UserProfileActivity.this, UsersActivity.class);
                intent.putExtra("title", getString(R.string.followers));
                intent.putExtra("followerId", mUser.getId());
                startActivity(intent);
                break;

            case R.id.btn_user_following:
                Intent in = new Intent(UserProfileActivity.this, UsersActivity.class);
                in.putExtra("title", getString(R.string.following));
                in.putExtra("followingId", mUser.getId());
                startActivity(in);
                break;

            case R.id.img_user_photo:
                // The full-size photo dialog opens only once a profile has loaded, because the URL
                // comes from mUser.
                if (mUser != null) {
                    ShowPictureDialog showPictureDialog = new ShowPictureDialog();
                    showPictureDialog.setUrlPhoto(mUser.getPhotoImage());
                    showPictureDialog.show(getSupportFragmentManager(), null);
                }
                break;

            case R.id.btn_follow:

                // The same button unblocks while the user is blocked and otherwise toggles
                // following, matching the label that setData chose.
                if(mUser.isBlocked()){
                    unblockUser();
                }else{
                    followUser();
                }

                break;

            case R.id.btn_edit_cover:
                // Cover editing starts here. The button is visible only on the signed-in user's
                // own profile.
                selectImage();
                break;
        }
    }

    /**
     * Blocks the shown user. Unlike unblockUser, nothing changes locally until the server
     * confirms. On success the user is marked not following and blocked, the button switches to
     * unblock, and a "refresh_news_feeds" local broadcast is sent.
     */
    private void blockUser() {

        final ProgressHive progressHive = new ProgressHive();
        progressHive.setCancelable(false);
        progressHive.show(getSupportFragmentManager(), "");

        mUsersApi.blockUser(mUser.getId()).enqueue(new CallbackHandler<MessageResponse>(this) {
            @Override
            public void onSuccess(MessageResponse response) {

                progressHive.dismissAllowingStateLoss();

                mUser.setFollowing(false);
                mUser.setBlocked(true);

                mBtnFollow.setBackgroundResource(R.color.button_color_blocked);
                mBtnFollow.setText(R.string.unblock);

                // Receivers registered for "refresh_news_feeds" within this process get this
                // broadcast after the block.
                LocalBroadcastManager.getInstance(UserProfileActivity.this).sendBroadcast(new Intent("refresh_news_feeds"));

                Toast.makeText(UserProfileActivity.this, response.message,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t) {
                progressHive.dismissAllowingStateLoss();

                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    /**
     * Local state and the button switch to not-following before the request is sent, and back to
     * blocked if it fails.
     */
    private void unblockUser() {

        // Following is cleared as well, so the button falls back to a plain "follow" rather than
        // "following".
        mUser.setFollowing(false);
        mUser.setBlocked(false);

        mBtnFollow.setBackgroundResource(R.color.button_color_not_following);
        mBtnFollow.setText(getText(R.string.follow));

        final ProgressHive progressHive = new ProgressHive();
        progressHive.setCancelable(false);
        progressHive.show(getSupportFragmentManager(), "");

        // On success the optimistic state already matches the server, so only the dialog and a
        // toast remain.
        mUsersApi.unblockUser(mUser.getId()).enqueue(new CallbackHandler<MessageResponse>(this) {
            @Override
            public void onSuccess(MessageResponse response) {

                progressHive.dismissAllowingStateLoss();

                Toast.makeText(UserProfileActivity.this, response.message,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t) {
                // Following is not restored here, because the unblock path had already cleared it
                // and a blocked user was shown as not following.
                progressHive.dismissAllowingStateLoss();
                // The user is still blocked on the server.
                mUser.setBlocked(true);
                mBtnFollow.setBackgroundResource(R.color.button_color_blocked);
                mBtnFollow.setText(R.string.unblock);

                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    /**
     * Decides between unfollow and follow from the current mUser.isFollowing(). The flag and
     * button change only after the server succeeds, and both outcomes send the
     * "refresh_news_feeds" broadcast. Only the unfollow path shows the server's message as a
     * toast.
     */
    private void followUser() {

        final ProgressHive progressHive = new ProgressHive();
        progressHive.setCancelable(false);
        progressHive.show(getSupportFragmentManager(), "");

        if (mUser.isFollowing()) {

            mUsersApi.unFollowUser(mUser.getId()).enqueue(new CallbackHandler<MessageResponse>(this) {
                @Override
                public void onSuccess(MessageResponse response) {

                    progressHive.dismissAllowingStateLoss();

                    mUser.setFollowing(false);

                    // Following has just been set to false, so this always picks the not-following
                    // colour and the "follow" label.
                    mBtnFollow.setBackgroundResource(mUser.isFollowing()
                            ? R.color.button_color_following : R.color.button_color_not_following);
                    mBtnFollow.setText(mUser.isFollowing()
                            ? getText(R.string.following) : getText(R.string.follow));

                    LocalBroadcastManager.getInstance(UserProfileActivity.this).sendBroadcast(new Intent("refresh_news_feeds"));

                    Toast.makeText(UserProfileActivity.this, response.message,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Throwable t) {
                    progressHive.dismissAllowingStateLoss();

                    if (t instanceof ServerException) {
                        ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), t.getMessage());
                    } else {
                        ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                    }
                }
            });

        } else {

            mUsersApi.followUser(mUser.getId()).enqueue(new CallbackHandler<MessageResponse>(this) {
                @Override
                public void onSuccess(MessageResponse response) {

                    progressHive.dismissAllowingStateLoss();

                    mUser.setFollowing(true);

                    // Following has just been set to true, so this always picks the following
                    // colour and label.
                    mBtnFollow.setBackgroundResource(mUser.isFollowing()
                            ? R.color.button_color_following : R.color.button_color_not_following);
                    mBtnFollow.setText(mUser.isFollowing()
                            ? getText(R.string.following) : getText(R.string.follow));

                    LocalBroadcastManager.getInstance(UserProfileActivity.this).sendBroadcast(new Intent("refresh_news_feeds"));
                }

                @Override
                public void onFailure(Throwable t) {
                    progressHive.dismissAllowingStateLoss();

                    if (t instanceof ServerException) {
                        ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), t.getMessage());
                    } else {
                        ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                    }
                }
            });
        }
    }

    /**
     * Opens the cropper at once when PermissionUtils reports that it may proceed. Otherwise,
     * doSelectImage runs only later, from onRequestPermissionsResult, after the grant for
     * REQUEST_CAMERA_PERMISSION succeeds.
     */
    public void selectImage(){

        if(PermissionUtils.mayRequestCameraAndExternalStorage(REQUEST_CAMERA_PERMISSION, this)){
            doSelectImage();
        }
    }

    /**
     * Starts the cropper with a 1920:1280 aspect ratio, which is 3:2, and a requested output size
     * of 1920 by 1280. The result comes back through onActivityResult with CropImage's request
     * code.
     */
    private void doSelectImage() {

        CropImage
                .activity()
                .setAspectRatio(1920,1280)
                .setRequestedSize(1920, 1280)
                .start(UserProfileActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the cropper's request code is handled here, and every other code goes to the
        // superclass. A result that is neither OK nor an error, such as the user backing out, is
        // ignored.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri resultUri = result.getUri();

                // Posting to a new main-thread Handler lets onActivityResult return before the
                // upload starts and shows its progress dialog.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        uploadCoverPhoto(resultUri);
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The cropper's own error message is shown in a long toast.
                Toast.makeText(UserProfileActivity.this, result.getError().getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void uploadCoverPhoto(final Uri resultUri){
        // The URI's path is treated as a local file path. The cropped file is uploaded and then
        // deleted, whichever way the request ends.
        final File file = new File(resultUri.getPath());

        final ProgressHive progressHive = new ProgressHive();
        progressHive.setCancelable(false);
        progressHive.show(getSupportFragmentManager(), "");

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("photo", "photo", RequestBody.create(MediaType.parse("image/*"), file));

        mUsersApi.uploadCoverPhoto(builder.build()).enqueue(new CallbackHandler<User>(this) {
            @Override
            public void onSuccess(User response) {

                // The returned user replaces the stored current user in preferences. Only the
                // cover view is redrawn, while mUser keeps its previous cover URL.
                progressHive.dismissAllowingStateLoss();

                //Save the current user
                ManagePreferences.setPreferencesUser(UserProfileActivity.this, response);

                ImageLoader.getInstance().displayImage(response.getCoverImage(), mProfile_bg, mCoverOptions);

                file.delete();
            }

            @Override
            public void onFailure(Throwable t) {
                progressHive.dismissAllowingStateLoss();
                // The temporary file is removed before the error is reported, just as on success.
                file.delete();

                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(UserProfileActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only this activity's camera request code is handled here. When the grant succeeds, the
        // cropper opens 100 ms later through a main-thread Handler; a denial shows a toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSelectImage();
                    }
                }, 100);

            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
