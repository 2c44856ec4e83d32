/*
 * Shows one level of categories of a given type, optionally under a parent, as a list or grid, and
 * pages more in from ICategoryApi as the user scrolls. Items cached for the type and parent are
 * shown at once, and the first page from the server replaces both the list and the cache. First
 * view creation, scrolling and pull-to-refresh all fetch through loadData, and mCall keeps that to
 * one request at a time. A tap opens a child category screen, follows the item's link, or shows
 * its icon as a photo.
 */
package london.secondscreen;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.Category;
import london.secondscreen.entities.Gallery;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.preferences.ItemsModel;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ICategoryApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class CategoryFragment extends BaseFragment implements CategoryAdapter.ClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Base number of items per row in each page; loadData multiplies it by the column count, so a
     * three-column grid asks for 45 items and a single list asks for 15.
     */
    protected static final int PAGE_SIZE = 15;
    private String mType;
    private Long mParentId;
    /**
     * Request in flight, or null when none; loadData starts a new request only while this is null,
     * so at most one page is fetched at a time.
     */
    private Call<PageResponse<Category>> mCall;
    private ICategoryApi mCategoryApi;
    private RecyclerView mRecyclerView;

    private CategoryAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Index of the next page to request; while it is 0 the list still shows the cached copy, or
     * nothing, and the next response replaces it.
     */
    private int mPage;
    /**
     * Set from the server's last flag; once true, loadData does nothing until onRefresh clears it.
     */
    private boolean mLastPage;
    /**
     * Shared with the adapter, so changes here appear after notifyDataSetChanged; it starts as the
     * cached items loaded in onCreate.
     */
    private List<Category> mItems;
    private int mColumns;
    private float mSizeRatio;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getString("subType");
        if (getArguments().containsKey("parentId")) {
            // parentId is optional; without it mParentId stays null, and that null is passed to
            // both the store name and the API call.
            mParentId = getArguments().getLong("parentId");
        }
        mColumns = getArguments().getInt("columns");
        mSizeRatio = getArguments().getFloat("sizeRatio");
        mCategoryApi = UILApplication.getRestAdapter(getContext()).create(ICategoryApi.class);
        // Loads the items cached under the store name for this type and parent, so the list has
        // content before the network answers.
        mItems = ItemsModel.load(getContext(), getStoreName(mType, mParentId), Category.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager;
        // GridLayoutManager extends LinearLayoutManager, so either one suits the scroll listener
        // below; a column count of one or zero gives a plain list.
        if (mColumns > 1) {
            linearLayoutManager = new GridLayoutManager(getContext(), mColumns);
        } else {
            linearLayoutManager = new LinearLayoutManager(getContext());
        }
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new CategoryAdapter(getContext(), mItems, this, mSizeRatio);
        mRecyclerView.setAdapter(mAdapter);

        // Scrolling near the end requests the next page; the page number passed in is ignored,
        // since loadData keeps its own count in mPage.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (mAdapter != null) {
                    loadData();
                }
            }
        });

        // Only a view created before any page has arrived starts a load; when the view is rebuilt
        // after pages were fetched, the retained items are shown without a new request.
        if (mPage == 0) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
            // Sets the spinner's resting position to the theme's action bar height so it shows
            // below the bar.
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typedValue.resourceId));
            mSwipeRefreshLayout.setRefreshing(true);
            loadData();
        }
    }

    /**
     * Requests page mPage; later pages are appended to mItems, while the first page replaces the
     * cached list and the cache itself.
     */
    public void loadData() {
        if (mCall == null && !mLastPage) {
            CallbackHandler<PageResponse<Category>> callbackHandler = new CallbackHandler<PageResponse<Category>>(getContext()) {
                @Override
                public void onSuccess(PageResponse<Category> response) {
                    mCall = null;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // For page 0 the cached items are dropped and the fresh page is stored as the
                    // new cache; an empty first page switches the content frame to the coming-soon
                    // view and returns before mPage or mLastPage change.
                    if (mPage == 0) {
                        mItems.clear();
                        ItemsModel.save(getContext(), response.data, getStoreName(mType, mParentId));
                        if (response.data.size() == 0) {
                            showComingSoon(R.id.content_frame);
                            return;
                        }
                    }
                    mItems.addAll(response.data);
                    mAdapter.notifyDataSetChanged();
                    // Example: after page 0 arrives with last false, mPage becomes 1 and the next
                    // scroll requests page 1.
                    mPage++;
                    mLastPage = response.last;
                }

                @Override
                public void onFailure(Call<PageResponse<Category>> call, Throwable t) {
                    // A request cancelled by a refresh is forgotten.
                    if (!call.isCanceled()) super.onFailure(call, t);
                }

                @Override
                public void onFailure(Throwable t) {
                    // Clearing mCall lets a later scroll or refresh retry the same page, since
                    // mPage was not advanced.
                    mCall = null;
                    // Skipped when the fragment is no longer attached, since the spinner,
                    // getActivity and getString all need it.
                    if (isAdded()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A failure reported as "Canceled" must not raise an error dialog.
                        if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled")) {
                            // do nothing
                        } else if (t instanceof ServerException) {
                            // A ServerException's own message is shown; any other failure is
                            // reported as a connection problem.
                            ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                        } else {
                            ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                        }
                    }
                }
            };
            mCall = mCategoryApi.categories(mType, mParentId, mPage, (PAGE_SIZE * mColumns));
            mCall.enqueue(callbackHandler);
        }
    }

    @Override
    public void onClick(View v, int position) {
        // The action follows the first match: child categories, then a URL, then an icon; an item
        // with none of these does nothing.
        Category item = mItems.get(position);

        // Opens the same screen one level deeper, passing this fragment's type, column count and
        // size ratio so the child list is laid out alike.
        if (item.getNumberOfChildren() > 0) {
            Intent intent = new Intent(getContext(), CategoryActivity.class);
            intent.putExtra("title", item.getName());
            intent.putExtra("parentId", item.getId());
            intent.putExtra("subType", mType);
            intent.putExtra("columns", mColumns);
            intent.putExtra("sizeRatio", mSizeRatio);

            startActivity(intent);
        } else if (!TextUtils.isEmpty(item.getUrl())) {
            // Web links open in the in-app WebActivity, mailto links go to a mail app, and any
            // other scheme is handed to a Custom Tab in the primary colour.
            if (item.getUrl().startsWith("http://") || item.getUrl().startsWith("https://")) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("fitToScreen", true);
                intent.putExtra("title", item.getName());
                startActivity(intent);
            } else if (item.getUrl().startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(item.getUrl()));
                startActivity(intent);
            } else {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getContext(), Uri.parse(item.getUrl()));
            }
        } else if (!TextUtils.isEmpty(item.getIcon())) {
            // Wraps the icon as a one-photo gallery so PhotoViewActivity can show it full screen,
            // starting at index 0.
            Gallery gallery = new Gallery();
            gallery.setId(1L);
            gallery.setPhotoFile(item.getIcon());
            List<Gallery> photos = new ArrayList<>();
            photos.add(gallery);

            Intent intent = new Intent(getContext(), PhotoViewActivity.class)
                    .putExtra("index", 0)
                    .putParcelableArrayListExtra("photos", new ArrayList<>(photos));
            Bundle options = null;
            // A shared-element transition is used only on Lollipop and later and only when the
            // tapped view already shows a drawable; otherwise options stay null and the activity
            // opens without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ImageView imageView = (ImageView) v;
                if (imageView.getDrawable() != null) {
                    ActivityOptions activityOptions =
                            ActivityOptions.makeSceneTransitionAnimation(getActivity(), v, "galleryTrans");
                    options = activityOptions.toBundle();
                }
            }
            ActivityCompat.startActivity(getActivity(), intent, options);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The layout is null if onViewCreated has not run, so it is checked before the spinner is
        // stopped.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the page and last flag makes loadData fetch page 0, whose response replaces
        // the list and the cache.
        mPage = 0;
        mLastPage = false;
        // A request already in flight is cancelled, so that loadData asks for page 0.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled call reaches onFailure with isCanceled true and is ignored there, so no
        // dialog appears for it.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    /**
     * Builds the cache key: type plus parent id when both are present, so news and 7 give news7;
     * the type alone without a parent; categories when the type is null or empty, whatever the
     * parent id.
     */
    public static String getStoreName(String type, Long parentId) {
        if (!TextUtils.isEmpty(type) && parentId != null) {
            return type + Long.toString(parentId);
        }
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return "categories";
    }
}
