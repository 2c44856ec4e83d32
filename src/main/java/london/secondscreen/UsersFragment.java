/*
 * Shows a paged list of users in one of four modes picked from its arguments: people a user
 * follows, a user's followers, the likers of a post, or, when all three ids are 0, a live search.
 * loadData requests page mPage of PAGE_SIZE users and appends the result, with mCall marking a
 * request in flight and mLastPage stopping further pages; scrolling to the end asks for the next
 * page. Search text is debounced through mSearchHandler and restarts paging from 0. Tapping a row
 * opens that user's profile, and tapping its button follows, unfollows or unblocks.
 */
package london.secondscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import london.secondscreen.dialogs.ShowPictureDialog;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.IUsersApi;

import retrofit2.Call;

/**
 * Users list fragment.
 */
public class UsersFragment extends BaseFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, AbsListView.OnScrollListener, View.OnClickListener {

    protected static final int PAGE_SIZE = 15;

    /**
     * Backs the adapter directly; it is made in onCreate so loaded rows outlive a recreated view.
     */
    private List<User> mItems;

    private UsersAdapter mListAdapter;

    private ProgressBar mProgressBar;

    /**
     * Index of the next page to request; 0 means nothing has been loaded yet for the current
     * query.
     */
    private int mPage;

    private boolean mLastPage;

    private IUsersApi mUsersService;

    /**
     * Non-null while a page request is pending; loadData refuses to start another until it clears.
     */
    private Call<PageResponse<User>> mCall;

    private ListView mListView;

    private SearchView mSearchView;

    private String mSearchString = "";

    private final Handler mSearchHandler = new Handler();

