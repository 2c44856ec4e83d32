/*
 * Loads paged data into a VotesAdapter and handles liking songs. With no event id it pages through
 * polls, adding each poll followed by its votes; with an event id it pages through that event's
 * songs. loadData keeps one request in flight through mCall, moves mPage on after each success and
 * stops once a page reports itself as last. Pull-to-refresh and the endless scroll listener both
 * lead into loadData. After every change to the items or like counts, calcTotalLikes rebuilds the
 * per-event totals before the adapter is notified, because each vote bar shows a share of those
 * totals.
 */
package london.secondscreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.Poll;
import london.secondscreen.entities.Song;
import london.secondscreen.entities.response.LikeResponse;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IEventsApi;
import london.secondscreen.services.ILikesApi;
import london.secondscreen.services.IPollsApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class VotesFragment
        extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Items requested per page. For polls this counts polls, and each poll can add several vote
     * rows.
     */
    private static final int PAGE_SIZE = 10;

    private IEventsApi mEventsApi;
    private IPollsApi mPollsApi;
    private ILikesApi mLikesApi;

    private VotesAdapter mAdapter;
    /**
     * The adapter holds these same list and totals objects, so they are changed in place and never
     * replaced.
     */
    private ArrayList<Object> mItems;
    private LongSparseArray<Long> mTotalLikes;

    /**
     * Number of pages loaded so far, and so the next page to request. 0 means nothing is loaded
     * yet or a refresh has begun.
     */
    private int mPage;
    /**
     * Stays 0 when the argument is absent, which selects poll mode in loadData.
     */
    private long mEventId;
    /**
     * Set from the last-page flag of a response. It blocks further loads until a refresh clears
     * it.
     */
    private boolean mLastPage;

    /**
     * The request in flight, or null. Any non-null value makes loadData return at once.
     */
    private Call mCall;

    private TextView mEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mEventId = getArguments().getLong("eventId", 0);
        }

        mEventsApi = UILApplication.getRestAdapter(getContext()).create(IEventsApi.class);
        mPollsApi = UILApplication.getRestAdapter(getContext()).create(IPollsApi.class);
        mLikesApi = UILApplication.getRestAdapter(getContext()).create(ILikesApi.class);
        mItems = new ArrayList<>();
        mTotalLikes = new LongSparseArray<>();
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        // Extra load triggers that arrive while a page is loading, or after the last page, are
        // dropped by loadData's own guard.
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

        mAdapter = new VotesAdapter(getContext(), mItems, mTotalLikes, this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.hor_divider));

        mSwipeRefreshLayout.setOnRefreshListener(this);
        adjustEmptyView();

        // Only the first creation of the view starts a load. If the view is rebuilt while the
        // fragment keeps its fields, mPage is above zero and the new adapter shows the kept items.
        if (mPage == 0) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
            // Moves the spinner's resting position down by the action bar height, resolved from
            // the theme attribute to its dimension resource.
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typedValue.resourceId));
            mSwipeRefreshLayout.setRefreshing(true);

            loadData();
        }
    }

    public void adjustEmptyView() {
        if (mItems == null || mItems.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Cancels and forgets a running request so that loadData's guard lets the first page be
        // requested again.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        mPage = 0;
        mLastPage = false;
        loadData();
    }

    private void loadData() {
        if (mCall != null || mLastPage) {
            return;
        }

        if (mEventId == 0) {
            mCall = mPollsApi.polls(mPage, PAGE_SIZE);
            mCall.enqueue(new CallbackHandler<PageResponse<Poll>>(getContext()) {
                @Override
                public void onSuccess(PageResponse<Poll> response) {
                    mCall = null;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A first page replaces the list, which is how a refresh drops the old rows.
                    // An empty first page shows the coming-soon screen and stops there.
                    if (mPage == 0) {
                        mItems.clear();
                        if (response.data.size() == 0) {
                            showComingSoon(R.id.content_frame);
                            return;
                        }
                    }
                    // Each poll is added as a header row followed by its votes, which the adapter
                    // draws as song rows.
                    for (Poll poll : response.data) {
                        mItems.add(poll);
                        mItems.addAll(poll.getVotes());
                    }
                    calcTotalLikes();
                    mAdapter.notifyDataSetChanged();
                    mPage++;
                    // mPage moves on only after a success, so a failed page is requested again on
                    // the next load.
                    mLastPage = response.last;

                    adjustEmptyView();
                }
                @Override
                public void onFailure(Call<PageResponse<Poll>> call, Throwable t) {
                    // A request cancelled by a refresh is forgotten.
                    if (!call.isCanceled()) super.onFailure(call, t);
                }
                @Override
                public void onFailure(Throwable t) {
                    mCall = null;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // getActivity and getString need the fragment to be attached, so a reply that
                    // arrives after it has left only resets the state above.
                    if (!isAdded()) return;
                    // A server error shows its own message; any other failure is reported as a
                    // connection problem.
                    if (t instanceof ServerException) {
                        ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                    } else {
                        ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                    }
                }
            });
        } else {
            mCall = mEventsApi.songs(mEventId, mPage, PAGE_SIZE);
            mCall.enqueue(new CallbackHandler<PageResponse<Song>>(getContext()) {
                @Override
                public void onSuccess(PageResponse<Song> response) {
                    mCall = null;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // First-page handling works as in the poll branch. Here each song is one row.
                    if (mPage == 0) {
                        mItems.clear();
                        if (response.data.size() == 0) {
                            showComingSoon(R.id.content_frame);
                            return;
                        }
                    }
                    for (Song song : response.data) {
                        mItems.add(song);
                    }
                    calcTotalLikes();
                    mAdapter.notifyDataSetChanged();
                    mPage++;
                    mLastPage = response.last;

                    adjustEmptyView();
                }
                @Override
                public void onFailure(Call<PageResponse<Song>> call, Throwable t) {
                    // A request cancelled by a refresh is forgotten.
                    if (!call.isCanceled()) super.onFailure(call, t);
                }
                @Override
                public void onFailure(Throwable t) {
                    mCall = null;
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (!isAdded()) return;
                    if (t instanceof ServerException) {
                        ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                    } else {
                        ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                    }
                }
            });
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an outstanding page request when the fragment is destroyed.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The layout is null if onViewCreated never ran.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onClick(final View view) {
        // Only song rows have this listener, and VotesAdapter tags each of them with its position
        // in mItems.
        final int position = (int) view.getTag();
        final Song song = (Song) mItems.get(position);

        // The row stays disabled until the reply arrives, so repeated taps cannot send overlapping
        // requests for this song.
        view.setEnabled(false);
        mLikesApi.like(song.getId())
                .enqueue(new CallbackHandler<LikeResponse>(getContext()) {
                    @Override
                    public void onSuccess(LikeResponse result) {
                        // The liked flag and the count come from the reply; neither is changed
                        // locally.
                        song.setLiked(result.hasLike);
                        song.setNumberOfLikes(result.count);
                        view.setEnabled(true);

                        // The song's count changed, so its event total is rebuilt and every row is
                        // redrawn, as each bar of that event is a share of the total.
                        calcTotalLikes();
                        mAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFailure(Throwable t) {
                        // A failure only re-enables the row, and the song keeps its old state.
                        view.setEnabled(true);
                    }
                });
    }

    /**
     * Sums the likes of every Song in mItems per event id, e.g. two songs of event 7 with 2 and 3
     * likes give 7 -> 5. Clearing first stops repeated calls from adding onto old totals. Items
     * that are not a Song, such as polls, are skipped.
     */
    private void calcTotalLikes() {
        mTotalLikes.clear();
        for (Object obj : mItems) {
            if (obj instanceof Song) {
                Song song = (Song) obj;
                Long likes = mTotalLikes.get(song.getEventId());
                mTotalLikes.put(song.getEventId(), likes == null ? song.getNumberOfLikes() : likes + song.getNumberOfLikes());
            }
        }
    }
}
