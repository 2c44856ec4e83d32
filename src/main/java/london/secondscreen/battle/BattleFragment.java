/*
 * Shows one battle post with its replies and a paged comment list, and lets the user comment,
 * like, share, delete and, when the user is a battle participant who has not yet replied, upload a
 * video reply. onCreate reads the post from the arguments and may append a reply slot to its
 * children. onViewCreated wires the list and swipe-to-delete, then starts the first comment page.
 * The video reply runs in order: capture or gallery pick, onActivityResult, the CreateThumbnail
 * task storing mVideoThumbnailPath, then replyBattle uploading video and thumbnail together. Every
 * successful change sends the "refresh_news_feeds" broadcast, which this fragment also receives,
 * so it reloads comments on its next onResume.
 */
package london.secondscreen.battle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import london.secondscreen.DividerItemDecoration;
import london.secondscreen.PostDetailAdapter;
import london.secondscreen.R;
import london.secondscreen.ShareFragment;
import london.secondscreen.UILApplication;
import london.secondscreen.UserProfileActivity;
import london.secondscreen.UsersActivity;
import london.secondscreen.VideoViewActivity;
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
import london.secondscreen.entities.response.ShareResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ICommentsApi;
import london.secondscreen.services.ILikesApi;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.ImageFilePath;
import london.secondscreen.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class BattleFragment extends ShareFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult: camera
     * capture versus gallery pick.
     */
    static final int VIDEO_PREVIEW_RESULT = 2;
    static final int VIDEO_GALLERY_RESULT = 3;

    /**
     * Permission request code matched in onRequestPermissionsResult before the video source dialog
     * is reopened.
     */
    private static final int REQUEST_CAMERA = 0;

    /**
     * Number of comments asked for per page request.
     */
    protected static final int PAGE_SIZE = 10;
    private BattleAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by a
     * notify call using adapter positions (list index plus getCommentsPosition()).
     */
    private ArrayList<Comment> mCommentList;
    private Post mPost;
    /**
     * Placeholder reply for the current user, appended to mPost's children; it stays null unless
     * shouldReply() returned true.
     */
    private Post mReplyPost;
    private User mUser;
    /**
     * Index of the next page to request; 0 means the next result replaces the list instead of
     * adding to it.
     */
    private int mPage;
    /**
     * Once true, loadComments does nothing until onRefresh clears it.
     */
    private boolean mLastPage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AutoCompleteTextView mEdtComment;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private IBattleApi mBattleApi;
    private ICommentsApi mCommentsService;
    private ILikesApi mLikesApi;
    /**
     * Local file path of the chosen video; replyBattle needs it together with mVideoThumbnailPath.
     */
    private String mVideoPath;
    /**
     * Target file for camera capture, kept across recreation through onSaveInstanceState so the
     * camera result can still be found.
     */
    private Uri mVideoCaptureUri;
    /**
     * Set by the broadcast receiver and consumed in onResume, so the reload is deferred until the
     * fragment is visible again.
     */
    private boolean mRefreshData;
    /**
     * Pending comment page request; while it is non-null, loadComments refuses to start another.
     */
    private Call<PageResponse<Comment>> mCommentsCall;
    /**
     * Computed once in onCreate; decides which options menu is shown.
     */
    private boolean mShouldReply;
    /**
     * Path of the saved thumbnail, written by CreateThumbnail; null until that task finishes or
     * when the video gave no thumbnail.
     */
    private String mVideoThumbnailPath;

    /**
     * Only flags the data as stale; the receiver is also hit by this fragment's own broadcasts
     * after liking, commenting or deleting.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mRefreshData = true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so broadcasts that arrive while the
        // fragment is stopped still set the flag.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("refresh_news_feeds"));
        mCommentsService = UILApplication.getRestAdapter(getContext()).create(ICommentsApi.class);
        mLikesApi = UILApplication.getRestAdapter(getContext()).create(ILikesApi.class);
        mBattleApi = UILApplication.getRestAdapter(getContext()).create(IBattleApi.class);
        // The reply slot below is added to this same post object, which the adapter later renders.
        mPost = getArguments().getParcelable("post");
        if (savedInstanceState != null) {
            mVideoCaptureUri = savedInstanceState.getParcelable("videoCaptureUri");
        }
        mUser = ManagePreferences.getUserPreferences(getContext());
        mCommentList = new ArrayList<>();

        // Example: the user is in the post's battle users and none of its children has the user's
        // id, so a slot carrying only the user's name and photo is appended.
        mShouldReply = shouldReply();
        if (mShouldReply) {
            mReplyPost = new Post();
            mReplyPost.setUserId(mUser.getId());
            mReplyPost.setUserName(mUser.getUserName());
            mReplyPost.setFirstName(mUser.getFirstName());
            mReplyPost.setLastName(mUser.getLastName());
            mReplyPost.setUserPhoto(mUser.getPhotoImage());
            mPost.getChildren().add(mReplyPost);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward pull in the middle of the list scrolls it instead.
                mSwipeRefreshLayout.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        // The adapter gets the post, whose children include any reply slot, and the shared comment
        // list.
        mAdapter = new BattleAdapter(getContext(), this, mPost, mCommentList);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration itemDivider = new DividerItemDecoration(getActivity(), R.drawable.hor_divider);
        itemDivider.setCallback(mAdapter);
        mRecyclerView.addItemDecoration(itemDivider);

        mEdtComment = (AutoCompleteTextView) view.findViewById(R.id.edt_create_comment);
        // Suggestions from the users adapter appear only after three characters are typed.
        mEdtComment.setThreshold(3);
        mEdtComment.setAdapter(new UsersAutoCompleteAdapter(getContext()));
        view.findViewById(R.id.btn_create_comment).setOnClickListener(this);

        // The LEFT direction passed here is not used, because getMovementFlags is overridden and
        // supplies the real flags.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback
                (0, ItemTouchHelper.LEFT) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // View type 4 is a comment row; only the author's own comments can be swiped away
                if (viewHolder.getItemViewType() == BattleAdapter.VIEW_TYPE_COMMENT) {
                    // Example: if comments start at adapter position 4, the row at position 6 is
                    // comment index 2.
                    int position = viewHolder.getAdapterPosition() - mAdapter.getCommentsPosition();
                    Comment comment = mCommentList.get(position);
                    if (comment.getUserId() == mUser.getId()) {
                        // Both swipe directions are allowed and both lead to onSwiped, which
                        // deletes the comment.
                        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
                    }
                }
                // Zero disables drag and swipe for every other row and for other users' comments.
                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Rows cannot be reordered by dragging.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Passes the adapter position; the comment leaves the list only after the server
                // confirms the delete.
                deleteComment(viewHolder.getAdapterPosition());
            }
        };
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(mRecyclerView);

        TypedValue tv = new TypedValue();
        // The action bar height is used as the spinner's end offset, so the refresh indicator
        // appears below the bar.
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, getResources()
                .getDimensionPixelSize(tv.resourceId));
        // The spinner is shown before the first page is requested, and the load callbacks hide it.
        mSwipeRefreshLayout.setRefreshing(true);
        loadComments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one or more broadcasts lead to a single
        // reload.
        if (mRefreshData) {
            mRefreshData = false;
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending page request and clears the guard used by loadComments.
        if (mCommentsCall != null) {
            mCommentsCall.cancel();
            mCommentsCall = null;
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        // The arguments' post goes to a recreated fragment as it is, so the reply slot added in
        // onCreate is taken out again.
        if (mReplyPost != null) {
            mPost.getChildren().remove(mReplyPost);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only saved when a camera capture was started; onCreate restores it.
        if (mVideoCaptureUri != null) {
            outState.putParcelable("videoCaptureUri", mVideoCaptureUri);
        }
    }

    public void loadComments() {
        // Guard against overlapping loads and loads after the final page; onRefresh clears both
        // conditions before calling here.
        if (mCommentsCall != null || mLastPage) {
            return;
        }

        // Asks for page mPage, with PAGE_SIZE items, of this post's comments.
        mCommentsCall = mCommentsService.comments(mPage, PAGE_SIZE, mPost.getId());
        mCommentsCall.enqueue(new CallbackHandler<PageResponse<Comment>>(getContext()) {
            @Override
            public void onSuccess(PageResponse<Comment> result) {
                mCommentsCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                // Each page is reversed and inserted at the front. Example: page 0 returns [c,b,a]
                // and gives [a,b,c]; page 1 returns [f,e,d] and gives [d,e,f,a,b,c].
                Collections.reverse(result.data);
                int count = 0;
                // A page-0 result comes from a first load or a refresh, so the old rows are
                // counted for the removal notice and then dropped.
                if (mPage == 0) {
                    count = mCommentList.size();
                    mCommentList.clear();
                }
                mCommentList.addAll(0, result.data);
                mAdapter.setLoadMore(!result.last);
                mAdapter.setLoadingMore(false);
                // Updates the load-more row so it hides its spinner and shows or hides itself
                // based on result.last.
                mAdapter.notifyItemChanged(mAdapter.getLodMorePosition());
                // Removal is notified before insertion, both at the first comment position, so the
                // adapter's counts match the list at each step.
                if (count > 0) {
                    mAdapter.notifyItemRangeRemoved(mAdapter.getCommentsPosition(), count);
                }
                if (!result.data.isEmpty()) {
                    mAdapter.notifyItemRangeInserted(mAdapter.getCommentsPosition(), result.data.size());
                }
                // The page index advances only when the server reports another page; result.last
                // then stops further loads.
                mPage = result.hasNext ? mPage + 1 : mPage;
                mLastPage = result.last;
            }

            @Override
            public void onFailure(Throwable cause) {
                mCommentsCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                // A full rebind clears the load-more spinner, since the list may have been left
                // unchanged.
                if (mAdapter != null) {
                    mAdapter.setLoadingMore(false);
                    mAdapter.notifyDataSetChanged();
                }
                // No dialog is shown once the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }

                // Server errors show their own message; any other failure is reported as a
                // connection problem.
                if (cause instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), cause.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    public void deleteComment(final int position) {
        // The adapter position is converted to a list index by subtracting the first comment row's
        // position.
        final Comment comment = mCommentList.get(position - mAdapter.getCommentsPosition());
        final ProgressHive progressHive = new ProgressHive();
        // A modal progress dialog covers the screen while the delete request runs.
        progressHive.show(getActivity().getSupportFragmentManager(), "");

        Call<MessageResponse> request = mCommentsService.delete(comment.getId());
        request.enqueue(new CallbackHandler<MessageResponse>(getContext()) {
            @Override
            public void onSuccess(MessageResponse result) {
                progressHive.dismissAllowingStateLoss();
                // The index is computed again from the same adapter position when the response
                // arrives.
                mCommentList.remove(position - mAdapter.getCommentsPosition());
                mAdapter.notifyItemRemoved(position);


                // Tells other screens to refresh; this fragment's own receiver also marks its
                // comments for reload on the next resume.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));

                // Shows the server's confirmation text.
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable cause) {
                progressHive.dismissAllowingStateLoss();
                if (getActivity() == null) {
                    return;
                }

                if (cause instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), cause.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's menu callbacks below are never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Participants who still have to reply get report_battle, and reply takes precedence over
        // delete. The post's author otherwise gets delete_post, and anyone else gets no items.
        if (mShouldReply) {
            getActivity().getMenuInflater().inflate(R.menu.report_battle, menu);
        } else if (mUser.getId() == mPost.getUserId()) {
            getActivity().getMenuInflater().inflate(R.menu.delete_post, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the selection; other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_done:
                replyBattle();
                return true;

            case R.id.delete_post:
                deletePost();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void deletePost() {
        // Asks for confirmation first; only the OK button goes on to the server request.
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
        progressHive.show(getActivity().getSupportFragmentManager(), "");
        // Deletes the whole battle post through the battle API, then closes the screen and
        // broadcasts the change on success.
        Call<MessageResponse> request = mBattleApi.delete(mPost.getId());
        request.enqueue(new CallbackHandler<MessageResponse>(getContext()) {
            @Override
            public void onSuccess(MessageResponse result) {
                progressHive.dismissAllowingStateLoss();
                getActivity().finish();

                LocalBroadcastManager.getInstance(getContext())
                        .sendBroadcast(new Intent("refresh_news_feeds"));
            }

            @Override
            public void onFailure(Throwable cause) {
                progressHive.dismissAllowingStateLoss();
                if (getActivity() == null) {
                    return;
                }

                if (cause instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), cause.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    private void addLike(TextView txtLike) {
        // The like button's tag is the counter view, whose tag is the liked item
        TextView txtLikeCount = (TextView) txtLike.getTag();
        // The new count is derived from the number shown on screen. Example: "5" on an unliked
        // item becomes 6 and the item becomes liked; on a liked item it becomes 4.
        int likeCount = Integer.parseInt(txtLikeCount.getText().toString());
        Shareable shareable = (Shareable) txtLikeCount.getTag();
        if (shareable.isLiked()) {
            likeCount--;
        } else {
            likeCount++;
        }
        shareable.setNumberOfLikes(likeCount);
        shareable.setLiked(!shareable.isLiked());
        txtLikeCount.setText(String.valueOf(likeCount));
        // The battle post's own like icon is drawn at full alpha and all other items at 0.6.
        if (shareable.getId() == mPost.getId()) {
            PostDetailAdapter.setLikePostImage(shareable.isLiked(), txtLike, 1f);
        } else {
            PostDetailAdapter.setLikePostImage(shareable.isLiked(), txtLike, 0.6f);
        }

        Call<LikeResponse> request;
        // Comments and the battle post itself go through the likes API; battle replies go through
        // the battle API.
        if (shareable instanceof Comment) {
            request = mLikesApi.like(shareable.getId());
        } else if (shareable.getId() == mPost.getId()) {
            request = mLikesApi.like(shareable.getId());
        } else {
            request = mBattleApi.like(shareable.getId());
        }

        request.enqueue(new CallbackHandler<LikeResponse>(getContext()) {
            @Override
            public void onSuccess(LikeResponse result) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
            }

            // A failed request is ignored, so the count and icon keep the value set above.
            @Override
            public void onFailure(Throwable cause) {
            }
        });

        // Liking one battle reply takes the like off every other reply the user had liked, so at
        // most one reply holds the user's like. Reply i sits at adapter position i + 1 because the
        // battle post is row 0. Unliking, and liking a comment, leave the replies alone.
        if (!(shareable instanceof Comment) && shareable.getId() != mPost.getId() && shareable.isLiked()) {
            for (int i = 0; i < mPost.getChildren().size(); i++) {
                Post post = mPost.getChildren().get(i);
                if (post.getId() != shareable.getId() && post.isLiked()) {
                    post.setLiked(false);
                    // Mirrors on screen the like the server removes; the rows are redrawn one by
                    // one rather than with a full rebind.
                    post.setNumberOfLikes(post.getNumberOfLikes() - 1);
                    mAdapter.notifyItemChanged(i + 1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the tags read below are the objects those views were bound to.
        switch (v.getId()) {
            case R.id.btn_create_comment:
                sendComment();
                break;

            // The load-more row shows its spinner first; loadComments may still return at once if
            // a request is pending or the last page was reached.
            case R.id.load_more_comments:
                if (mAdapter != null) {
                    mAdapter.setLoadingMore(true);
                    mAdapter.notifyItemChanged(mAdapter.getLodMorePosition());
                }
                loadComments();
                break;

            case R.id.img_user_photo:
            case R.id.user_name:
            case R.id.user_photo:
                // These views carry the Post whose author's profile is opened.
                Post user = (Post) v.getTag();
                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra("title", "@" + user.getUserName());
                intent.putExtra("userName", user.getUserName());
                startActivity(intent);
                break;

            case R.id.txt_like_event:
                addLike((TextView) v);
                break;

            case R.id.txt_share_event:
                selectShare((Post) v.getTag(), (TextView) v);
                break;

            case R.id.txt_like_event_counter:
                // The like counter's tag is the liked item, whose id opens the list of users who
                // liked it.
                Shareable tag = (Shareable) v.getTag();
                Intent intentUsers = new Intent(getContext(), UsersActivity.class);
                intentUsers.putExtra("title", getString(R.string.title_liked_users));
                intentUsers.putExtra("postId", tag.getId());
                startActivity(intentUsers);
                break;

            case R.id.video_preview_image:
                // A preview with a post plays that video; a preview with no post starts choosing a
                // video for the reply slot.
                final Post post = (Post) v.getTag();
                if (post != null) {
                    // Increase view count
                    Call<CountResponse> request = mBattleApi.incViewCount(post.getId());
                    request.enqueue(new CallbackHandler<CountResponse>(getContext()) {
                        @Override
                        public void onSuccess(CountResponse result) {
                            post.setViewCount(result.count);
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                    Intent videoIntent = new Intent(getActivity(), VideoViewActivity.class);
                    videoIntent.putExtra("videoUrl", post.getVideoFile());
                    startActivity(videoIntent);
                    return;
                }
                // When permissions are missing they are requested instead, and captureVideo runs
                // from onRequestPermissionsResult.
                if (mayCaptureVideo()) {
                    captureVideo();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Paging is reset and any pending request cancelled, because loadComments would otherwise
        // return early on its in-flight guard.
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
        // Stops the spinner so it is not left running when the fragment is shown again.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    private void sendComment() {
        String text = mEdtComment.getText().toString();
        // Only an empty field is rejected; text of spaces only is sent.
        if (text.length() <= 0) {
            ErrorDialog.showErrorMessage(getActivity(), getString(R.string.you_need_write_a_comment), "");
            return;
        }

        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getActivity().getSupportFragmentManager(), "");

        Call<Comment> request = mCommentsService.createPostComment(mPost.getId(), text);
        request.enqueue(new CallbackHandler<Comment>(getContext()) {
            @Override
            public void onSuccess(Comment result) {
                progressHive.dismissAllowingStateLoss();
                mEdtComment.setText("");
                // The post's comment count is raised locally to match the new comment.
                mPost.setNumberOfComments(mPost.getNumberOfComments() + 1);
                // The new comment is appended at the end. Example: with 3 comments and comments
                // starting at position 4, the row is inserted at 7.
                int commentPosition = mCommentList.size();
                mCommentList.add(result);
                mAdapter.notifyItemInserted(commentPosition + mAdapter.getCommentsPosition());

                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
            }

            @Override
            public void onFailure(Throwable cause) {
                progressHive.dismissAllowingStateLoss();
                if (getActivity() == null) {
                    return;
                }

                if (cause instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), cause.getMessage());

                } else {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    private boolean shouldReply() {
        // Uses List.contains, so participation depends on User.equals; a child post by the user
        // means the user has already replied.
        if (mPost.getBattleUsers().contains(mUser)) {
            for (Post post : mPost.getChildren()) {
                if (post.getUserId() == mUser.getId()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void captureVideo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.select_video_source);
        // The item index follows the order of the video_source array: 0 for the camera, 1 for the
        // gallery.
        alert.setItems(R.array.video_source, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // Capture
                        captureVideoFromCamera();
                        break;

                    case 1: // Gallery
                        captureVideoFromGallery();
                        break;
                }
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.create().show();
    }

    public void captureVideoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Every capture writes to the same file at the root of external storage, replacing the
        // previous one.
        mVideoCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_video"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoCaptureUri);
        // The camera app is asked for at most 60 seconds of video at the low quality setting.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, VIDEO_PREVIEW_RESULT);
    }

    public void captureVideoFromGallery() {
        Intent intent = new Intent();
        intent.setType("video/*");
        // Any video type can be picked, through the system chooser.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, "Complete action using"),
                VIDEO_GALLERY_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the previous video and thumbnail as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A video chosen now drops the earlier video's thumbnail until its own is made.
        if (requestCode == VIDEO_PREVIEW_RESULT) {
            // The camera result is read from the URI chosen before launch, not from the returned
            // intent.
            mVideoPath = mVideoCaptureUri.getPath();
            mVideoThumbnailPath = null;
            new CreateThumbnail(this).execute(mVideoPath);
        } else if (requestCode == VIDEO_GALLERY_RESULT) {
            // The gallery's content URI is turned into a file path for thumbnailing and upload.
            mVideoPath = ImageFilePath.getPath(getContext(), data.getData());
            mVideoThumbnailPath = null;
            new CreateThumbnail(this).execute(mVideoPath);
        }
    }

    public void replyBattle() {
        // The thumbnail exists only after CreateThumbnail has finished, so a reply sent before
        // that shows the toast.
        if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mVideoThumbnailPath)) {
            Toast.makeText(getContext(), "No video selected", Toast.LENGTH_LONG).show();
            return;
        }

        // Multipart form with the video, its thumbnail and the battle post's id as parent_id.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody videoRequest = RequestBody.create(MediaType.parse("video/mp4"), new File(mVideoPath));
        builder.addFormDataPart("video_file", "video.mp4", videoRequest);

        RequestBody pictureRequest = RequestBody.create(MediaType.parse("image/jpeg"), new File(mVideoThumbnailPath));
        builder.addFormDataPart("thumbnail", "thumbnail.jpg", pictureRequest);

        builder.addFormDataPart("parent_id", Long.toString(mPost.getId()));

        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getChildFragmentManager(), "");
        Call<Post> request = mBattleApi.reply(builder.build());
        request.enqueue(new CallbackHandler<Post>(getContext()) {
            @Override
            public void onSuccess(Post result) {
                progressHive.dismissAllowingStateLoss();

                LocalBroadcastManager.getInstance(getContext())
                        .sendBroadcast(new Intent("refresh_news_feeds"));

                // On success the screen closes; the broadcast lets the feed pick up the new reply.
                getActivity().finish();
            }

            @Override
            public void onFailure(Throwable cause) {
                progressHive.dismissAllowingStateLoss();
                if (getActivity() == null) {
                    return;
                }

                if (cause instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), cause.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(getActivity(),
                            getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    private boolean mayCaptureVideo() {
        // Runtime permissions exist only from Android M on, so older versions proceed without
        // checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // All three permissions are requested together, and false tells the caller to wait for the
        // result.
        requestPermissions(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA);

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, the camera permission, is checked before the source dialog is
        // reopened.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The dialog is opened 100 ms later through a Handler instead of directly inside the
            // permission callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureVideo();
                }
            }, 100);
        }
    }

    @Override
    protected void increaseShareCount(Post post) {
        // Shares are counted through the battle API, and a broadcast follows on success.
        Call<ShareResponse> request = mBattleApi.share(post.getId());
        request.enqueue(new CallbackHandler<ShareResponse>(getContext()) {
            @Override
            public void onSuccess(ShareResponse result) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
            }
        });
    }

    /**
     * Makes the reply video's thumbnail off the main thread and stores its path in the fragment.
     * The WeakReference keeps the task from holding a finished fragment in memory.
     */
    static class CreateThumbnail extends AsyncTask<String, Void, Bitmap> {
        final WeakReference<BattleFragment> fragment;

        CreateThumbnail(BattleFragment fragment) {
            this.fragment = new WeakReference<BattleFragment>(fragment);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // MINI_KIND asks for the smaller thumbnail size; the platform returns null when the
            // video cannot be decoded.
            return ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            BattleFragment battleFragment = fragment.get();
            // The fragment has been collected, so the result is dropped.
            if (battleFragment == null) {
                return;
            }
            battleFragment.mVideoThumbnailPath = Utils.saveBitmap(battleFragment.getContext(), bitmap);
            // A video that can't be decoded leaves no thumbnail, so the slot asks for a video again.
            battleFragment.mReplyPost.setThumbnail(battleFragment.mVideoThumbnailPath == null ? null
                    : Uri.fromFile(new File(battleFragment.mVideoThumbnailPath)).toString());
            // The reply slot is the last child and row 0 is the battle post, so its adapter
            // position equals the child count. Example: two replies plus the slot give 3 children,
            // and the slot is row 3.
            battleFragment.mAdapter.notifyItemChanged(battleFragment.mPost.getChildren().size());
        }
    }
}
