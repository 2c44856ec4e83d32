/*
 * Fills a RecyclerView for one post: five fixed rows (header, media, text in a WebView,
 * like/comment/share bar, load-more) followed by one row per comment. getItemViewType derives each
 * row's type from its position alone, and onCreateViewHolder inflates the matching layout and
 * wires the shared click listener. The media and web rows show only the single post, so their
 * content is built once when the holder is created; the other rows are filled per position in
 * onBindViewHolder. The comment list is held by reference and read at position minus 5, and the
 * load-more flags are read only on bind, so the caller's changes show after it notifies the
 * adapter.
 */
package london.secondscreen;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

import london.secondscreen.controls.LinkTouchMovementMethod;
import london.secondscreen.controls.TouchableSpan;
import london.secondscreen.entities.Comment;
import london.secondscreen.entities.Post;
import london.secondscreen.utils.ImageScreenAdjuster;
import london.secondscreen.utils.PictureTransformer;

public class PostDetailAdapter extends RecyclerView.Adapter<PostDetailAdapter.ViewHolder> implements DividerItemDecoration.Callback
{
    /**
     * Row types; which one a row gets depends only on its position, as set in getItemViewType.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_EVENT_BARS = 1;
    public static final int VIEW_TYPE_IMAGE = 2;
    public static final int VIEW_TYPE_WEB = 3;
    public static final int VIEW_TYPE_COMMENT = 4;
    public static final int VIEW_TYPE_LOAD_MORE = 5;
    
    private final Context mContext;
    private final OnClickListener mClickListener;
    private final Post mPost;
    private final ArrayList<Comment> mCommentList;
    private final DisplayImageOptions mMediaOptions;
    private final DisplayImageOptions mUserPhotoOptions;
    private final WebChromeClient mWebChromeClient;
    /**
     * mLoadMore says more comments can be fetched, mLoadingMore that a fetch is running; both are
     * read only when the load-more row is bound.
     */
    private boolean mLoadMore = false;
    private boolean mLoadingMore = false;
    