    /**
     * Runs 600 ms after the last keystroke. It cancels any pending page request first, because
     * loadData will not start while mCall is set. Empty text clears the list; other text resets
     * paging so the next response, being page 0, replaces the old results.
     */
    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCall != null) {
                mCall.cancel();
                mCall = null;
            }
            if (TextUtils.isEmpty(mSearchString)) {
                mItems.clear();
                mListAdapter.notifyDataSetChanged();

            } else {
                mLastPage = false;
                mPage = 0;
                loadData();
            }
        }
    };

    private long mFollowingId, mFollowerId, mPostId;

    private IPostApi mPostService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUsersService = UILApplication.getRestAdapter(getContext()).create(IUsersApi.class);
        mPostService = UILApplication.getRestAdapter(getContext()).create(IPostApi.class);

        mFollowingId = getArguments().getLong("followingId", 0);
        mFollowerId = getArguments().getLong("followerId", 0);
        mPostId = getArguments().getLong("postId", 0);

        mItems = new ArrayList<>();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setEmptyView(view.findViewById(R.id.empty_view));
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        User userPreferences = ManagePreferences.getUserPreferences(getContext());

        mListAdapter = new UsersAdapter(getActivity(), mItems, userPreferences.getId());
        mListAdapter.setClickListener(this);

        mListView.setAdapter(mListAdapter);

        // Only the first creation loads; when the view is recreated after pages were fetched, the
        // kept mItems are shown again instead.
        if (mPage == 0) {
            loadData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search bar only appears in search mode, when no following, follower or post id was
        // given.
        if (mFollowingId == 0 && mFollowerId == 0 && mPostId == 0) {
            inflater.inflate(R.menu.search_users, menu);

            MenuItem searchItem = menu.findItem(R.id.action_search);
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            mSearchView.setIconifiedByDefault(false);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setQueryHint(getString(R.string.menu_search));
            mSearchView.requestFocus();

            // Font color.
            EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
            if (searchEditText != null) {
                searchEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.search_bar_edit_text_color));
                searchEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.search_bar_hint_color));
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadData() {
        // Returns early while a request is pending or after the server flagged the last page, so
        // repeated scroll callbacks at the list end start at most one request.
        if (mCall != null || mLastPage) {
            return;
        }

        Call<PageResponse<User>> responseCall;
        // The ids are checked in this order, so if several are non-zero the first one wins.
        if (mFollowingId != 0) {
            responseCall = mUsersService.getFollowing(mFollowingId, mPage, PAGE_SIZE);

        } else if (mFollowerId != 0) {
            responseCall = mUsersService.getFollowers(mFollowerId, mPage, PAGE_SIZE);

        } else if (mPostId != 0) {
            responseCall = mPostService.likers(mPage, PAGE_SIZE, mPostId);

        } else {
            // In search mode nothing is requested for empty text.
            if (TextUtils.isEmpty(mSearchString)) {
                return;
            }

            responseCall = mUsersService.searchUsers(mPage, PAGE_SIZE, mSearchString, getResources().getBoolean(R.bool.hash_user_extension));
        }

        mCall = responseCall;
        mProgressBar.setVisibility(View.VISIBLE);
        mCall.enqueue(new CallbackHandler<PageResponse<User>>(getContext()) {
            @Override
            public void onSuccess(PageResponse<User> responseBody) {
                mCall = null;
                mProgressBar.setVisibility(View.GONE);

                // Page 0 replaces the list, which is how a new search drops the previous results;
                // later pages append.
                if (mPage == 0) {
                    mItems.clear();
                }

                mItems.addAll(responseBody.data);

                mListAdapter.notifyDataSetChanged();

                // For example, after pages 0 and 1 mPage is 2 and the list holds up to 30 users.
                mPage++;
                mLastPage = responseBody.last;
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;
                mProgressBar.setVisibility(View.GONE);

                // The request may finish after the fragment has left its activity, and getActivity
                // and getString need it attached. A null Throwable is shown as the
                // internet-connection message.
                if (isAdded()) {
                    if (t == null) {
                        Toast.makeText(getActivity(), getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows from the current User objects each time this screen returns to the
        // foreground.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the pending call and the queued search keeps either from touching this
        // fragment after it is destroyed.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }

        mSearchHandler.removeCallbacks(mSearchRunnable);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mSearchString = newText;

        // Removing the queued runnable before reposting restarts the 600 ms wait, so typing five
        // letters quickly sends one search.
        mSearchHandler.removeCallbacks(mSearchRunnable);
        mSearchHandler.postDelayed(mSearchRunnable, 600);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) mListView.getItemAtPosition(position);

        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
        intent.putExtra("title", "@" + user.getUserName());
        intent.putExtra("userName", user.getUserName());
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Ignore.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last item, e.g. first 10 + visible 5 = total 15.
        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

        // A single visible row that is also the only item does not trigger loading, and an empty
        // list never does; the first page comes from onViewCreated or the search runnable.
        if (visibleItemCount == 1 && totalItemCount == 1 && loadMore) {
            // Ignore.

        } else if (loadMore && totalItemCount != 0) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_member_followed:
                // The adapter tagged the button with its row's User, so the flags changed here are
                // the ones the list shows.
                User user = (User) v.getTag();

                Call<MessageResponse> callNextFollow;
                // The User's flags change before the server answers, and notifyDataSetChanged
                // below makes getView redraw the button from them. Unblocking also clears
                // following.
                if (user.isBlocked()) {
                    ((Button) v).setText(getString(R.string.follow));
                    v.setBackgroundResource(R.color.button_color_following);
                    user.setFollowing(false);

                    user.setBlocked(false);

                    callNextFollow = mUsersService.unblockUser(user.getId());

                } else {
                    if (user.isFollowing()) {
                        ((Button) v).setText(getString(R.string.following));
                        v.setBackgroundResource(R.color.button_color_following);
                        user.setFollowing(false);

                        callNextFollow = mUsersService.unFollowUser(user.getId());
                    } else {
                        ((Button) v).setText(getString(R.string.follow));
                        v.setBackgroundResource(R.color.button_color_not_following);
                        user.setFollowing(true);

                        callNextFollow = mUsersService.followUser(user.getId());
                    }
                }

                callNextFollow.enqueue(new CallbackHandler<MessageResponse>(getContext()) {
                    @Override
                    public void onSuccess(MessageResponse responseBody) {
                        // Ask the news feeds to refresh.
                        LocalBroadcastManager.getInstance(UsersFragment.this.getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
                    }
                });

                mListAdapter.notifyDataSetChanged();
                break;

            case R.id.img_member_photo:
                // The avatar's tag is also its row's User, set by the adapter.
                User user_photo = (User) v.getTag();
                String urlAvatar = user_photo.getPhotoImage();

                ShowPictureDialog showPictureDialog = new ShowPictureDialog();
                showPictureDialog.setUrlPhoto(urlAvatar);
                showPictureDialog.show(getChildFragmentManager(), null);
                break;
        }
    }
}
