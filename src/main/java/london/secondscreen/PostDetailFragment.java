/*
 * Shows one post with its pages of comments in a list, and lets the user comment, like, share,
 * delete or report it. The post comes from the fragment arguments; comments are fetched page by
 * page from the comments service into mCommentList, and the same list is handed to
 * PostDetailAdapter, so each change to it is followed by a notify call offset by the five rows
 * that come before the comments. Write actions send the "refresh_news_feeds" local broadcast,
 * which this fragment also listens for to reload its own comments. The host must implement
 * OnListener so full-screen web video can be shown.
 */
package london.secondscreen;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import london.secondscreen.controls.UsersAutoCompleteAdapter;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.dialogs.ProgressHive;
import london.secondscreen.entities.Comment;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.Shareable;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.CountResponse;
import london.secondscreen.entities.response.LikeResponse;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ICommentsApi;
import london.secondscreen.services.ILikesApi;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class PostDetailFragment extends ShareFragment implements PostDetailAdapter.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Number of comments requested per page.
     */
    protected static final int                  PAGE_SIZE = 10;
    private final String TAG = "PostDetailFragment";
    private Post mPost;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PostDetailAdapter mAdapter;
    /**
     * Set from the last page response; once true, loadComments does nothing until onRefresh clears
     * it.
     */
    private boolean mLastPage;
    /**
     * Index of the next page to request; zero means no page has been loaded yet, and onRefresh
     * resets it to zero.
     */
    private int mPage;
    private ICommentsApi mCommentsService;
    private IPostApi mPostService;
    private ILikesApi mLikesApi;
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same list, so comment index i is shown at adapter position i + 5.
     */
    private ArrayList<Comment> mCommentList;
    /**
     * Non-null while a comments request is in flight; loadComments treats it as a lock so only one
     * page is fetched at a time.
     */
    private Call<PageResponse<Comment>> mCommentsCall;
    private User mUser;
    private AutoCompleteTextView mEdtComment;
    private OnListener mListener;

    /**
     * Set when a refresh broadcast arrives while the fragment is not visible, so onResume can
     * reload then.
     */
    private boolean mRefreshData;
    /**
     * Reloads comments at once if visible, otherwise defers the reload to onResume through
     * mRefreshData.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isVisible()) {
                mRefreshData = false;
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
            else {
                mRefreshData = true;
            }
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The caller must pass the post under the "post" key; every later step reads mPost.
        mPost = getArguments().getParcelable("post");

        // Unregistered in onDestroy, which pairs with this registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, new IntentFilter("refresh_news_feeds"));

        mPostService = UILApplication.getRestAdapter(getContext()).create(IPostApi.class);
        mCommentsService = UILApplication.getRestAdapter(getContext()).create(ICommentsApi.class);
        mLikesApi = UILApplication.getRestAdapter(getContext()).create(ILikesApi.class);

        // The stored user decides ownership: which menu is shown, which comments can be swiped and
        // what the play button does.
        mUser = ManagePreferences.getUserPreferences(getContext());

        mCommentList = new ArrayList<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_feed_webview_row, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(false);

        //The layout manager
        mLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(mLayoutManager);

        //The default animator (add line items)
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
            }
        });

        // The WebChromeClient forwards full-screen video requests to the host through mListener.
        mAdapter = new PostDetailAdapter(getContext(), this, mPost, mCommentList, new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mListener.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                mListener.onHideCustomView();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), R.drawable.hor_divider);
        // The adapter acts as the decoration callback, letting it decide where dividers are drawn.
        itemDecoration.setCallback(mAdapter);
        mRecyclerView.addItemDecoration(itemDecoration);

        mEdtComment = view.findViewById(R.id.edt_create_comment);
        // A threshold of 1 shows user suggestions after a single typed character.
        mEdtComment.setThreshold(1);
        mEdtComment.setAdapter(new UsersAutoCompleteAdapter(getContext()));

        View button = view.findViewById(R.id.btn_create_comment);
        button.setOnClickListener(this);

        // Swipe handling: only comment rows written by the current user get swipe flags; all other
        // rows return 0 and cannot be swiped.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only the current user's own comments can be swiped away
                int viewType = viewHolder.getItemViewType();

                if (viewType == PostDetailAdapter.VIEW_TYPE_COMMENT) {
                    // Adapter positions 0 to 4 hold non-comment rows, so for example position 7
                    // maps to mCommentList index 2.
                    int index = viewHolder.getAdapterPosition() - 5;

                    Comment comment = mCommentList.get(index);

                    if (comment.getUserId() == mUser.getId()) {
                        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
                    }
                }
                return 0;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // deleteComment takes the adapter position and applies the same five-row offset
                // itself.
                deleteComment(viewHolder.getAdapterPosition());
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The first load runs only when no page has been loaded, so a recreated view with comments
        // already fetched does not request page 0 again.
        if (mPage == 0) {
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
            // Places the refresh spinner below a bar of the theme's action bar height.
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typedValue.resourceId));

            mSwipeRefreshLayout.setRefreshing(true);
            loadComments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Performs the reload that the broadcast receiver deferred while the fragment was hidden.
        if (mRefreshData) {
            mRefreshData = false;
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request keeps its callback from touching views after the fragment
        // is gone.
        if (mCommentsCall != null) {
            mCommentsCall.cancel();
            mCommentsCall = null;
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    public void loadComments() {
        // Proceeds only when no request is pending and the last page has not been reached.
        if (!(mCommentsCall == null && !mLastPage)) {
            return;
        }
        // A detached fragment has no context for the callback handler, so nothing is requested.
        if (getContext() == null) {
            return;
        }
        mCommentsCall = mCommentsService.comments(mPage, PostDetailFragment.PAGE_SIZE, mPost.getId());
        mCommentsCall.enqueue(new CallbackHandler<PageResponse<Comment>>(getContext()) {
            @Override
            public void onSuccess(PageResponse<Comment> response) {
                mCommentsCall = null;
                mSwipeRefreshLayout.setRefreshing(false);

                // The page is reversed and then inserted ahead of the existing comments; for
                // example list [a, b] with page [d, c] becomes [c, d, a, b].
                Collections.reverse(response.data);

                int size = 0;
                // On page 0 (first load or refresh) the old comments are dropped; their count is
                // kept so the removal can be announced.
                if (mPage == 0) {
                    size = mCommentList.size();
                    mCommentList.clear();
                }
                mCommentList.addAll(0, response.data);
                // Tells the adapter whether more pages exist, and row 4 is refreshed to show that
                // state.
                mAdapter.setLoadMore(!response.last);
                mAdapter.setLoadingMore(false);
                mAdapter.notifyItemChanged(4);

                // Removals are announced before insertions, both starting at position 5, matching
                // the clear-then-insert order above.
                if (size > 0) {
                    mAdapter.notifyItemRangeRemoved(5, size);
                }
                if (!response.data.isEmpty()) {
                    mAdapter.notifyItemRangeInserted(5, response.data.size());
                }
                // Advances to the next page only on success, so a failed page is requested again
                // next time.
                mPage++;
                mLastPage = response.last;
            }

            @Override
            public void onFailure(Throwable t) {
                // Clearing the call reopens loadComments, and the loading state is reset so the
                // load-more row can be tapped again.
                mCommentsCall = null;
                mSwipeRefreshLayout.setRefreshing(false);

                if (mAdapter != null) {
                    mAdapter.setLoadingMore(false);
                    mAdapter.notifyDataSetChanged();
                }
                
                // The error dialog needs an activity; a detached fragment skips it.
                if (getActivity() == null) {
                    return;
                }

                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                }
                else {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    public void deleteComment(final int position) {
        // position is the adapter position; 5 is subtracted to find the comment, as in the swipe
        // flags.
        Comment comment = mCommentList.get(position - 5);

        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getChildFragmentManager(), "");

        mCommentsService.delete(comment.getId()).enqueue(new CallbackHandler<MessageResponse>(getContext()) {
            @Override
            public void onSuccess(MessageResponse response) {
                progressHive.dismissAllowingStateLoss();

                // The comment is removed only after the server confirms, with the same offset for
                // list and adapter.
                mCommentList.remove(position - 5);
                mAdapter.notifyItemRemoved(position);

                // This fragment's own receiver also gets this broadcast and, while visible,
                // reloads the comments from page 0.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));


                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t) {
                progressHive.dismissAllowingStateLoss();
                // The swiped row comes back, as its comment is still there.
                mAdapter.notifyItemChanged(position);

                if (getActivity() == null) {
                    return;
                }

                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                }
                else {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The post owner gets the live streaming item for a live post and delete otherwise; every
        // other user gets report.
        if (mUser.getId() == mPost.getUserId()) {
            if (mPost.isLive()) {
                getActivity().getMenuInflater().inflate(R.menu.live_streaming, menu);
            }
            else {
                getActivity().getMenuInflater().inflate(R.menu.delete_post, menu);
            }
        }
        else {
            getActivity().getMenuInflater().inflate(R.menu.report_user, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.report_user:
                // The current activity is finished before the flag screen is opened for this post
                // id.
                getActivity().finish();
                Intent intent = new Intent(getContext(), FlagPostActivity.class);
                intent.putExtra("postId", mPost.getId());
                startActivity(intent);
                return true;

            case R.id.delete_post:
                deletePost();
                return true;

            case R.id.live_streaming:
                startBroadcast(mPost);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startBroadcast(Post post) {
        Intent it = new Intent(getContext(), LiveStreamingActivity.class);
        it.putExtra("postId", post.getId());
        startActivity(it);
    }

    public void deletePost() {
        // Asks for confirmation; only OK goes on to doDeletePost.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.delete_post));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDeletePost();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public void doDeletePost() {
        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getChildFragmentManager(), "");

        // On success the screen is closed and feeds are told to refresh; on failure an error
        // dialog is shown if still attached.
        mPostService.delete(mPost.getId()).enqueue(new CallbackHandler<MessageResponse>(getContext()) {
            @Override
            public void onSuccess(MessageResponse response) {
                progressHive.dismissAllowingStateLoss();

                getActivity().finish();

                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
            }

            @Override
            public void onFailure(Throwable t) {
                progressHive.dismissAllowingStateLoss();

                if (getActivity() == null) {
                    return;
                }

                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                }
                else {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    private void addLike(final TextView view) {
        // The like button's tag holds the counter TextView, whose tag holds the Shareable (post or
        // comment) being liked.
        TextView likeCounterView = (TextView) view.getTag();
        int count = Integer.parseInt(likeCounterView.getText().toString());

        Shareable shareable = (Shareable) likeCounterView.getTag();

        // The count shown is updated before the server answers: a liked item at 4 drops to 3, an
        // unliked one at 4 rises to 5, and the liked flag flips.
        if (shareable.isLiked()) {
            count--;
        }
        else {
            count ++;
        }
        shareable.setNumberOfLikes(count);
        shareable.setLiked(!shareable.isLiked());

        if (shareable instanceof Comment) {
            // Comments pass 0.6F to the icon helper while the post passes 1.0F.
            PostDetailAdapter.setLikePostImage(shareable.isLiked(), view, 0.6F);
        }
        else {
            PostDetailAdapter.setLikePostImage(shareable.isLiked(), view, 1.0F);
        }

        likeCounterView.setText(String.valueOf(count));

        // The server call toggles the like; success only asks feeds to refresh.
        mLikesApi.like(shareable.getId()).enqueue(new CallbackHandler<LikeResponse>(getContext()) {
            @Override
            public void onSuccess(LikeResponse response) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public void onTagClick(String tag) {
        // "@name" opens the profile of "name"; "#word" opens a feed searching "word"; other tags
        // are ignored.
        if (tag.startsWith("@")) {
            Intent it = new Intent(getContext(), UserProfileActivity.class);
            it.putExtra("title", tag);
            it.putExtra("userName", tag.substring(1));
            startActivity(it);
        }
        else if (tag.startsWith("#")) {
            Intent it = new Intent(getContext(), NewsFeedActivity.class);
            it.putExtra("title", tag);
            it.putExtra("search", tag.substring(1));
            startActivity(it);
        }
    }

    @Override
    public void onLinkClick(String url) {
        // Opens the link in a Custom Tab tinted with the app's primary color.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(getContext(), Uri.parse(url));
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_create_comment:
                sendComment();
                break;

            case R.id.txt_share_event:
                Post post = (Post) view.getTag();
                selectShare(post, (TextView) view);
                break;

            case R.id.img_play:
                // The owner of a live post resumes streaming; anyone else plays the video file.
                if (mPost.isLive() && mUser.getId() == mPost.getUserId()) {
                    startBroadcast(mPost);
                }
                else {
                    // The view count is raised in the background while the player opens at once;
                    // the returned count is then stored on the post and the list redrawn.
                    mPostService.incViewCount(mPost.getId()).enqueue(new CallbackHandler<CountResponse>(getContext()) {
                        @Override
                        public void onSuccess(CountResponse response) {
                            mPost.setViewCount(response.count);

                            mAdapter.notifyDataSetChanged();
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
                        }
                    });

                    Intent it = new Intent(getActivity(), VideoViewActivity.class);
                    it.putExtra("videoUrl", mPost.getVideoFile());
                    startActivity(it);
                }
                break;


            case R.id.img_user_photo:
                Intent it = new Intent(getContext(), UserProfileActivity.class);
                it.putExtra("title", "@" + mPost.getUserName());
                it.putExtra("userName", mPost.getUserName());
                startActivity(it);
                break;

            // Opens the list of users who liked the tagged post or comment.
            case R.id.txt_like_event_counter:
                Shareable shareable = (Shareable) view.getTag();
                it = new Intent(getContext(), UsersActivity.class);
                it.putExtra("title", getString(R.string.title_liked_users));
                it.putExtra("postId", shareable.getId());
                startActivity(it);
                break;
            case R.id.txt_like_event:
                addLike((TextView)view);
                break;

            // Row 4 switches to its loading state before the next page is requested; loadComments
            // may still return early if a request is pending or the last page is reached.
            case R.id.load_more_comments:
                if (mAdapter != null) {
                    mAdapter.setLoadingMore(true);
                    mAdapter.notifyItemChanged(4);
                }

                loadComments();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the page makes the next success replace the list, and cancelling a pending
        // call lets loadComments start a fresh one.
        mPage = 0;
        mLastPage = false;

        if (mCommentsCall != null) {
            mCommentsCall.cancel();
            mCommentsCall = null;
        }
        
        loadComments();
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // Stops the spinner so it is not left running when the fragment comes back.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }
    

    private void sendComment() {
        String textComment = mEdtComment.getText().toString();
        // An empty comment is not sent; an error message asks the user to write one.
        if (textComment.length() > 0) {
            final ProgressHive progressHive = new ProgressHive();
            progressHive.show(getChildFragmentManager(), "");

            mCommentsService.createPostComment(mPost.getId(), textComment).enqueue(new CallbackHandler<Comment>(getContext()) {
                @Override
                public void onSuccess(Comment response) {
                    progressHive.dismissAllowingStateLoss();

                    mEdtComment.setText("");

                    mPost.setNumberOfComments(mPost.getNumberOfComments() + 1);

                    // The new comment is appended at the end, so with 3 comments it lands at index
                    // 3, adapter position 8.
                    int position = mCommentList.size();
                    mCommentList.add(response);
                    mAdapter.notifyItemInserted(position + 5);

                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
                }

                @Override
                public void onFailure(Throwable t) {
                    progressHive.dismissAllowingStateLoss();

                    // Error dialogs are shown only while the fragment is attached.
                    if (isAdded()) {
                        if (t instanceof ServerException) {
                            ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                        }
                        else {
                            ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), getString(R.string.internet_connection));
                        }
                    }
                }
            });
        }
        else {
            ErrorDialog.showErrorMessage(getActivity(), getString(R.string.you_need_write_a_comment), "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnListener; any other context makes attaching fail
            // with ClassCastException.
            mListener = (OnListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host to show and hide full-screen web video for the post.
     */
    public interface OnListener {
        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();
    }
}
