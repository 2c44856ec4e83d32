/*
 * Shows one event passed in the launching intent: a header with photo, name, venue, dates and a
 * follow button, above a NewsFeedFragment feed for that event. onCreate wires the collapsing app
 * bar and the floating create button, fills the header through setEventData, and loads the
 * "everything" feed. The two tab buttons swap in a new feed fragment with the trending flag set or
 * cleared. The follow button calls the events API and flips the local follow state and button look
 * only after the server answers successfully.
 */
package london.secondscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.dialogs.ProgressHive;
import london.secondscreen.entities.Event;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IEventsApi;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.Utils;

import retrofit2.Call;

public class EventDetailActivity extends BaseActivity {

    /**
     * Event parceled under the "event" extra; the header, the feed and the follow calls all read
     * it, so the activity needs that extra to be present.
     */
    private Event mEvent;
    private IEventsApi mEventsService;
    private TextView mLblArtist;
    private Button mTbtEverything;
    private Button mTbtTrending;
    private ImageView mImgEvent;
    private Button mBtnTrack;
    private ImageButton mBtnVoting;
    private AppBarLayout mAppBarLayout;
    private View mHeaderContainer;
    private TextView lblVenue;
    private TextView lblDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // Must run before setEventData and createFragment, since both dereference mEvent.
        mEvent = getIntent().getParcelableExtra("event");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();
        setTitle(getIntent().getStringExtra("title"));

