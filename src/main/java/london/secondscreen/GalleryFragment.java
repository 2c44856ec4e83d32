/*
 * Shows a two-column grid of galleries that loads in pages of 15 and supports endless scrolling
 * and pull-to-refresh. A galleryId of 0 lists the root galleries, and any other id lists that
 * gallery's children. loadData sends one request at a time, using mCall as the in-flight marker
 * and mPage and mLastPage as the paging cursor. The first page replaces the list and later pages
 * append to it. onRefresh cancels the running call and resets the cursor. A tap on a root entry
 * opens that gallery in a new GalleryActivity, and a tap on a child opens PhotoViewActivity with
 * the whole list.
 */
package london.secondscreen;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.Gallery;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IGalleryApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class GalleryFragment extends BaseFragment implements GalleryAdapter.ClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Items asked for per request; the value goes to both root and children calls.
     */
    protected final static int PAGE_SIZE = 15;
    private IGalleryApi mGalleryApi;
    private long mGalleryId;
    private ArrayList<Gallery> mItems;
    private GalleryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page index sent with the next request and raised by one after each success; 0 means the next
     * response replaces the list.
     */
    private int mPage;
    /**
     * The server's last-page flag; while true, loadData sends nothing until a refresh clears it.
     */
    private boolean mLastPage;
    /**
     * The running request, or null; while non-null, loadData ignores further calls.
     */
    private Call<PageResponse<Gallery>> mCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id stays 0, which selects the root listing.
        if(getArguments() != null) {
            mGalleryId = getArguments().getLong("galleryId");
        }

        mGalleryApi = UILApplication.getRestAdapter(getContext()).create(IGalleryApi.class);
        // Created once per fragment, not per view, so loaded items survive a view being recreated;
        // the adapter shows this same list.
        mItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Root and child listings use different row layouts, chosen by whether an id was given.
        mAdapter = new GalleryAdapter(getContext(), mItems, mGalleryId == 0 ? R.layout.gallery_root_item : R.layout.gallery_children_item);
        mAdapter.setClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Scroll events may fire repeatedly; loadData's own guard drops them while a
                // request runs or after the last page.
                if(mAdapter != null) {
                    loadData();
                }
            }
        });

        mEmptyTextView = (TextView) view.findViewById(R.id.empty_view);
        mEmptyTextView.setText(R.string.no_data_available);
        adjustEmptyView();

        // Only the first view load starts a request; a recreated view with pages already loaded
        // keeps the existing items. The spinner is pushed down by the action bar height.
        if(mPage == 0) {
            final TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId));
            mSwipeRefreshLayout.setRefreshing(true);
            loadData();
        }
    }

    public void adjustEmptyView() {
        if(mItems == null || mItems.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    public void loadData() {
        // One request at a time, and none after the last page.
        if(mCall != null || mLastPage) {
            return;
        }

        CallbackHandler<PageResponse<Gallery>> callback = new CallbackHandler<PageResponse<Gallery>>(getContext()) {
            @Override
            public void onSuccess(PageResponse<Gallery> response) {
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);

                // On a refresh the old items stay visible until page 0 arrives and replaces them.
                if(mPage == 0) {
                    mItems.clear();
                }

                if(response.data.size() > 0) {
                    mItems.addAll(response.data);
                }

                mAdapter.notifyDataSetChanged();
                // E.g. after the first success mPage is 1, so the next scroll asks for page 1 with
                // 15 items.
                mPage++;
                mLastPage = response.last;
                adjustEmptyView();
            }

            // For a cancelled call the base failure handling is skipped, so a request dropped by a
            // refresh reports no error.
            @Override
            public void onFailure(Call<PageResponse<Gallery>> call, Throwable e) {
                // A request cancelled by a refresh is forgotten.
                if (!call.isCanceled()) super.onFailure(call, e);
            }

            @Override
            public void onFailure(Throwable e) {
                // Clearing mCall lets a later scroll or refresh retry the same page, since mPage
                // was not advanced.
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                if(isAdded()) {
                    if (e instanceof ServerException)
                        ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), e.getMessage());
                    else
                        ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        };

        // A non-zero id asks for that gallery's children, and 0 asks for the root list.
        if(mGalleryId != 0) {
            mCall = mGalleryApi.children(mGalleryId, mPage, PAGE_SIZE);
        } else {
            mCall = mGalleryApi.root(mPage, PAGE_SIZE);
        }

        mCall.enqueue(callback);
    }

    @Override
    public void onClick(View view, int position) {
        // Child entries are treated as photos: the whole list goes to the viewer with the tapped
        // index.
        if(mGalleryId != 0) {
            Intent intent = new Intent(getContext(), PhotoViewActivity.class)
                    .putExtra("index", position)
                    .putParcelableArrayListExtra("photos", mItems);

            Bundle bundle = null;
            // The shared-element transition needs Lollipop or later and a loaded image; the cast
            // holds because the adapter only attaches clicks to the thumbnail ImageView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ((ImageView) view).getDrawable() != null) {
                bundle = ActivityOptions.makeSceneTransitionAnimation(getActivity(), view, "galleryTrans").toBundle();
            }
            ActivityCompat.startActivity(getActivity(), intent, bundle);
        } else {
            // A root entry opens another instance of this listing for that gallery, with its name
            // as the title.
            Gallery item = mItems.get(position);
            Intent intent = new Intent(getContext(), GalleryActivity.class);
            intent.putExtra("title", item.getName());
            intent.putExtra("galleryId", item.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // A request already running is cancelled, so that loadData asks for page 0.
        mPage = 0;
        mLastPage = false;
        // Also resets the cursor, so the new request asks for page 0 and its result replaces the
        // list.
        if(mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null when onStop runs without the view ever having been created.
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }
}
