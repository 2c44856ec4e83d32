/*
 * Leaderboard screen that loads users page by page into a list shared with LeaderboardAdapter.
 * loadData allows one request at a time: mCall is non-null while it is pending. Scrolling to the
 * bottom asks for the next page, and a swipe refresh starts again at page 0. mPage and mLastPage
 * track paging across these calls. Tapping a row opens that user's battles, and tapping a photo
 * opens their profile.
 */
package london.secondscreen.battle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import london.secondscreen.R;
import london.secondscreen.UILApplication;
import london.secondscreen.UserProfileActivity;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class LeaderboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Sent as the size of each page request.
     */
    protected static final int PAGE_SIZE = 15;

    /**
     * The same list instance is handed to the adapter, so filling it here and notifying the
     * adapter updates the rows.
     */
    private List<User> mItems;
    private LeaderboardAdapter mAdapter;
    private ListView mListView;
    private boolean mLastPage;
    /**
     * Index of the next page to request, starting at 0. It advances only when the server reports a
     * following page.
     */
    private int mPage;
    private IUsersApi mUsersService;
    /**
     * Non-null while a request is in flight. loadData uses it to refuse a second concurrent
     * request, and onRefresh and onDestroy cancel it.
     */
    private Call<PageResponse<User>> mCall;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUsersService = UILApplication.getRestAdapter(getContext())
                .create(IUsersApi.class);
        mItems = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new LeaderboardAdapter(getContext(), mItems);
        // The photo tag holds the row's User. A photo tap opens the profile by user name, while a
        // tap elsewhere on the row goes to onItemClick.
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User item = (User) v.getTag();
                if (item != null) {
                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                    intent.putExtra("title", "@" + item.getUserName());
                    intent.putExtra("userName", item.getUserName());

                    startActivity(intent);
                }
            }
        });

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setEmptyView(view.findViewById(R.id.empty_view));
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);

        // The action bar height is resolved from the theme and used as the spinner's end offset,
        // so the spinner is drawn below the bar.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typedValue.resourceId));
        // After the last page loadData starts nothing, so the spinner stays off.
        mSwipeRefreshLayout.setRefreshing(!mLastPage);

        loadData();
    }

    public void loadData() {
        // Returns at once while a request is pending or after the last page, so repeated scroll
        // events cannot stack up requests.
        if (mCall != null || mLastPage) return;

        CallbackHandler<PageResponse<User>> callback = new CallbackHandler<PageResponse<User>>(getContext()) {
            @Override
            public void onSuccess(PageResponse<User> result) {
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                // A page 0 response replaces the list, so a refresh does not append duplicates to
                // the old rows.
                if (mPage == 0) mItems.clear();
                mItems.addAll(result.data);
                mAdapter.notifyDataSetChanged();
                // For example, page 0 returning 15 users with hasNext set makes the next call
                // request page 1. Without hasNext, mPage stays put.
                mPage = result.hasNext ? mPage + 1 : mPage;
                mLastPage = result.last;
            }

            @Override
            public void onFailure(Call<PageResponse<User>> call, Throwable t) {
                // A request cancelled by a refresh is forgotten.
                if (!call.isCanceled()) super.onFailure(call, t);
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);

                // After the fragment is detached there is no activity to show a dialog on, so only
                // the request state is reset.
                if (getActivity() == null) return;
                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        };
        // The call is stored before it is enqueued, so the guard above sees it straight away.
        mCall = mUsersService.leaderboardUsers(mPage, PAGE_SIZE);
        mCall.enqueue(callback);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Stops the refresh spinner and its animation when the screen leaves view.
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCall != null) {
            // Cancels a request still pending when the fragment is destroyed. The cancellation
            // reaches onFailure, which skips the error dialog for a cancelled call.
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User item = (User) mListView.getItemAtPosition(position);
        Intent intent = new Intent(getContext(), BattlesActivity.class);
        // The clicked user's id is passed as "userId" to BattlesActivity.
        intent.putExtra("userId", item.getId());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Restarts from page 0. A load already pending is cancelled, so that loadData asks for
        // page 0.
        mPage = 0;
        mLastPage = false;
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        loadData();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen. For example, first 5 plus 10 visible equals 15
        // total.
        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
        // The case where the only visible row is a single item in the list is skipped. Otherwise
        // the next page loads whenever the last row is visible and the list is not empty.
        if (visibleItemCount != 1 || totalItemCount != 1 || !loadMore) {
            if (loadMore && totalItemCount != 0) {
                loadData();
            }
        }

        // Pull-to-refresh is enabled only while the first row is at the top with its top edge not
        // scrolled above the list, so a pull elsewhere scrolls the list instead.
        int topRowVerticalPosition = (absListView == null || absListView.getChildCount() == 0) ?
                0 : absListView.getChildAt(0).getTop();
        mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
    }
}
