/*
 * Shows a paged list of battle posts through BattlesAdapter, fetching 15 at a time from the battle
 * API, with an optional user id from the arguments. loadData keeps at most one request in flight
 * in mCall; onRefresh resets paging and cancels that request, and scrolling to the end asks for
 * the next page. A local broadcast named refresh_news_feeds refreshes at once if the fragment is
 * resumed, or marks a refresh for onResume. Between onStart and onStop a handler ticks each second
 * to redraw the countdown clocks of visible rows, and taps open battle, like, share and profile
 * screens.
 */
package london.secondscreen.battle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import london.secondscreen.NewsFeedAdapter;
import london.secondscreen.R;
import london.secondscreen.ShareFragment;
import london.secondscreen.UILApplication;
import london.secondscreen.UserProfileActivity;
import london.secondscreen.UsersActivity;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.Shareable;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ILikesApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class BattlesFragment extends ShareFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    protected static final int PAGE_SIZE = 15;
    /**
     * Main-thread handler driving the clock; the runnable reposts itself every second until onStop
     * removes it.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            updateTimer();
            mHandler.postDelayed(mRunnable, 1000);
        }
    };
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner offset is set to the action bar height so it appears below the bar
            // before the refresh starts.
            if (isResumed()) {
                TypedValue tv = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
                mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                        getResources().getDimensionPixelSize(tv.resourceId));
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            } else {
                // Not resumed, so the refresh is deferred to onResume through this flag.
                mRefreshData = true;
            }
        }
    };
    private TooltipWindow mTooltipWindow;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set from the server's last flag; while true loadData starts no request.
     */
    private boolean mLastPage;
    /**
     * Zero-based page to request next; 0 means the next response replaces the list.
     */
    private int mPage;
    private User mUser;
    private Long mUserId;
    private ListView mListView;
    private List<Post> mItems;
    private BattlesAdapter mAdapter;
    private IBattleApi mBattleApi;
    /**
     * Request in flight, or null; it doubles as the guard against overlapping loads.
     */
    private Call<PageResponse<Post>> mCall;
    private boolean mRefreshData;
    private ILikesApi mLikesApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mUser = ManagePreferences.getUserPreferences(getContext());

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong returns 0 when the key is absent; without arguments mUserId stays
            // null.
            mUserId = args.getLong("userId");
        }

        mItems = new ArrayList<>();

        mLikesApi = UILApplication.getRestAdapter(getContext()).create(ILikesApi.class);
        mBattleApi = UILApplication.getRestAdapter(getContext()).create(IBattleApi.class);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment, even while it is stopped.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, new IntentFilter("refresh_news_feeds"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(BattlesFragment.this);

        // The adapter shares mItems with this fragment, so the callbacks change the list directly
        // and then call notifyDataSetChanged.
        mAdapter = new BattlesAdapter(getContext(), mItems, mUser, this);

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setEmptyView(view.findViewById(R.id.empty_view));
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);

        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId));
        // After the last page loadData starts nothing, so the spinner stays off.
        mSwipeRefreshLayout.setRefreshing(!mLastPage);

        loadData();
    }

    public void loadData() {
        // Returns at once while a request is in flight or after the last page, so repeated scroll
        // events start no duplicate requests.
        if (mCall != null || mLastPage) {
            return;
        }

        CallbackHandler<PageResponse<Post>> callback = new CallbackHandler<PageResponse<Post>>(getContext()) {
            @Override
            public void onSuccess(PageResponse<Post> response) {
                // Clearing mCall first lets the next scroll or refresh start a new request.
                mCall = null;

                mSwipeRefreshLayout.setRefreshing(false);

                if (mPage == 0) {
                    mItems.clear();
                }
                mItems.addAll(response.data);
                mAdapter.notifyDataSetChanged();

                // The page advances only when the server reports a next page; otherwise the same
                // page number is kept for the next request.
                mPage = response.hasNext ? mPage + 1 : mPage;
                mLastPage = response.last;
            }

            @Override
            public void onFailure(Call<PageResponse<Post>> call, Throwable t) {
                // A request cancelled by a refresh is forgotten.
                if (!call.isCanceled()) super.onFailure(call, t);
            }

            @Override
            public void onFailure(Throwable t) {
                // Clears the in-flight request and the spinner even when detached, but skips the
                // dialog then because it needs an activity.
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);

                if (getActivity() == null) {
                    return;
                }
                // Server errors show their own message; any other failure shows the connection
                // message.
                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        };

        mCall = mBattleApi.battles(mUserId, mPage, PAGE_SIZE);

        mCall.enqueue(callback);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Removing first keeps a repeated onStart from starting a second ticking chain.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The clock stops while the fragment is not visible; onStart restarts it.
        mHandler.removeCallbacks(mRunnable);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);

        // Cancelling makes the failure callback see a cancelled call, so no error dialog is raised
        // for a destroyed fragment.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the refresh that the broadcast receiver deferred while the fragment was not
        // resumed.
        if (mRefreshData) {
            mRefreshData = false;

            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.battles, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.new_entry:
                Intent intent = new Intent(getContext(), CreateBattleActivity.class);
                startActivity(intent);
                return true;
            case R.id.info:
                // The tooltip is built once and reused; it is anchored to the info menu item's
                // view and shown only if not already showing.
                if (mTooltipWindow == null) {
                    mTooltipWindow = new TooltipWindow((ViewGroup) getView(), getContext(), R.layout.tooltip_layout);
                }
                if (!mTooltipWindow.isTooltipShown()) {
                    View view = getActivity().findViewById(R.id.info);
                    mTooltipWindow.showToolTip(view);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row opens the battle screen with the whole Post passed as an extra.
        Object item = mListView.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        if (item instanceof Post) {
            Post post = (Post) item;

            Intent intent = new Intent(getContext(), BattleActivity.class);
            intent.putExtra("post", post);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging so the next response replaces the list. A request in flight is cancelled,
        // so that loadData asks for page 0.
        mPage = 0;
        // Clearing the last-page flag lets a list that had reached its end load again.
        mLastPage = false;
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        loadData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen. Example: first 10, 5 visible and 15 total gives 15
        // equal to 15, so the next page is requested.
        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

        // a list showing its only item does not trigger loading
        if (loadMore && totalItemCount != 0 && !(visibleItemCount == 1 && totalItemCount == 1)) {
            loadData();
        }

        // Pull-to-refresh is enabled only when the first row is at the top with its top edge not
        // scrolled above the list, so the gesture cannot fire mid-list.
        int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
        mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; each case reads the tag BattlesAdapter set on that
        // view: a Post for the like, counter, share and first contestant views, a User for the
        // second contestant.
        switch (view.getId()) {
            case R.id.txt_like_event:
                addEventLike((TextView) view);
                break;
            case R.id.txt_like_event_counter:
                Post pLike = (Post) view.getTag();

                Intent intent = new Intent(getContext(), UsersActivity.class);
                intent.putExtra("title", getString(R.string.title_liked_users));
                intent.putExtra("postId", pLike.getId());
                startActivity(intent);
                break;
            case R.id.txt_share_event:
                Post item = (Post) view.getTag();
                selectShare(item, (TextView) view);
                break;
            case R.id.user_photo_1:
            case R.id.user_name_1:
                Post p = (Post) view.getTag();
                Intent i = new Intent(getContext(), UserProfileActivity.class);
                i.putExtra("title", "@" + p.getUserName());
                i.putExtra("userName", p.getUserName());
                startActivity(i);
                break;
            case R.id.user_photo_2:
            case R.id.user_name_2:
                User user = (User) view.getTag();
                Intent it = new Intent(getContext(), UserProfileActivity.class);
                it.putExtra("title", "@" + user.getUserName());
                it.putExtra("userName", user.getUserName());
                startActivity(it);
                break;
        }
    }

    /**
     * Updates the like count and state on screen before the request, reading the count from the
     * counter view's text. Example: text 4 on a liked post becomes 3 and the post turns unliked.
     * The same like call is sent in both directions, and its response is not applied to the post.
     */
    private void addEventLike(TextView view) {
        Post item = (Post) view.getTag();
        TextView counterLike = (TextView) view.getTag(R.string.likes_counter_tag);
        int counter = Integer.parseInt(counterLike.getText().toString());
        if (item.isLiked()) {
            counter -= 1;
        } else {
            counter += 1;
        }

        item.setNumberOfLikes(counter);
        item.setLiked(!item.isLiked());

        NewsFeedAdapter.setLikePostImage(item.isLiked(), view);
        counterLike.setText(String.valueOf(counter));

        mLikesApi.like(item.getId()).enqueue(new CallbackHandler<>(getContext()));
    }

    /**
     * Redraws the clock of each visible open battle once a second without rebinding rows, using
     * the same choice of start time as getPostView.
     */
    private void updateTimer() {
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        Date date = new Date();
        for (int i = first; i <= last; i++) {
            Post post = (Post) mAdapter.getItem(i);
            if (post.isCompleted()) {
                continue;
            }

            // ListView children cover only the visible rows, so position i maps to child index i
            // minus first.
            View view = mListView.getChildAt(i - first);

            if (mAdapter.shouldReply(post)) {
                mAdapter.updateAwaitingTime(view, date.getTime() - post.getDate());
            } else {
                long lastDate = 0;
                for (Shareable shareable : post.getChildren()) {
                    if (shareable.getDate() > lastDate) {
                        lastDate = shareable.getDate();
                    }
                }
                mAdapter.updateAwaitingTime(view, date.getTime() - lastDate);
            }
        }
    }
}
