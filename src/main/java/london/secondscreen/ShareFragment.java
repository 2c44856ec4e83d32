/*
 * Shares a post to Facebook or Twitter and counts a completed share. selectShare shows a chooser
 * that leads to shareToFacebook or shareToTwitter, and each opens that platform's composer with
 * the link from getShareUrl. When a share is confirmed, the given text view shows the post's count
 * plus one and increaseShareCount reports it to the server. Facebook results reach their callback
 * through mCallbackManager, which onActivityResult feeds first. Twitter results arrive under
 * request code 100, using the post and view kept in the two temporary fields.
 */
package london.secondscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.response.ShareResponse;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IPostApi;

public class ShareFragment extends BaseFragment {
    private final String TAG = "ShareFragment";
    /**
     * Created lazily on the first Facebook share and then reused; while it is null,
     * onFacebookResult returns false and results go to the Twitter check.
     */
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;
    private static final int TWEET_COMPOSER_REQUEST_CODE = 100;
    /**
     * mTmpPost and mTmpTextView hold the Twitter share target between startActivityForResult and
     * onActivityResult, and each shareToTwitter call overwrites both.
     */
    private Post mTmpPost;
    private TextView mTmpTextView;

    public void shareToFacebook(final Post post, final TextView textView) {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        // A new dialog is built on every call, and its callback captures this call's post and text
        // view, so a success updates the row that was tapped.
        mShareDialog = new ShareDialog(this);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The shown value is the post's stored count plus one (7 shares shows "8"); the
                // Post object itself is not changed here.
                textView.setText(String.format(Locale.getDefault(), "%d", post.getNumberOfShares() + 1L));
                increaseShareCount(post);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), error.getMessage());
            }
        });

        // If the dialog cannot show link content, the method ends without any message to the user.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(getShareUrl(post)));
            mShareDialog.show(builder.build());
        }
    }

    public void shareToTwitter(final Post post, final TextView textView) {
        try {
            mTmpPost = post;
            mTmpTextView = textView;
            // The URL is built from a fixed prefix plus the numeric id, so the catch below can
            // only log.
            Intent intent = new TweetComposer.Builder(getContext())
                    .url(new URL(getShareUrl(post)))
                    .createIntent();
            startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
        } catch (MalformedURLException e) {
            Log.e(TAG, "error creating tweet intent", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's CallbackManager gets the first chance, and a true result means it consumed
        // this request, so the Twitter check is skipped.
        if (onFacebookResult(requestCode, resultCode, data)) {
            return;
        }

        // Only RESULT_OK counts as a share, so a cancelled tweet leaves the count alone. Request
        // code 100 is only started by shareToTwitter, which sets both temporary fields first.
        if (resultCode == Activity.RESULT_OK && requestCode == TWEET_COMPOSER_REQUEST_CODE) {
            mTmpTextView.setText(String.format(Locale.getDefault(), "%d", mTmpPost.getNumberOfShares() + 1L));
            increaseShareCount(mTmpPost);
        }
    }


    public boolean onFacebookResult(int requestCode, int resultCode, Intent data) {
        return mCallbackManager != null && mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a successful server response sends the local "refresh_news_feeds" broadcast, so
     * listening screens reload counts from the server.
     */
    protected void increaseShareCount(Post post) {
        IPostApi postApi = UILApplication.getRestAdapter(getContext()).create(IPostApi.class);
        postApi.share(post.getId()).enqueue(new CallbackHandler<ShareResponse>(getContext()) {
            @Override
            public void onSuccess(ShareResponse shareResponse) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refresh_news_feeds"));
            }
        });
    }

    public String getShareUrl(Post post) {
        // For example, post id 42 gives ".../trending/42?postId=42": the app opens a link's post by postId.
        return "https://share.example/trending/" + Long.toString(post.getId()) + "?postId=" + post.getId();
    }

    /**
     * Chooser positions follow the order of R.array.share_type: 0 goes to Facebook and 1 to
     * Twitter, and any other position does nothing. The cancel button only dismisses the dialog.
     */
    public void selectShare(final Post post, final TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_post);
        builder.setItems(R.array.share_type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {

                switch (position) {
                    case 0:
                        shareToFacebook(post, textView);
                        break;
                    case 1:
                        shareToTwitter(post, textView);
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
}