        ((FloatingActionButton) findViewById(R.id.create)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof NewsFeedFragment)
                    ((NewsFeedFragment) fragment).createNewPos();
            }
        });

        // Kept in a field because toggleTrack later builds follow and unfollow calls from it.
        mEventsService = UILApplication.getRestAdapter(this).create(IEventsApi.class);

        setEventData();

        mHeaderContainer = findViewById(R.id.header_container);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // verticalOffset is 0 when the bar is fully expanded and -getTotalScrollRange() when it is
        // fully collapsed. The state field makes each branch's side effects run only once per
        // transition, not on every scroll pixel. It starts as null, so the first callback always
        // applies.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            private State state;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fully expanded: the toolbar background is made transparent so the header shows
                // through.
                if (verticalOffset == 0) {
                    if (state != State.EXPANDED) {
                        // mutate() gives this toolbar its own drawable state, so changing the
                        // alpha does not alter other views that share the same background
                        // drawable.
                        toolbar.getBackground().mutate().setAlpha(0);
                    }
                    state = State.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != State.COLLAPSED) {
                        mHeaderContainer.animate().alpha(0);
                        toolbar.getBackground().mutate().setAlpha(255);
                    }
                    state = State.COLLAPSED;
                } else {
                    if (state != State.IDLE) {
                        // The header is faded back in when leaving a collapse, whose fade-out may
                        // still run, or once it has faded out to exactly 0.
                        if (state == State.COLLAPSED || mHeaderContainer.getAlpha() == 0)
                            mHeaderContainer.animate().alpha(1);
                        toolbar.getBackground().mutate().setAlpha(0);
                    }
                    state = State.IDLE;
                }
            }
        });

        // Starts with the "everything" feed (isTrending false), matching the tab that setEventData
        // marks selected.
        createFragment(mEvent, false);

        mHeaderContainer.setVisibility(View.VISIBLE);
        mAppBarLayout.setExpanded(true, true);

    }

    /**
     * Binds the header views to mEvent and attaches their click listeners; it marks the everything
     * tab selected, which must agree with the first feed created in onCreate.
     */
    public void setEventData() {
        mImgEvent = (ImageView) findViewById(R.id.img_event);
        mLblArtist = (TextView) findViewById(R.id.lbl_artist);
        lblVenue = (TextView) findViewById(R.id.lbl_location);
        lblDate = (TextView) findViewById(R.id.lbl_date);
        mBtnTrack = (Button) findViewById(R.id.btn_track);
        mBtnVoting = (ImageButton) findViewById(R.id.btn_voting);
        mTbtEverything = (Button)findViewById(R.id.tbt_everything);
        mTbtTrending = (Button)findViewById(R.id.tbt_trending);
        // The placeholder icon covers loading, a missing URL and a failed load; loaded images are
        // cached in memory and on disk and fade in over 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_icon)
                .showImageForEmptyUri(R.drawable.empty_icon)
                .showImageOnFail(R.drawable.empty_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        ImageLoader.getInstance().displayImage(mEvent.getPhotoImage(), mImgEvent, options, null);

        mLblArtist.setText(mEvent.getName());
        lblVenue.setText(mEvent.getVenue());
        // Follow state drives both colour and label: following shows the "following" colour with
        // the untrack text, otherwise the other colour with the track text; toggleTrack repeats
        // this after a change.
        mBtnTrack.setBackgroundResource(mEvent.isFollowing() ? R.color.button_color_following : R.color.button_color_not_following);
        mBtnTrack.setText(getString(mEvent.isFollowing() ? R.string.untrack : R.string.track));
        mTbtEverything.setSelected(true);

        mTbtEverything.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-tapping the selected tab returns early so the current feed is not rebuilt;
                // otherwise the tabs are switched so exactly one is selected.
                if(mTbtEverything.isSelected())
                    return;
                mTbtEverything.setSelected(true);
                mTbtTrending.setSelected(false);
                createFragment(mEvent, false);
            }
        });

        mTbtTrending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTbtTrending.isSelected())
                    return;
                mTbtEverything.setSelected(false);
                mTbtTrending.setSelected(true);
                createFragment(mEvent, true);
            }
        });

        mBtnTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTrack();
            }
        });

        // The voting button appears only when the event has at least one song; getSongs() must not
        // return null here.
        mBtnVoting.setVisibility(mEvent.getSongs().size() > 0 ? View.VISIBLE : View.GONE);

        mBtnVoting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EventDetailActivity.this, SongsActivity.class);
                intent.putExtra("title", getString(R.string.title_vote));
                intent.putExtra("eventId", mEvent.getId());
                startActivity(intent);
            }
        });

        // Dates are formatted in UTC, not the device zone, so the shown time is the instant's UTC
        // clock time; for example, a start of 0 ms prints as "01 January 0:00" in an English
        // locale.
        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd MMMM H:mm", Locale.getDefault());
        dayFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date startDate = new Date(mEvent.getStartDate());
        Date endDate = new Date(mEvent.getEndDate());
        // A single timestamp is shown when Utils.isSameDay accepts both dates; otherwise both are
        // put into the date_range string.
        if (Utils.isSameDay(startDate, endDate)) {
            lblDate.setText(dayFormatter.format(startDate));
        } else {
            lblDate.setText(getString(R.string.date_range, dayFormatter.format(startDate), dayFormatter.format(endDate)));
        }
    }

    /**
     * Sends follow or unfollow depending on the current state and flips mEvent's flag only in
     * onSuccess, so after a failure the button still matches the last confirmed state.
     */
    private void toggleTrack() {
        // The non-cancelable progress dialog blocks further taps until the request ends, so a
        // second toggle cannot be sent mid-request.
        final ProgressHive progressHive = new ProgressHive();
        progressHive.setCancelable(false);
        progressHive.show(getSupportFragmentManager(), "");
        Call<MessageResponse> call = mEvent.isFollowing() ? mEventsService.unFollowEvent(mEvent.getId()) : mEventsService.followEvent(mEvent.getId());
        call.enqueue(new CallbackHandler<MessageResponse>(this) {
            @Override
            public void onSuccess(MessageResponse response) {
                // dismissAllowingStateLoss lets the dialog close even when the callback arrives
                // after the activity has saved its state.
                progressHive.dismissAllowingStateLoss();
                mEvent.setFollowing(!mEvent.isFollowing());
                mBtnTrack.setBackgroundResource(mEvent.isFollowing() ? R.color.button_color_following : R.color.button_color_not_following);
                mBtnTrack.setText(getString(mEvent.isFollowing() ? R.string.untrack : R.string.track));
            }

            @Override
            public void onFailure(Throwable error) {
                progressHive.dismissAllowingStateLoss();
                // A ServerException's message is shown as it is; any other error is reported as a
                // connection problem.
                if (error instanceof ServerException)
                    ErrorDialog.showErrorMessage(EventDetailActivity.this, getString(R.string.something_wrong), error.getMessage());
                else
                    ErrorDialog.showErrorMessage(EventDetailActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_feed, menu);
        // The tickets item is offered only when the event has a non-empty ticket link, which the
        // tickets branch below opens.
        if (!TextUtils.isEmpty(mEvent.getTicketLink())) {
            getMenuInflater().inflate(R.menu.tickets, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Opens the ticket link in a Custom Tab tinted with the app's primary colour.
        if (id == R.id.tickets) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(mEvent.getTicketLink()));
            return true;
        } else if (id == R.id.search) {
            Intent searchUsers = new Intent(this, UsersActivity.class);
            searchUsers.putExtra("title", getString(R.string.title_search_users));
            startActivity(searchUsers);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Up arrow is shown unless the caller passes "showBackButton" as false; tapping it
     * finishes the activity.
     */
    private void setupActionBar() {
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
    }

    /**
     * Each call builds a fresh NewsFeedFragment from the event id and trending flag and replaces
     * whatever is in content_frame. The transaction is not added to the back stack, so Back leaves
     * the activity instead of returning to the previous feed.
     */
    public void createFragment(Event event, boolean isTrending) {
        Bundle bundle = new Bundle();
        bundle.putLong("eventId", event.getId());
        bundle.putBoolean("isTrendingFlag", isTrending);

        Fragment fragment = new NewsFeedFragment();
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Last state applied by the app bar listener; IDLE means partly scrolled.
     */
    private enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

}
