/*
 * Shows one post in a PostDetailFragment inside content_frame, taking the post either from the
 * intent as a Parcelable or, when a non-zero "postId" extra is given, from the server through a
 * Retrofit call behind a progress dialog. mCall is the shared state between loadFragment's
 * callbacks, onStop and onStart: it is non-null only while a request is in flight, so onStop can
 * cancel it and onStart can tell that a cancelled load must run again. The activity also hosts
 * full-screen video for the fragment's web view by swapping content_frame for video_frame and
 * hiding the action bar; back leaves that mode before finishing.
 */
package london.secondscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.dialogs.ProgressHive;
import london.secondscreen.entities.Post;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IPostApi;
import london.secondscreen.services.ServerException;
import london.secondscreen.utils.Utils;

import retrofit2.Call;

public class PostDetailActivity extends BaseActivity implements PostDetailFragment.OnListener
{
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mFragmentView;
    private FrameLayout mVideoView;
    /**
     * Non-null only while a post request runs; both callbacks and onStop set it back to null.
     */
    private Call<Post> mCall;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_post_detail);
    
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("title"));
    
        setupActionBar();
    
        mVideoView = (FrameLayout) findViewById(R.id.video_frame);
        mFragmentView = (FrameLayout) findViewById(R.id.content_frame);
        // Only on a fresh start; after recreation the fragment manager restores the fragment, so
        // no new load or fragment is made here.
        if (savedInstanceState == null)
        {
            // getLongExtra returns the default 0 when the extra is absent, so 0 means no id was
            // passed and the whole post is expected under "post" instead.
            final long postId = getIntent().getLongExtra("postId", 0);
            if(postId != 0)
                loadFragment(postId);
            else
            {
                Post post = getIntent().getParcelableExtra("post");
                createFragment(post);
            }
        }
    }
    
    /**
     * Writes the status bar height into the toolbar's current layout params object in place.
     */
    public void setToolbarMargin(Toolbar toolbar)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.topMargin = Utils.getStatusBarHeight(this);
    }
    
    public void loadFragment(final long postId)
    {
        // Both callbacks close this dialog with dismissAllowingStateLoss, because the response can
        // arrive after the activity has saved its state.
        final ProgressHive progressHive = new ProgressHive();
        progressHive.show(getSupportFragmentManager(), "");
        
        IPostApi api = UILApplication.getRestAdapter(this).create(IPostApi.class);
        
        // Kept so onStop can cancel it while the request is still running.
        mCall = api.getPost(postId);
        mCall.enqueue(new CallbackHandler<Post>(this)
        {
            @Override
            public void onSuccess(Post result)
            {
                mCall = null;
                progressHive.dismissAllowingStateLoss();
                createFragment(result);
            }
            
            @Override
            public void onFailure(Throwable exception)
            {
                mCall = null;
                progressHive.dismissAllowingStateLoss();
                // A call cancelled by onStop fails with the message "Canceled", which is not
                // shown. Of the other failures only a ServerException opens a dialog; the rest
                // just close the progress.
                if (exception != null && exception.getMessage() != null && exception.getMessage().equals("Canceled"))
                    return;
                
                if (exception instanceof ServerException)
                    ErrorDialog.showErrorMessage(PostDetailActivity.this, PostDetailActivity.this.getString(R.string.something_wrong), exception.getMessage());
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // A load that onStop cancelled before the post came starts again.
        final long postId = getIntent().getLongExtra("postId", 0);
        // The fragment check stops a reload once the post is on screen, and mCall == null stops a
        // second request while one is running.
        if (postId != 0 && mCall == null && getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
            loadFragment(postId);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Cancelling makes the callback report failure, which onFailure treats as silent through
        // its "Canceled" check.
        if(mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }
    
    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
    }
    
    public void createFragment(Post post)
    {
        Bundle args = new Bundle();
        args.putParcelable("post", post);
        
        Fragment fragment = new PostDetailFragment();
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace drops any fragment already in content_frame, so a later call swaps the post
        // instead of stacking a second one.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
    
    /**
     * Notifies the controller that the custom view has been shown by the WebChromeClient.
     * @param view The custom view to show
     * @param callback The callback to be called if the user presses the back button
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null)
        {
            // Only one custom view is kept; a second request is told at once that it is hidden, so
            // the web view ends it.
            callback.onCustomViewHidden();
            return;
        }
        
        // Add the custom view to its container.
        mCustomView = view;
        mCustomViewCallback = callback;
        // The custom view lives in video_frame while content_frame is hidden, so the video fills
        // the screen in place of the post.
        mVideoView.addView(mCustomView);
    
        // hide main browser view
        mFragmentView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
    }
    
    @Override
    public void onHideCustomView()
    {
        // The guard makes repeated calls, such as from back press and from the web view, do
        // nothing after the first.
        if (mCustomView == null)
            return;
        
        mVideoView.removeView(mCustomView);
        mCustomView = null;
        // The web view leaves its full-screen playback too.
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
        mVideoView.setVisibility(View.GONE);
        
        mFragmentView.setVisibility(View.VISIBLE);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.show();
    }
    
    @Override
    public void onBackPressed()
    {
        // While a video is full screen, back only returns to the post; a second press finishes as
        // usual.
        if (mCustomView != null)
            onHideCustomView();
        else
            super.onBackPressed();
    }
}