    public PostDetailAdapter(Context context, OnClickListener clickListener, Post post, ArrayList<Comment> commentList, WebChromeClient webChromeClient)
    {
        mContext = context;
        mClickListener = clickListener;
        mPost = post;
        mCommentList = commentList;
        mWebChromeClient = webChromeClient;
        
        // Post media: one placeholder for loading, empty and failed URLs, cached in memory and on
        // disk, fading in over 300 ms.
        mMediaOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_icon)
                .showImageForEmptyUri(R.drawable.empty_icon)
                .showImageOnFail(R.drawable.empty_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    
        // Same caching for user photos, but shown through PictureTransformer with the user
        // placeholder.
        mUserPhotoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_userphoto_menu)
                .showImageForEmptyUri(R.drawable.ic_userphoto_menu)
                .showImageOnFail(R.drawable.ic_userphoto_menu)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new PictureTransformer()).build();
    }
    
    public void setLoadMore(boolean loadMore)
    {
        mLoadMore = loadMore;
    }
    
    public void setLoadingMore(boolean loadingMore)
    {
        mLoadingMore = loadingMore;
    }
    
    @Override
    public boolean isDrawDivider(int position)
    {
        // Dividers run from the event bar (position 3) up to but not including the last row. With
        // 2 comments the count is 7, so positions 3 to 5 get one and the last comment at 6 does
        // not; with no comments only position 3 does.
        return position >= 3 && position < getItemCount() - 1;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays -1 only for an unknown type; getItemViewType produces just the six types below.
        int id = -1;
        switch (viewType)
        {
        case VIEW_TYPE_IMAGE:
            id = R.layout.news_feed_detail_image;
            break;
        case VIEW_TYPE_COMMENT:
            id = R.layout.comment_adapter;
            break;
        case VIEW_TYPE_EVENT_BARS:
            id = R.layout.news_feed_detail_event_bars;
            break;
        case VIEW_TYPE_HEADER:
            id = R.layout.news_feed_detail_header;
            break;
        case VIEW_TYPE_LOAD_MORE:
            id = R.layout.load_more_comments;
            break;
        case VIEW_TYPE_WEB:
            id = R.layout.news_feed_detail_web;
            break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        switch (viewType)
        {
        case VIEW_TYPE_COMMENT:
            viewHolder.txtLikePost.setOnClickListener(mClickListener);
            viewHolder.txtLikePostCounter.setOnClickListener(mClickListener);
            // The like button's tag points at its counter view, so the click handler can reach the
            // counter from the button; the counter's own tag is set to the comment or post on
            // bind.
            viewHolder.txtLikePost.setTag(viewHolder.txtLikePostCounter);
            break;
        case VIEW_TYPE_EVENT_BARS:
            viewHolder.txtLikePost.setOnClickListener(mClickListener);
            viewHolder.txtLikePostCounter.setOnClickListener(mClickListener);
            viewHolder.lblComments.setOnClickListener(mClickListener);
            viewHolder.lblShares.setOnClickListener(mClickListener);
            viewHolder.txtLikePost.setTag(viewHolder.txtLikePostCounter);
            break;
        case VIEW_TYPE_HEADER:
            viewHolder.imgUSer.setOnClickListener(mClickListener);
            viewHolder.lblName.setOnClickListener(mClickListener);
            viewHolder.lblDate.setOnClickListener(mClickListener);
            break;
        case VIEW_TYPE_LOAD_MORE:
            viewHolder.txtLoadMore.setOnClickListener(mClickListener);
            break;
        case VIEW_TYPE_IMAGE:
            // Set up once from the single post: the image is hidden when there is no photo,
            // thumbnail or video, and the play icon appears, and is clickable, only for a video.
            if (TextUtils.isEmpty(mPost.getPhotoFile()) && TextUtils.isEmpty(mPost.getThumbnail()) && TextUtils.isEmpty(mPost.getVideoFile()))
            {
                viewHolder.imgPost.setVisibility(View.GONE);
                viewHolder.imgPlay.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.imgPost.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mPost.getVideoFile()))
                {
                    viewHolder.imgPlay.setVisibility(View.VISIBLE);
                    viewHolder.imgPlay.setOnClickListener(mClickListener);
                }
                else
                    viewHolder.imgPlay.setVisibility(View.GONE);
            }
            break;
        case VIEW_TYPE_WEB:
            // Built here rather than on bind because there is one web row and its content depends
            // only on mPost.
            String html = (mPost.getText() == null) ? "" : mPost.getText();
    
            // turn @users and #tags into links handled by the WebViewClient below
            Matcher matcher = NewsFeedAdapter.PATTERN.matcher(html);
            StringBuffer sb = new StringBuffer(html.length());
            String match;
            while (matcher.find())
            {
                match = matcher.group();
                if (match.startsWith("@"))
                    matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href='user://" + match.substring(1) + "'>" + match + "</a>"));
                else
                    matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href='tag://" + match.substring(1) + "'>" + match + "</a>"));
            }
            matcher.appendTail(sb);
            html = sb.toString();
    
            viewHolder.webview.setWebChromeClient(mWebChromeClient);
            viewHolder.webview.setWebViewClient(new WebViewClient()
            {
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if (url.startsWith("user://"))
                        mClickListener.onTagClick("@" + url.substring(7));
                    else if (url.startsWith("tag://"))
                        mClickListener.onTagClick("#" + url.substring(6));
                    else
                        mClickListener.onLinkClick(url);
                    return true;
                }
            });
    
            // The post's markup is shown, but no script in it runs.
            viewHolder.webview.getSettings().setJavaScriptEnabled(false);
            // Text with no paragraph tag is wrapped in one, so it is styled as a paragraph.
            if (html.indexOf("<p>") < 0)
                html = "<p>" + html + "</p>";
    
            // The title is HTML-encoded, so characters such as < in it show as text, and is put
            // above the body as a heading.
            if (!TextUtils.isEmpty(mPost.getTitle()))
                html = "<h2>" + TextUtils.htmlEncode(mPost.getTitle()) + "</h2>" + html;
    
            html = String.format(Locale.getDefault(), "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head><html><body>%s</body></html>", html);
            // The asset base URL makes the relative "style.css" resolve to the app's asset file.
            viewHolder.webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            break;
        }
        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        switch (getItemViewType(position))
        {
        case VIEW_TYPE_COMMENT:
            // Comments start after the five fixed rows: position 5 reads mCommentList.get(0),
            // position 6 reads get(1).
            Comment comment = mCommentList.get(position - 5);
            // The photo URL is sized for 50 dp in pixels, e.g. 100 px at a density of 2.0.
            ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(comment.getUserPhoto(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics())), holder.imgUserPhoto, mUserPhotoOptions, null);
            holder.txtUserName.setText(comment.getFullName());
            holder.txtPostDate.setText(DateUtils.getRelativeTimeSpanString(comment.getDate(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
            holder.txtPostDate.setPadding(10, 0, 0, 0);
            // Tags carry the comment, so the one shared listener can tell which comment was
            // tapped.
            holder.imgUserPhoto.setTag(comment);
    
            // Comment like icons are drawn at 0.6 scale; the post's event bar uses full size.
            setLikePostImage(comment.isLiked(), holder.txtLikePost, 0.6f);
            holder.txtLikePostCounter.setTag(comment);
    
            holder.txtLikePostCounter.setText(String.valueOf(comment.getNumberOfLikes()));
    
            String text = comment.getText();
            final SpannableString spanText = new SpannableString(text);
            Matcher matcher = NewsFeedAdapter.PATTERN.matcher(text);
            while (matcher.find())
            {
                // found is a separate final copy per match, so each span reports its own @user or
                // #tag text.
                final String found = matcher.group();
                spanText.setSpan(new TouchableSpan(0xFF0000EE, 0xFFEE0000, 0x99000000)
                {
                    @Override
                    public void onClick(View widget)
                    {
                        mClickListener.onTagClick(found);
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
    
            holder.txtPostDetail.setText(spanText);
            break;
    
        case VIEW_TYPE_EVENT_BARS:
            setLikePostImage(mPost.isLiked(), holder.txtLikePost, 1.0f);
            holder.txtLikePostCounter.setTag(mPost);
    
            holder.txtLikePostCounter.setText(String.valueOf(mPost.getNumberOfLikes()));
            holder.lblComments.setText(String.valueOf(mPost.getNumberOfComments()));
            holder.lblShares.setText(String.valueOf(mPost.getNumberOfShares()));
            holder.lblShares.setTag(mPost);
            break;
    
        case VIEW_TYPE_HEADER:
            // First line: full name in bold; second line: "@" plus user name, smaller and in the
            // sub-text color. pos marks where the second line starts, so those two spans cover
            // only it.
            SpannableStringBuilder ssb = new SpannableStringBuilder(mPost.getFullName());
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("\n");
            int pos = ssb.length();
            ssb.append("@");
            ssb.append(mPost.getUserName());
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.news_feed_sub_text_color)), pos, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.8f), pos, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
            holder.lblName.setText(ssb);
            holder.lblDate.setText(DateUtils.getRelativeTimeSpanString(mPost.getDate(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
    
            holder.imgUSer.setTag(mPost);
    
            ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(mPost.getUserPhoto(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics())), holder.imgUSer, mUserPhotoOptions, null);
            holder.imgVerified.setVisibility(mPost.isVerified() ? View.VISIBLE : View.GONE);
            break;
    
        case VIEW_TYPE_IMAGE:
            // The screen size is read once, on the first media bind, and its width is used to size
            // the image URL.
            if (mScreenSize == null)
            {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                mScreenSize = new Point();
                display.getSize(mScreenSize);
            }
    
            // A thumbnail wins over the photo file, so a video post with a thumbnail shows the
            // thumbnail.
            if(!TextUtils.isEmpty(mPost.getThumbnail()))
                ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(mPost.getThumbnail(), mScreenSize.x), holder.imgPost, mMediaOptions, null);
            else if(!TextUtils.isEmpty(mPost.getPhotoFile()))
                ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(mPost.getPhotoFile(), mScreenSize.x), holder.imgPost, mMediaOptions, null);
            else
            {
                holder.imgPost.setVisibility(View.GONE);
                holder.imgPost.setImageBitmap(null);
            }
    
            // The count shows only from 10 up: 9 views hides it, 12 shows "12 views".
            if(mPost.getViewCount() < 10)
                holder.videoViewCount.setVisibility(View.GONE);
            else
            {
                holder.videoViewCount.setVisibility(View.VISIBLE);
                holder.videoViewCount.setText(String.format("%d views", mPost.getViewCount()));
            }
            break;
    
        case VIEW_TYPE_LOAD_MORE:
            if(mLoadMore)
            {
                // While loading, the text becomes INVISIBLE rather than GONE, so it keeps its
                // space and the spinner takes its place without the row changing size.
                holder.txtLoadMore.setVisibility(mLoadingMore ? View.INVISIBLE : View.VISIBLE);
                holder.prgLoadingMore.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
            }
            else
            {
                holder.txtLoadMore.setVisibility(View.GONE);
                holder.prgLoadingMore.setVisibility(View.GONE);
            }
            break;
        }
    }
    
    @Override
    public int getItemCount()
    {
        // Five fixed rows plus one per comment; the load-more row is counted even when both its
        // views are hidden.
        return 5 + mCommentList.size();
    }
    
    public static void setLikePostImage(boolean isLiked, TextView txt, float scale)
    {
        Drawable img;
        if (isLiked)
            img = txt.getResources().getDrawable(R.drawable.ic_like_active);
        else
            img = txt.getResources().getDrawable(R.drawable.ic_like_inactive);

        // Any scale other than 1 wraps the icon in a ScaleDrawable; the level is the scale out of
        // 10000, e.g. 6000 for 0.6, since a ScaleDrawable at level 0 draws nothing.
        if(scale != 1.0)
        {
            img = new ScaleDrawable(img, 0, scale, scale);
            img.setLevel((int)(10000 * scale));
        }
    
        txt.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }
    
    /**
     * Plain taps arrive through View.OnClickListener; onTagClick gets the text with its leading @
     * or #, and onLinkClick any other URL from the web row.
     */
    public interface OnClickListener extends View.OnClickListener
    {
        void onTagClick(String tag);
        
        void onLinkClick(String url);
    }
    
    @Override
    public int getItemViewType(int position)
    {
        switch (position)
        {
        case 0: return VIEW_TYPE_HEADER;
        case 1: return VIEW_TYPE_IMAGE;
        case 2: return VIEW_TYPE_WEB;
        case 3: return VIEW_TYPE_EVENT_BARS;
        case 4: return VIEW_TYPE_LOAD_MORE;
        default: return VIEW_TYPE_COMMENT;
        }
    }
    
    /**
     * Filled lazily on the first media bind and reused afterwards.
     */
    private Point mScreenSize;
    
    /**
     * One holder class for every row type: each lookup is tried, and findViewById returns null for
     * ids missing from that row's layout, so a field is set only for the types whose layout has
     * it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        // for comments
        public ImageView imgUserPhoto;
        public TextView txtUserName;
        public TextView txtPostDate;
        public TextView txtPostDetail;
        
        // common
        public TextView txtLikePost;
        public TextView txtLikePostCounter;
        
        // for header
        public ImageView imgVerified;
        public ImageView imgUSer;
        public TextView lblName;
        public TextView lblDate;
        
        // for event bars
        public TextView lblComments;
        public TextView lblShares;
        
        // for web view
        public WebView webview;
        
        // for image
        public ImageView imgPost;
        public  ImageView imgPlay;
        public  TextView videoViewCount;
    
        // for load more comments
        public TextView txtLoadMore;
        public ProgressBar prgLoadingMore;
        
        public ViewHolder(View v)
        {
            super(v);
    
            // header
            imgUSer = (ImageView) v.findViewById(R.id.img_user_photo);
            lblName = (TextView) v.findViewById(R.id.txt_user_name);
            lblDate = (TextView) v.findViewById(R.id.txt_age_newsfeed);
            imgVerified = (ImageView) v.findViewById(R.id.img_verified);
    
            // image
            videoViewCount = (TextView) v.findViewById(R.id.video_view_count);
            // event bars
            txtLikePost = (TextView) v.findViewById(R.id.txt_like_event);
            txtLikePostCounter = (TextView) v.findViewById(R.id.txt_like_event_counter);
            lblComments = (TextView) v.findViewById(R.id.txt_comment_event);
            lblShares = (TextView) v.findViewById(R.id.txt_share_event);
    
            imgPost = (ImageView) v.findViewById(R.id.img_post_photo);
            imgPlay = (ImageView) v.findViewById(R.id.img_play);
    
            txtLoadMore = (TextView) v.findViewById(R.id.load_more_comments);
            prgLoadingMore = (ProgressBar) v.findViewById(R.id.progressBar);
            
            // The web row's layout root is the WebView itself; other rows look up the comment
            // views instead.
            if(v instanceof WebView)
                webview = (WebView) v;
            else
            {
                imgUserPhoto = (ImageView) v.findViewById(R.id.img_user_comment);
                // Uses the same id as lblName, so in a comment row both fields refer to the same
                // view.
                txtUserName = (TextView) v.findViewById(R.id.txt_user_name);
                txtPostDate = (TextView) v.findViewById(R.id.txt_comment_date);
                txtPostDetail = (TextView) v.findViewById(R.id.txt_comment_detail);
                
                // Only rows with comment text get this movement method, which lets the touchable
                // spans react to taps.
                if (txtPostDetail != null)
                    txtPostDetail.setMovementMethod(new LinkTouchMovementMethod());
            }
        }
    }
}
