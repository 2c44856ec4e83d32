/*
 * Shows a paged, pull-to-refresh list of events and opens EventDetailActivity for a tapped row.
 * loadData fetches PAGE_SIZE events at a time into mItems, which the adapter shares. mCall doubles
 * as the in-flight marker, so only one page request runs at once. Scrolling near the end asks for
 * the next page, and a refresh cancels any running request and starts again from page 0.
 */
package london.secondscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.Event;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IEventsApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class EventsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final int PAGE_SIZE = 10;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private EventsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<Event> mItems;
    private IEventsApi mEventsService;
    private Call<PageResponse<Event>> mCall;
    /**
     * mPage is the next page to request; it goes up only after a page arrives, and mLastPage,
     * taken from the response, stops further requests.
     */
    private int mPage;
    private boolean mLastPage;
    private TextView mEmptyTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventsService = UILApplication.getRestAdapter(getContext()).create(IEventsApi.class);
        mItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The listener's own page number is ignored; loadData uses mPage, and its guard drops
        // calls made while a page is still loading.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (mAdapter != null) {
                    loadData();
                }
            }
        });

        mEmptyTextView = (TextView) view.findViewById(R.id.empty_view);
        mEmptyTextView.setText(R.string.no_data_available);

        mAdapter = new EventsAdapter(getContext(), mItems, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.hor_divider));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        adjustEmptyView();

        // The first page is loaded only while mPage is 0; when the view is rebuilt later, the kept
        // mItems are shown again without a new request. The spinner is moved down by the action
        // bar height so the bar does not hide it.
        if (mPage == 0) {
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId));
            mSwipeRefreshLayout.setRefreshing(true);
            loadData();
        }
    }

    /**
     * Shows the "no data available" text while the list holds no events and hides it otherwise; it
     * runs after the adapter is attached and after each page arrives.
     */
    public void adjustEmptyView() {
        if (mItems == null || mItems.isEmpty())
            mEmptyTextView.setVisibility(View.VISIBLE);
        else
            mEmptyTextView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Cancelling and clearing mCall lets loadData's guard pass and keeps the old request from
        // appending to the restarted list.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        mPage = 0;
        mLastPage = false;
        loadData();
    }

    private void loadData() {
        if (mCall != null || mLastPage)
            return;

        mCall = mEventsService.events(null, mPage, PAGE_SIZE);
        mCall.enqueue(new CallbackHandler<PageResponse<Event>>(getContext()) {
            @Override
            public void onSuccess(PageResponse<Event> response) {
                // mCall is cleared first so the next scroll or refresh can request again.
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                // Page 0 replaces the list instead of appending, so a refresh drops the old items;
                // an empty first page shows the coming-soon view in content_frame and returns
                // without advancing mPage.
                if (mPage == 0) {
                    mItems.clear();
                    if (response.data.size() == 0) {
                        showComingSoon(R.id.content_frame);
                        return;
                    }
                }
                mItems.addAll(response.data);
                mAdapter.notifyDataSetChanged();
                mPage++;
                mLastPage = response.last;
                adjustEmptyView();
            }

            // Whoever cancels the call has already cleared mCall, so nothing is reset here.
            @Override
            public void onFailure(Call<PageResponse<Event>> call, Throwable error) {
                // A request cancelled by a refresh is forgotten.
                if (!call.isCanceled()) super.onFailure(call, error);
            }

            @Override
            public void onFailure(Throwable error) {
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                // The spinner is stopped first, but the error dialog needs an attached activity,
                // so it is skipped once the fragment is detached.
                if (!isAdded())
                    return;
                if (error instanceof ServerException)
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), error.getMessage());
                else
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running at destruction is cancelled, and the cancelled-call check in the
        // callback keeps it from reporting an error.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guarded because the refresh layout is set only once onViewCreated has run.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // EventsAdapter.onBindViewHolder set the tag to the row's Event; the event is parceled
        // into the intent, with its name as the title.
        Event event = ((Event) v.getTag());
        Intent intent = new Intent(getContext(), EventDetailActivity.class);
        intent.putExtra("title", event.getName());
        intent.putExtra("event", event);
        startActivity(intent);
    }
}
