/*
 * Shows a paged, pull-to-refresh list of posts with ads mixed in, and starts the flows for
 * creating text, photo and video posts. onCreate picks which feed to show from the arguments and
 * fills the list from the local cache. loadData asks for the next page, and when ads are enabled
 * it then asks for ads. handleResponse mixes the ads in among the posts and moves the page counter
 * on. mCall holds the one request in flight, so loads never overlap, and onRefresh and onDestroy
 * cancel it. Video capture, the gallery picker and the photo editor send their results back
 * through onActivityResult.
 */
package london.secondscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import london.secondscreen.ads.AdBase;
import london.secondscreen.ads.AdFacebookNative;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.AdAction;
import london.secondscreen.entities.AdItem;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.CountResponse;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.preferences.PostsModel;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IAdvertisingApi;
import london.secondscreen.services.ILikesApi;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.ImageFilePath;
import london.secondscreen.utils.Utils;

import ly.img.android.sdk.decoder.ImageSource;
import ly.img.android.sdk.models.config.ImageStickerConfig;
import ly.img.android.sdk.models.config.StickerCategoryConfig;
import ly.img.android.sdk.models.config.interfaces.StickerConfigInterface;
import ly.img.android.sdk.models.config.interfaces.StickerListConfigInterface;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.CameraPreviewActivity;
import ly.img.android.ui.activities.CameraPreviewBuilder;
import ly.img.android.ui.utilities.PermissionRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFeedFragment extends ShareFragment implements SwipeRefreshLayout.OnRefreshListener,
        NewsFeedAdapter.OnClickListener, PermissionRequest.Response, AdBase.OnLoad {
    /**
     * Page size sent with every post request and used as the number of ads asked for in each
     * batch.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    static final int CAMERA_PREVIEW_RESULT = 1;
    static final int VIDEO_PREVIEW_RESULT = 2;
    static final int VIDEO_GALLERY_RESULT = 3;
    /**
     * Feed selectors read from the arguments; getStoreName and loadData check them in a fixed
     * order of precedence.
     */
    private boolean mLiveStreamsFlag;
    /**
     * Boxed so that null means "not filtered by user", which is different from any real id.
     */
    private Long mUserId;
    private Long mEventId;
    private String mSearchString;
    protected IPostApi mPostService;
    protected ILikesApi mLikesApi;
    protected IUsersApi mUsersApi;
    protected IAdvertisingApi mAdvertisingApi;
    /**
     * The single request in flight: the posts call, then the ads call that follows it. Null means
     * idle, and loadData starts nothing while it is set.
     */
    private Call mCall;
    private boolean mTrendingFlag;
    private boolean mEverythingFlag;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private NewsFeedAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so it is only ever changed in place and the
     * adapter is told afterwards.
     */
    private List<Object> mItems;
    /**
     * Output location for camera video capture; it is saved in the instance state so it outlives
     * recreation while the camera app is in front.
     */
    private Uri mVideoCaptureUri;
    /**
     * Set when a refresh broadcast arrives while the fragment is not resumed; onResume uses it and
     * clears it.
     */
    private boolean mRefreshData;
    private FloatingActionButton mFloatingActionButton;
    /**
     * Zero-based index of the next page to ask for; zero also means the next result replaces the
     * list instead of adding to it.
     */
    protected int mPage;
    protected boolean mLastPage;
    private RecyclerView mRecyclerView;
    /**
     * Listens for the local "refresh_news_feeds" broadcast. It refreshes at once if resumed,
     * otherwise it defers the refresh to onResume.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed()) {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            } else {
                mRefreshData = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Boolean flags default to false when missing. The ids are read only when their key
        // exists, so an absent id stays null.
        if (getArguments() != null) {
            mTrendingFlag = getArguments().getBoolean("isTrendingFlag");
            mLiveStreamsFlag = getArguments().getBoolean("isLiveStreamsFlag");
            mEverythingFlag = getArguments().getBoolean("isEverythingFlag");
            mSearchString = getArguments().getString("search");
            if (getArguments().containsKey("userId")) {
                mUserId = getArguments().getLong("userId");
            }
            if (getArguments().containsKey("eventId")) {
                mEventId = getArguments().getLong("eventId");
            }
        }
        if (savedInstanceState != null) {
            mVideoCaptureUri  = savedInstanceState.getParcelable("videoCaptureUri");
        }
        mPostService = UILApplication.getRestAdapter(getContext()).create(IPostApi.class);
        mLikesApi = UILApplication.getRestAdapter(getContext()).create(ILikesApi.class);
        mAdvertisingApi = UILApplication.getRestAdapter(getContext()).create(IAdvertisingApi.class);
        mUsersApi = UILApplication.getRestAdapter(getContext()).create(IUsersApi.class);
        // Seeds the list with the cached page for this feed, so content shows before the network
        // answers; the first page-0 response replaces it.
        mItems = new ArrayList<>(PostsModel.load(getContext(), getStoreName()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (ManagePreferences.hasAuthToken(getContext())) {
            addFloatingActionButton();
        }
        // The list is built here on every view creation, but the first load only starts when no
        // page has been received yet.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
            }
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // When scrolling stops, every visible ad is reported as viewed. When dragging
                // starts, ad rows whose position is in the visible range play their video and the
                // others stop.
                switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                    if (firstVisiblePosition != RecyclerView.NO_POSITION &&
                            lastVisiblePosition != RecyclerView.NO_POSITION) {
                        // Reports run each time scrolling goes idle, so an ad that stays on screen
                        // across several scrolls is reported more than once.
                        for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
                            Object object = mItems.get(position);
                            if (object instanceof AdItem) {
                                reportAds((AdItem)object, "view");
                            }
                        }
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                    lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        View view = mRecyclerView.getChildAt(i);
                        RecyclerView.ViewHolder viewHolder  = mRecyclerView.getChildViewHolder(view);
                        if (viewHolder instanceof NewsFeedAdapter.AdsViewHolder) {
                            NewsFeedAdapter.AdsViewHolder adsViewHolder = (NewsFeedAdapter.AdsViewHolder) viewHolder;
                            int position = adsViewHolder.getAdapterPosition();
                            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                                AdItem item = ((AdItem)mItems.get(position));
                                // Only ads with a non-empty video URL start playback.
                                if (!TextUtils.isEmpty(item.video)) {
                                    adsViewHolder.playVideo(item.video);
                                }
                            } else {
                                adsViewHolder.stopVideo();
                            }
                        }
                    }
                    break;
                }
            }
        });
        // Asks for the next page near the end of the list; loadData itself ignores the call while
        // a request is running or the last page has been reached.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (mAdapter != null) {
                    loadData();
                }
            }
        });
        mAdapter = new NewsFeedAdapter(getContext(), mItems, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.hor_divider));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Registered with the view but unregistered only in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("refresh_news_feeds"));
        // Pushes the refresh spinner below the action bar height resolved from the theme, then
        // shows it and loads the first page.
        if (mPage == 0) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources().
                    getDimensionPixelSize(typedValue.resourceId));
            mSwipeRefreshLayout.setRefreshing(true);
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoCaptureUri != null) {
            outState.putParcelable("videoCaptureUri", mVideoCaptureUri);
        }
    }

    /**
     * Merges one page of posts, plus an optional ad response, into the list. If the fragment is
     * detached the result is dropped and the page counter stays unchanged, so the same page is
     * asked for again next time.
     */
    private void handleResponse(PageResponse<Post> response, Response<List<AdItem>> adItems) {
        if (getContext() == null) {
            return;
        }
        // A first page replaces everything: pending third-party ad loads are cancelled before
        // their items are removed, and the fresh page is cached for this feed.
        if (mPage == 0) {
            for (Object object : mItems) {
                if (object instanceof AdBase) {
                    ((AdBase) object).cancelLoad();
                }
            }
            mItems.clear();
            PostsModel.save(getContext(), response.data, getStoreName());
        }
        List<Object> objects = new ArrayList<>();
        // Ads are mixed in only when the ad call succeeded and both lists are non-empty, so the
        // divisor n below is never zero.
        if (adItems !=null && adItems.isSuccessful() && adItems.body().size() > 0
                && response.data.size() > 0) {
            List<Post> posts = response.data;
            List<AdItem> items = adItems.body();
            // Spread the ads evenly between the posts
            int m, n;
            if (posts.size() > items.size()) {
                m = posts.size();
                n = items.size();
            } else {
                m = items.size();
                n = posts.size();
            }
            // The interval is the larger count divided by the smaller one. With 15 posts and 4 ads
            // it is 3, so ads follow posts 0, 3, 6 and 9. With 2 posts and 5 ads it is 2, so only
            // one ad follows post 0.
            int interval = m / n;
            int j = 0;
            for (int i = 0; i < posts.size(); i++) {
                objects.add(posts.get(i));
                if (i % interval == 0 && j < items.size()) {
                    final AdItem adItem = items.get(j);
                    objects.add(adItem);
                    // Each ad's owner profile is fetched on its own request; on success the
                    // profile is attached and the whole list redrawn, and on failure the ad stays
                    // without a profile.
                    mUsersApi.profile(adItem.user).enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            if (response.isSuccessful()) {
                                adItem.userProfile = response.body();
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                        }
                    });
                    j++;
                }
            }
        } else {
            objects.addAll(response.data);
        }
        mItems.addAll(objects);
        // Third-party native ads are requested only when this batch added more than two items and
        // an ad id is configured; the loader gets the full list and reports back through onLoad.
        if (objects.size() > 2) {
            String facebookId = getString(R.string.facebook_ads_id);
            if (!TextUtils.isEmpty(facebookId)) {
                new AdFacebookNative(this, facebookId).loadAd(getContext(), mItems);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Counts the page as received only after it is merged; the server's last flag stops later
        // loads until a refresh.
        mPage++;
        mLastPage = response.last;
    }

    public void loadData() {
        // The guard keeps to one request at a time and does nothing after the last page; onRefresh
        // resets both conditions before it calls here.
        if (mCall == null && !mLastPage) {
            CallbackHandler<PageResponse<Post>> callbackHandler = new CallbackHandler<PageResponse<Post>>(getContext()) {
                @Override
                public void onSuccess(final PageResponse<Post> postPageResponse) {
                    User user = ManagePreferences.getUserPreferences(getContext());
                    // Ads are asked for only when a user is stored and the "adsActive" preference
                    // is on; otherwise the page is handled at once with no ads.
                    if(user != null && PreferenceManager.
                            getDefaultSharedPreferences(getContext()).getBoolean("adsActive", false)) {
                        // Age is the current calendar year minus the stored year of birth, or null
                        // when the year of birth is unknown. mCall now points to the ads call, so
                        // loads stay blocked until it finishes.
                        mCall = mAdvertisingApi.ads(user.getCountry(), user.getYearOfBirth() != null ?
                                Calendar.getInstance().get(Calendar.YEAR) - user.getYearOfBirth(): null,
                                user.getGender(), PAGE_SIZE);
                        mCall.enqueue(new Callback<List<AdItem>>() {
                            @Override
                            public void onResponse(Call<List<AdItem>> call, Response<List<AdItem>> response) {
                                // The request slot is freed before handleResponse, so a load
                                // started from inside handling is not blocked.
                                mCall = null;
                                mSwipeRefreshLayout.setRefreshing(false);
                                handleResponse(postPageResponse, response);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // A request cancelled by a refresh is forgotten.
                                if (call.isCanceled()) return;
                                // An ad failure still shows the posts, just without ads mixed in.
                                mCall = null;
                                mSwipeRefreshLayout.setRefreshing(false);
                                handleResponse(postPageResponse, null);
                            }
                        });
                    } else {
                        mCall = null;
                        mSwipeRefreshLayout.setRefreshing(false);
                        handleResponse(postPageResponse, null);
                    }
                }

                @Override
                public void onFailure(Call<PageResponse<Post>> call, Throwable throwable) {
                    // A request cancelled by a refresh is forgotten.
                    if (!call.isCanceled()) super.onFailure(call, throwable);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    mCall = null;
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (isAdded()) {
                        if (throwable instanceof ServerException) {
                            ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), throwable.getMessage());
                        } else {
                            ErrorDialog.showErrorMessage(getActivity(),
                                    getString(R.string.something_wrong),
                                    getString(R.string.internet_connection));
                        }
                    }
                }
            };
            // Chooses the endpoint in precedence order: live streams, trending (scoped by event),
            // everything, and otherwise the general posts query filtered by user, event and search
            // text, any of which may be null.
            if (mLiveStreamsFlag) {
                mCall = mPostService.streams(mPage, PAGE_SIZE);
            } else if (mTrendingFlag) {
                mCall = mPostService.discoverTrending(mEventId, mPage, PAGE_SIZE);
            } else if (mEverythingFlag) {
                mCall = mPostService.discoverEverything(mPage, PAGE_SIZE);
            } else {
                mCall = mPostService.posts(mUserId, mEventId, mPage, PAGE_SIZE, mSearchString);
            }
            mCall.enqueue(callbackHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends what onViewCreated and loading started: the broadcast registration, the request in
        // flight and any third-party ad loads still pending.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        for (Object object : mItems) {
            if (object instanceof AdBase) {
                ((AdBase) object).cancelLoad();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Carries out a refresh that was deferred because the broadcast arrived while the fragment
        // was not resumed.
        if (mRefreshData) {
            mRefreshData = false;
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the paging state starts over from page 0. A request already in flight is
        // cancelled, so that loadData asks for page 0.
        mPage = 0;
        mLastPage = false;
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        loadData();
    }

    @Override
    public void onTagClick(String value) {
        // Tags need a login. A value starting with "@" opens that user's profile without the
        // prefix; one starting with "#" opens a feed searched for the text after it, so "#music"
        // searches "music". Any other value is ignored.
        if (!ManagePreferences.hasAuthToken(getContext())) {
            showSingUpAlert();
            return;
        }
        if (value.startsWith("@")) {
            Intent intent = new Intent(getContext(), UserProfileActivity.class);
            intent.putExtra("title", value);
            intent.putExtra("userName", value.substring(1));
            startActivity(intent);
        } else if (value.startsWith("#")) {
            Intent intent = new Intent(getContext(), NewsFeedActivity.class);
            intent.putExtra("title", value);
            intent.putExtra("search", value.substring(1));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only sharing is open to visitors; every other tap needs an auth token and otherwise
        // shows the sign-up prompt.
        if (id != R.id.txt_share_event && !ManagePreferences.hasAuthToken(getContext())) {
            showSingUpAlert();
            return;
        }
        switch (id) {
        case R.id.img_user_photo:
            // The avatar tag may be a post or an ad. An ad opens its owner's profile only once the
            // profile fetch started in handleResponse has filled it in.
            Object object = view.getTag();
            if (object instanceof Post) {
                Post post = (Post) object;
                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra("title","@" + post.getUserName());
                intent.putExtra("userName", post.getUserName());
                startActivity(intent);
            } else if (object instanceof AdItem) {
                AdItem adItem = (AdItem) object;
                if (adItem.userProfile != null) {
                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                    intent.putExtra("title", "@" + adItem.userProfile.getUserName());
                    intent.putExtra("userName", adItem.userProfile.getUserName());
                    startActivity(intent);
                }
            }
            break;
        case R.id.news_feed_row:
        case R.id.txt_message:
            Post post = (Post) view.getTag();
            Intent intent = new Intent(getContext(), PostDetailActivity.class);

            intent.putExtra("title", getString(mLiveStreamsFlag ? R.string.title_live_stream : R.string.title_post));
            intent.putExtra("post", post);
            startActivity(intent);
            break;
        case R.id.img_play:
            final Post video = (Post) view.getTag();
            // A view is counted and the file played unless the post is live and the stored user
            // owns it. That case opens the live-streaming screen instead.
            if (!video.isLive() || ManagePreferences.getUserPreferences(getContext()).getId() != video.getUserId()) {
                // The server returns the new count, which is written into the post before the list
                // is redrawn; the player starts without waiting for it.
                mPostService.incViewCount(video.getId()).enqueue(new CallbackHandler<CountResponse>(getContext()) {
                    @Override
                    public void onSuccess(CountResponse response) {
                        video.setViewCount(response.count);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                intent = new Intent(getContext(), VideoViewActivity.class);
                intent.putExtra("videoUrl", video.getVideoFile());
                startActivity(intent);
            } else {
                startBroadcast(video);
            }
            break;
        case R.id.txt_like_event:
            addEventLike((TextView) view);
            break;
        case R.id.txt_like_event_counter:
            Post likedPost = (Post) view.getTag();
            intent = new Intent(getContext(), UsersActivity.class);
            intent.putExtra("title", getString(R.string.title_liked_users));
            intent.putExtra("postId", likedPost.getId());
            startActivity(intent);
            break;
        case R.id.txt_share_event:
            selectShare((Post) view.getTag(), (TextView) view);
            break;
        case R.id.ads_row:
            AdItem adItem = (AdItem) view.getTag();
            // Ads without a link do nothing. Any exception while opening the link is swallowed,
            // and because reportAds comes after startActivity, the click is then not reported.
            if (!TextUtils.isEmpty(adItem.link)) {
                try {
                    Uri uri = Uri.parse(adItem.link);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(uri);
                    startActivity(browserIntent);
                    reportAds(adItem, "click");
                } catch (Exception e){}
            }
            break;
        }
    }

    /**
     * Updates the UI before the server answers. The current count is read back from the counter
     * view and moved by one: a liked post showing 5 becomes 4 and unliked. The same like call is
     * sent whether the post is being liked or unliked, and its reply does not change the view.
     */
    private void addEventLike(TextView view) {
        Post post = (Post) view.getTag();
        TextView likeCounterTextView = (TextView) view.getTag(R.string.likes_counter_tag);
        int value =  Integer.parseInt(likeCounterTextView.getText().toString());
        if (post.isLiked()) {
            value--;
        } else {
            value++;
        }
        post.setNumberOfLikes(value);
        post.setLiked(!post.isLiked());
        NewsFeedAdapter.setLikePostImage(post.isLiked(), view);
        likeCounterTextView.setText(String.valueOf(value));
        mLikesApi.like(post.getId()).enqueue(new CallbackHandler<>(getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;
        super.onActivityResult(requestCode, resultCode, data);
        // The photo editor returns the result path as an extra; a missing path opens nothing. The
        // edited file is marked for deletion after posting.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_PREVIEW_RESULT) {
            String path = data.getStringExtra("RESULT_IMAGE_PATH");
            if (path != null) {
                intent = new Intent(getContext(), CreatePostActivity.class);
                intent.putExtra("title", getString(R.string.title_write_post));
                intent.putExtra("photo", path);
                intent.putExtra("deleteFile", true);
                if (mEventId != null) {
                    intent.putExtra("eventId", mEventId);
                }
                startActivity(intent);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_PREVIEW_RESULT) {
            intent = new Intent(getContext(), CreatePostActivity.class);
            intent.putExtra("title", getString(R.string.title_write_post));
            // mVideoCaptureUri was set in captureVideoFromCamera and is cleared once it has been
            // handed on; its file (a FileProvider URI's path is no file path) is marked for
            // deletion after posting.
            intent.putExtra("video", new File(Utils.getExternalStorageDirectory(), mVideoCaptureUri.getLastPathSegment()).getPath());
            intent.putExtra("deleteFile", true);
            mVideoCaptureUri = null;
            if (mEventId != null) {
                intent.putExtra("eventId", mEventId);
            }
            startActivity(intent);
        } else if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_GALLERY_RESULT) {
            intent = new Intent(getContext(), CreatePostActivity.class);
            intent.putExtra("title", getString(R.string.title_write_post));
            // A gallery pick gives a content URI that is turned into a file path, and the file is
            // marked not to be deleted.
            intent.putExtra("video", ImageFilePath.getPath(getContext(), data.getData()));
            intent.putExtra("deleteFile", false);
            if (mEventId != null) {
                intent.putExtra("eventId", mEventId);
            }
            startActivity(intent);
        }
    }

    /**
     * Asks for the video source. Permission codes 2 and 3 match the branches in
     * onRequestPermissionsResult, which continues the action when the request has to wait for the
     * user's answer.
     */
    public void captureVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.select_video_source);
        builder.setItems(R.array.video_source, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    if (PermissionUtils.mayRequestCameraAndExternalStorage(2, NewsFeedFragment.this)) {
                        captureVideoFromCamera();
                    }
                    break;
                case 1:
                    if (PermissionUtils.mayRequestExternalStorage(3, NewsFeedFragment.this)) {
                        captureVideoFromGallery();
                    }
                    break;
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void captureVideoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File dir = Utils.getExternalStorageDirectory();
        // The file name carries the current time in milliseconds, so each capture gets a new file
        // in the external storage directory.
        File captureFile = new File(dir, "video_" + new Date().getTime());
        // From API levels above M a content URI from the FileProvider is handed to the camera app;
        // older levels get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mVideoCaptureUri = FileProvider.getUriForFile(getContext(),
                    "london.secondscreen.battleapp.provider", captureFile);
        }else {
            mVideoCaptureUri = Uri.fromFile(captureFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoCaptureUri);
        // The capture is limited to 60 seconds, and quality 0 asks the camera app for low quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        startActivityForResult(intent, VIDEO_PREVIEW_RESULT);
    }

    public void captureVideoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, VIDEO_GALLERY_RESULT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The photo editor's permission helper sees every result first. If the app's own check
        // passes, the action for the request code runs again after 100 ms: 1 is a photo post, 2 is
        // camera video and 3 is gallery video.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (requestCode == 1) {
                        createPhotoPost();
                    } else if (requestCode == 2) {
                        captureVideoFromCamera();
                    } else if (requestCode == 3) {
                        captureVideoFromGallery();
                    }
                }
            }, 100);
        } else {
            Toast.makeText(getContext(), R.string.permissions_denied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cache key for this feed, chosen in precedence order: a user id of 42 gives "users_42", then
     * event, streams, trending and everything. A search feed gives null, and the plain feed gives
     * "posts".
     */
    protected String getStoreName() {
        if (mUserId != null) {
            return "users_" + mUserId.toString();
        } else if (mEventId != null) {
            return "events_" + mEventId.toString();
        } else if (mLiveStreamsFlag) {
            return "streams";
        } else if (mTrendingFlag) {
            return "trending";
        } else if (mEverythingFlag) {
            return "everything";
        } else if (mSearchString != null) {
            return null;
        } else  {
            return "posts";
        }
    }

    private void showSingUpAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.sign_up_to_access_more_features);
        // Sign-up sits on the negative button and cancel on the positive one. Sign-up clears the
        // task and starts again at the start screen.
        builder.setNegativeButton(R.string.sign_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Sends a "view" or "click" event for an ad and ignores both success and failure.
     */
    private void reportAds(AdItem adItem, String action) {
        mAdvertisingApi.report(adItem.id, action).enqueue(new Callback<AdAction>() {
            @Override
            public void onResponse(Call<AdAction> call, Response<AdAction> response) {

            }

            @Override
            public void onFailure(Call<AdAction> call, Throwable t) {

            }
        });
    }


    public void createNewPos() {
        doCreateNewPos();
    }

    @Override
    public void permissionGranted() {

    }

    @Override
    public void permissionDenied() {

    }

    private void createPhotoPost() {
        // Camera and editor both export to a "secondscreen" folder under DCIM with separate
        // prefixes. The editor always writes a new output and keeps the source.
        SettingsList settingsList = new SettingsList();

        settingsList.getSettingsModel(CameraSettings.class)
                .setExportDir(Directory.DCIM, "secondscreen")
                .setExportPrefix("camera_")
                .getSettingsModel(EditorSaveSettings.class)
                .setExportDir(Directory.DCIM, "secondscreen")
                .setExportPrefix("result_")
                .setSavePolicy(
                        EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
                );
        imglyConfig(settingsList);
        Intent intent = new Intent(getContext(), CameraPreviewActivity.class);

        // The builder attaches the settings to the intent, and the result comes back to
        // onActivityResult under CAMERA_PREVIEW_RESULT.
        new CameraPreviewBuilder(intent).setSettingsList(settingsList);
        startActivityForResult(intent, CAMERA_PREVIEW_RESULT);
    }

    private void doCreateNewPos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.new_post);
        // Menu positions follow the post_type array: 0 opens the text editor, scoped to the event
        // when there is one; 1 starts the photo flow behind permission code 1; 2 asks for the
        // video source.
        builder.setItems(R.array.post_type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if (which == 0) {
                    intent = new Intent(getContext(), CreatePostActivity.class);
                    intent.putExtra("title", getString(R.string.title_write_post));
                    if (mEventId != null) {
                        intent.putExtra("eventId", mEventId);
                    }
                    startActivity(intent);
                } else if (which == 1) {
                    if (PermissionUtils.mayRequestCameraAndExternalStorage(1, NewsFeedFragment.this)) {
                        createPhotoPost();
                    }
                } else if (which == 2) {
                    captureVideo();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds one extra sticker category. Sticker names come from the bundled "sticker/raw" asset
     * folder, but each preview and image is loaded from same-named files in the "preview" and
     * "raw" subfolders of the documents folder. The category is added after the existing sticker
     * lists, and an IOException leaves the defaults unchanged.
     */
    public void imglyConfig(SettingsList settingsList) {
        Resources res = getResources();

        try {
            if (res.getAssets().list("sticker/raw").length > 0) {
                File root = Utils.getDocumentsFolder();
                File removedBgStickerFolder = new File(root, "raw");
                File previewStickerFolder = new File(root, "preview");
                ArrayList<StickerConfigInterface> stickerList = new ArrayList<>();
                for (final String fileName : res.getAssets().list("sticker/raw")) {
                    stickerList.add(new ImageStickerConfig(fileName, R.string.app_name,
                            ImageSource.create(new File(previewStickerFolder, fileName)),
                            ImageSource.create(new File(removedBgStickerFolder, fileName))));
                }
                StickerCategoryConfig categoryConfig = new StickerCategoryConfig(R.string.app_name, R.mipmap.ic_launcher, stickerList);

                ArrayList<StickerListConfigInterface> configInterfaces = new ArrayList<>();
                configInterfaces.addAll(settingsList.getConfig().getStickerConfig());
                configInterfaces.add(categoryConfig);
                settingsList.getConfig().setStickerLists(configInterfaces);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void onLoad(int position) {
        if (isAdded()) {
            mAdapter.notifyItemChanged(position);
        }
    }

    private void startBroadcast(Post video) {
        Intent intent = new Intent(getContext(), LiveStreamingActivity.class);
        intent.putExtra("postId", video.getId());
        startActivity(intent);
    }

    public void addFloatingActionButton() {
        // In read-only mode only a stored, verified user gets the new-post button; otherwise it is
        // shown to any user with an auth token.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).
                                                            getBoolean("readOnly", false)) {
            User user = ManagePreferences.getUserPreferences(getContext());
            if (user == null || !user.isVerified()) {
                return;
            }
        }
        // The button is added to the activity's coordinator layout rather than the fragment's own
        // view, so onDestroyView has to remove it to avoid a duplicate when the view is created
        // again.
        CoordinatorLayout cLayout = (CoordinatorLayout) getActivity().
                                                            findViewById(R.id.coordinator_layout);
        if (cLayout != null) {
            mFloatingActionButton = (FloatingActionButton) LayoutInflater.from(getContext()).
                    inflate(R.layout.floating_action_button, cLayout, false);
            cLayout.addView(mFloatingActionButton);
            mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNewPos();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mFloatingActionButton != null) {
            CoordinatorLayout cLayout = (CoordinatorLayout) getActivity().
                                                    findViewById(R.id.coordinator_layout);
            if (cLayout != null) {
                cLayout.removeView(mFloatingActionButton);
                mFloatingActionButton = null;
            }
        }
    }
}
