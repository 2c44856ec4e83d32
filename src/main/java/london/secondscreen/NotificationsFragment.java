/*
 * Loads the signed-in user's notifications from INotificationsApi, fifteen per page, into a
 * RecyclerView and opens a matching screen on a tap. onRefresh resets paging, cancels any pending
 * request and calls loadData. The endless scroll listener calls loadData for later pages. mCall
 * holds the one pending request and also blocks a second one. mPage and mLastPage track how far
 * paging has gone. The reply to page 0 replaces the list and writes the total and new counts into
 * ManagePreferences.
 */
package london.secondscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.Notification;
import london.secondscreen.entities.User;
import london.secondscreen.lineup.LineupActivity;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.INotificationsApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

/**
 * MainActivity's "notifications" entry: the signed-in user's notifications, newest first, page by
 * page. Seeing the first page marks them read, so the menu's unread counter starts again from its
 * total. A tap opens what a notification is about.
 */
public class NotificationsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Page size sent with every request. Pages are numbered from 0 by mPage.
     */
    private static final int PAGE_SIZE = 15;

    private INotificationsApi mNotificationsApi;
    /**
     * Created once in onCreate, so it outlives view recreation. The adapter holds this same list,
     * so every change is followed by notifyDataSetChanged.
     */
    private ArrayList<Notification> mItems;
    private NotificationAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyView;
    /**
     * Index of the next page to request. It goes up by one only after a successful reply.
     */
    private int mPage;
    /**
     * Copied from the reply's last flag. While it is true, loadData asks for nothing until
     * onRefresh clears it.
     */
    private boolean mLastPage;
    /**
     * Set while a request is pending and cleared when it succeeds, fails, or is cancelled.
     */
    private Call<PageResponse<Notification>> mCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotificationsApi = UILApplication.getRestAdapter(getContext()).create(INotificationsApi.class);
        mItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mEmptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new NotificationAdapter(getContext(), mItems, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.hor_divider));
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The listener's page number is ignored. mPage decides which page is requested,
                // and loadData drops the call while a request is pending or after the last page.
                loadData();
            }
        });
        // Shown again from the back stack, the list starts afresh, so new ones show and are read.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Opens what the tapped notification is about, as a push's notification does: its post, the
     * lineup, or else the profile of the user who caused it.
     */
    @Override
    public void onClick(View v) {
        Notification notification = (Notification) v.getTag();
        Intent intent;
        // The comparison ignores case, so "Post" or "POST" also opens the post.
        if ("post".equalsIgnoreCase(notification.getShareableType())) {
            intent = new Intent(getContext(), PostDetailActivity.class);
            intent.putExtra("postId", notification.getShareableId());
            intent.putExtra("title", getString(R.string.title_post));
        } else if ("lineup".equalsIgnoreCase(notification.getShareableType())) {
            intent = new Intent(getContext(), LineupActivity.class);
        } else {
            intent = new Intent(getContext(), UserProfileActivity.class);
            intent.putExtra("title", "@" + notification.getUserName());
            intent.putExtra("userName", notification.getUserName());
        }
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        mPage = 0;
        mLastPage = false;
        // A request already in flight is cancelled, so that loadData asks for page 0.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        loadData();
    }

    private void loadData() {
        // Repeated scroll callbacks would otherwise start overlapping requests, or ask for pages
        // past the last one.
        if (mCall != null || mLastPage) {
            return;
        }
        mCall = mNotificationsApi.notifications(mPage, PAGE_SIZE);
        mCall.enqueue(new CallbackHandler<PageResponse<Notification>>(getContext()) {
            @Override
            public void onSuccess(PageResponse<Notification> response) {
                mCall = null;
                // A reply can arrive after the fragment is detached. mCall is cleared first, so a
                // later load is not blocked, and then no view or context is touched.
                if (!isAdded()) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                // mPage is raised only further down, so here it is still the page just requested.
                // For page 0 the old list is replaced instead of appended to.
                if (mPage == 0) {
                    mItems.clear();
                    User user = ManagePreferences.getUserPreferences(getContext());
                    if (user != null) {
                        // Skipped when no user is stored in preferences. Both counts are stored
                        // under that user's id.
                        ManagePreferences.setTotalNotificationCount(getContext(), user.getId(), response.totalElements);
                        ManagePreferences.setNewNotificationCount(getContext(), user.getId(), 0);
                    }
                }
                mItems.addAll(response.data);
                mAdapter.notifyDataSetChanged();
                mPage++;
                mLastPage = response.last;
                // The empty view shows whenever the list is still empty after this page is added.
                mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<PageResponse<Notification>> call, Throwable e) {
                // A request cancelled by a refresh is forgotten.
                if (!call.isCanceled()) super.onFailure(call, e);
            }

            // Handles the failures that reach it. It clears mCall so that a later scroll or
            // refresh can retry, stops the spinner, and shows either the server's message or a
            // connection message.
            @Override
            public void onFailure(Throwable e) {
                mCall = null;
                if (!isAdded()) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong),
                        e instanceof ServerException ? e.getMessage() : getString(R.string.internet_connection));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled call's failure callback sees isCanceled and stays silent, so closing the
        // screen shows no error.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }
}
