/*
 * Turns a mixed list of Post, AdItem and AdFacebookNative objects into RecyclerView rows, picking
 * each row's layout from the runtime class of its list element. getItemViewType classifies a
 * position, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts
 * the element and fills that holder. Clicks on post and ad rows all go to one caller-supplied
 * OnClickListener, and each clicked view carries its Post or AdItem as a tag so that one handler
 * can tell rows apart. The screen size is measured once on first need and then shared by post and
 * ad bindings. Inline ad video is stopped both when an ad row is rebound and when it is recycled.
 */
package london.secondscreen;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import london.secondscreen.ads.AdFacebookNative;
import london.secondscreen.controls.LinkTouchMovementMethod;
import london.secondscreen.controls.SquareRelativeLayout;
import london.secondscreen.controls.TouchableSpan;
import london.secondscreen.entities.AdItem;
import london.secondscreen.entities.Post;
import london.secondscreen.utils.ImageScreenAdjuster;
import london.secondscreen.utils.PictureTransformer;

public class NewsFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final Pattern PATTERN = Pattern.compile("[@#]\\S*\\b");

    private static final int VIEW_TYPE_POST = 1;
    private static final int VIEW_TYPE_AD = 2;
    /**
     * Checked before the switch in onCreateViewHolder, so this type never reaches the placeholder
     * default.
     */
    private static final int FB_NATIVE_AD_VIEW_TYPE = 9;
    private final DisplayImageOptions mMediaOptions;
    private final DisplayImageOptions mUserPhotoOptions;
    /**
     * The caller's list is kept as given, not copied; any element that is neither an AdItem nor an
     * AdFacebookNative is bound as a Post and cast without a check.
     */
    private final List<Object> mItems;
    private final Context mContext;
    /**
     * Set as the click listener on rows, like views, counters, share labels, photos, post text and
     * play icons, and called through onTagClick by the tag spans.
     */
    private OnClickListener mClickListener;
    /**
     * Null until the first row with media is bound; its x value is then passed as the width
     * whenever a post or ad image URL is adjusted.
     */
    private Point mScreenSize;

    /**
     * Both option sets are built once here and reused for every bind: media images fade in over
     * 300 ms with an empty placeholder, and user photos use the user-photo placeholder.
     */
    public NewsFeedAdapter(Context context, List<Object> items, OnClickListener clickListener) {
        this.mContext = context;
        this.mClickListener = clickListener;
        this.mItems = items;
        // prepare image-loader options
        mMediaOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_icon)
                .showImageForEmptyUri(R.drawable.empty_icon)
                .showImageOnFail(R.drawable.empty_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Differs from mMediaOptions only in placeholder and displayer, so avatars in post and ad
        // rows load the same way.
        mUserPhotoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_userphoto_menu)
                .showImageForEmptyUri(R.drawable.ic_userphoto_menu)
                .showImageOnFail(R.drawable.ic_userphoto_menu)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new PictureTransformer())
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        RecyclerView.ViewHolder holder = null;
        // Native-ad rows get no row-level click listener here; populateContentAdView registers
        // their clickable views with the ad instead.
        if (viewType == FB_NATIVE_AD_VIEW_TYPE){
            v = inflater.inflate(R.layout.ad_facebook_content, parent, false);
            return new FacebookNativeAdViewHolder(v);
        }

        switch (viewType) {
            case VIEW_TYPE_POST:
                layoutId = R.layout.news_feed_post_row;
                break;
            case VIEW_TYPE_AD:
                layoutId = R.layout.news_feed_ad_row;
                break;
            // Any view type other than the three constants gets a blank, full-width view 50 dp
            // high instead of an inflated layout.
            default:
                v = new View(parent.getContext());
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                                parent.getContext().getResources().getDisplayMetrics())));
                return new EmptyViewHolder(v);
        }
        v = inflater.inflate(layoutId, parent, false);
        // The listener is attached at creation, but the row's tag, which says which item was
        // clicked, is only set in onBindViewHolder.
        v.setOnClickListener(mClickListener);
        switch (viewType) {
            case VIEW_TYPE_POST:
                holder = new PostViewHolder(v);
                break;
            case VIEW_TYPE_AD:
                holder = new AdsViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_POST:
                PostViewHolder holder = (PostViewHolder) itemHolder;
                Post post = (Post) mItems.get(position);
                holder.itemView.setTag(post);
                // 50 dp is turned into pixels for the current density, so at density 2.0 the
                // avatar URL is adjusted for 100 pixels.
                final String imageUrl = ImageScreenAdjuster.adjustImageUrl(post.getUserPhoto(),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics()));
                holder.likesBar.setVisibility(View.VISIBLE);
                holder.txtLikePost.setTag(post);
                setLikePostImage(post.isLiked(), holder.txtLikePost);
                holder.txtLikePost.setOnClickListener(mClickListener);
                // Stores the counter view on the like view under a resource key, so code handling
                // a click on the like view can reach the counter without searching the row.
                holder.txtLikePost.setTag(R.string.likes_counter_tag, holder.txtLikePostCounter);
                holder.txtLikePostCounter.setTag(post);
                holder.txtLikePostCounter.setText(String.valueOf(post.getNumberOfLikes()));
                holder.txtLikePostCounter.setOnClickListener(mClickListener);

                holder.lblComments.setText(String.valueOf(post.getNumberOfComments()));

                holder.lblShares.setText(String.valueOf(post.getNumberOfShares()));
                holder.lblShares.setTag(post);
                holder.lblShares.setOnClickListener(mClickListener);

                SpannableStringBuilder spannableName = new SpannableStringBuilder(post.getFullName());
                // Builds a two-line label: for full name "Jane Doe" and user name "jdoe" the text
                // is "Jane Doe\n@jdoe", with the first line bold and the second, from start
                // onward, colored and shrunk to 0.8 of the size.
                spannableName.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableName.append("\n");
                int start = spannableName.length();
                spannableName.append("@");
                spannableName.append(post.getUserName());
                spannableName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.news_feed_sub_text_color)), start, spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableName.setSpan(new RelativeSizeSpan(0.8f), start, spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.lblName.setText(spannableName);

                // The last argument of 1000 ms sets a resolution of seconds for the relative text,
                // such as "5 seconds ago".
                holder.lblDate.setText(DateUtils.getRelativeTimeSpanString(post.getDate(), System.currentTimeMillis(), 1000));

                holder.imgUSer.setTag(post);
                ImageLoader.getInstance().displayImage(imageUrl, holder.imgUSer,
                        mUserPhotoOptions,
                        null);
                // A non-empty title is shown as plain text and wins over the body, so titled posts
                // get no clickable tags.
                if (!TextUtils.isEmpty(post.getTitle())) {
                    holder.lblPost.setText(post.getTitle());
                } else {
                    // HTML is parsed and flattened back to a plain string, which drops tags and
                    // their styling; a null body becomes an empty string so the matcher still
                    // runs.
                    String s  = Html.fromHtml(post.getText() == null? "" : post.getText()).toString().trim();
                    SpannableString spannableContent = new SpannableString(s);

                    TouchableSpan span;
                    final Matcher matcher = PATTERN.matcher(s);

                    // make every @mention and #hashtag clickable
                    while (matcher.find()) {
                        final String postTag = matcher.group();
                        span = new TouchableSpan(0xFF0000EE, 0xFFEE0000, 0x99000000) {
                            @Override
                            public void onClick(View widget) {
                                // postTag is a fresh final variable on each loop pass, so each
                                // span reports its own matched text, such as "#news", rather than
                                // the last match.
                                mClickListener.onTagClick(postTag);
                            }

                        };
                        spannableContent.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.lblPost.setText(spannableContent);
                }
                holder.lblPost.setTag(post);
                holder.lblPost.setOnClickListener(mClickListener);

                holder.imgUSer.setTag(post);
                // The media area shows when any of photo, thumbnail or video is set; the play icon
                // depends only on the video field.
                if (!TextUtils.isEmpty(post.getPhotoFile())
                        || !TextUtils.isEmpty(post.getThumbnail())
                        || !TextUtils.isEmpty(post.getVideoFile())) {
                    holder.mediaContainer.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(post.getVideoFile())) {
                        holder.imgPlay.setVisibility(View.VISIBLE);
                        holder.imgPlay.setOnClickListener(mClickListener);
                        holder.imgPlay.setTag(post);
                    } else {
                        holder.imgPlay.setVisibility(View.GONE);
                    }
                    // Measured lazily here and in the ad branch; after the first measurement the
                    // cached value is reused even if the display size changes later.
                    if (mScreenSize == null) {
                        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        mScreenSize = new Point();
                        display.getSize(mScreenSize);
                    }
                    // A thumbnail is preferred over the photo file, and the same URL supplies both
                    // the container's size ratio and the loaded image.
                    if (!TextUtils.isEmpty(post.getThumbnail())) {
                        holder.mediaContainer.setSizeRatio(ImageScreenAdjuster.getSizeRatio(post.getThumbnail(), 1.0f));
                        ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(post.getThumbnail(), mScreenSize.x),
                                holder.imgPost, mMediaOptions, null);
                    } else if (!TextUtils.isEmpty(post.getPhotoFile())) {
                        holder.mediaContainer.setSizeRatio(ImageScreenAdjuster.getSizeRatio(post.getPhotoFile(), 1.0f));
                        ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(post.getPhotoFile(), mScreenSize.x),
                                holder.imgPost, mMediaOptions, null);
                    } else {
                        // Reached only for a video with neither thumbnail nor photo: the ratio
                        // falls back to 1 and the bitmap is cleared so a recycled row shows no
                        // earlier picture.
                        holder.mediaContainer.setSizeRatio(1);
                        holder.imgPost.setImageBitmap(null);
                    }

                } else {
                    holder.mediaContainer.setVisibility(View.GONE);
                }
                holder.imgUSer.setOnClickListener(mClickListener);
                // display verified icon
                holder.imgVerified.setVisibility(post.isVerified() ? View.VISIBLE : View.GONE);

                // Counts below 10 are hidden; a count of 12 shows as "12 views".
                if (post.getViewCount() < 10) {
                    holder.videoViewCount.setVisibility(View.GONE);
                } else {
                    holder.videoViewCount.setVisibility(View.VISIBLE);
                    holder.videoViewCount.setText(String.format("%d views", post.getViewCount()));
                }
                break;
            case VIEW_TYPE_AD:
                AdsViewHolder adHolder = (AdsViewHolder) itemHolder;
                // Ad rows reuse the post row's name and avatar styling but take them from the
                // optional userProfile.
                AdItem adObj = (AdItem) mItems.get(position);

                adHolder.itemView.setTag(adObj);
                String imgUrl = null;
                // With no profile the name and avatar are reset explicitly, because a recycled
                // holder would otherwise keep another ad's values.
                if (adObj.userProfile != null) {
                    spannableName = new SpannableStringBuilder(adObj.userProfile.getFullName());
                    spannableName.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableName.append("\n");
                    start = spannableName.length();
                    spannableName.append("@");
                    spannableName.append(adObj.userProfile.getUserName());
                    spannableName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.news_feed_sub_text_color)), start, spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableName.setSpan(new RelativeSizeSpan(0.8f), start, spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    adHolder.lblName.setText(spannableName);
                    imgUrl = ImageScreenAdjuster.adjustImageUrl(adObj.userProfile.getPhotoImage(),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics()));

                    ImageLoader.getInstance().displayImage(imgUrl,
                            adHolder.imgUSer, mUserPhotoOptions, null);
                } else {
                    adHolder.lblName.setText(null);
                    adHolder.imgUSer.setImageResource(R.drawable.ic_userphoto_menu);
                }
                adHolder.imgUSer.setTag(adObj);
                adHolder.imgUSer.setOnClickListener(mClickListener);
                // The verified badge needs both a profile and its verified flag.
                adHolder.imgVerified.setVisibility(adObj.userProfile != null && adObj.userProfile.isVerified() ? View.VISIBLE : View.GONE);
                // With neither video nor image the media area is hidden, and the text is shown
                // only if there is content to show.
                if (TextUtils.isEmpty(adObj.video) && TextUtils.isEmpty(adObj.image)) {
                    if(!TextUtils.isEmpty(adObj.content)){
                        adHolder.mediaContainer.setVisibility(View.GONE);
                        adHolder.lblPost.setVisibility(View.VISIBLE);
                        adHolder.lblPost.setText(Html.fromHtml(adObj.content).toString());
                    }else {
                        adHolder.mediaContainer.setVisibility(View.GONE);
                        adHolder.lblPost.setVisibility(View.GONE);
                    }
                } else {
                    adHolder.mediaContainer.setVisibility(View.VISIBLE);
                    adHolder.lblPost.setVisibility(View.GONE);
                    // A recycled ad holder may still be playing a video from its earlier binding,
                    // so playback is stopped before new media is bound.
                    adHolder.stopVideo();

                    if (mScreenSize == null) {
                        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        mScreenSize = new Point();
                        display.getSize(mScreenSize);
                    }
                    // A thumbnail is taken to mean video, so the play icon shows; a plain image
                    // hides it.
                    if (!TextUtils.isEmpty(adObj.thumbnail)) {
                        adHolder.imgPlay.setVisibility(View.VISIBLE);
                        adHolder.mediaContainer.setSizeRatio(ImageScreenAdjuster.getSizeRatio(adObj.thumbnail, 1.0f));
                        imgUrl = adObj.thumbnail;
                    } else if (!TextUtils.isEmpty(adObj.image)) {
                        adHolder.imgPlay.setVisibility(View.GONE);
                        adHolder.mediaContainer.setSizeRatio(ImageScreenAdjuster.getSizeRatio(adObj.image, 1.0f));
                        imgUrl = adObj.image;
                    }else{
                        adHolder.mediaContainer.setSizeRatio(1);
                        adHolder.imgPlay.setVisibility(View.VISIBLE);
                        imgUrl = null;
                    }
                    if (!TextUtils.isEmpty(imgUrl))
                        ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(imgUrl, mScreenSize.x), adHolder.imgPost,
                                mMediaOptions,
                                null);
                    else
                        // Without one, the empty-URI image replaces a recycled row's picture.
                        ImageLoader.getInstance().displayImage(null, adHolder.imgPost, mMediaOptions, null);
                }
                break;
            case FB_NATIVE_AD_VIEW_TYPE:
                FacebookNativeAdViewHolder holderAds =  (FacebookNativeAdViewHolder) itemHolder;
                AdFacebookNative feedObject = (AdFacebookNative) mItems.get(position);

                // The row's only binding is delegated to populateContentAdView with the NativeAd
                // held by the list element.
                populateContentAdView(feedObject.getNativeAd(), holderAds.adView);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The class of the element alone decides the type: AdItem maps to 2, AdFacebookNative to
        // 9, and everything else, even null, to 1.
        Object obj = mItems.get(position);
        if (obj instanceof AdItem) {
            return VIEW_TYPE_AD;
        }if(obj instanceof AdFacebookNative){
            return FB_NATIVE_AD_VIEW_TYPE;
        }
        return VIEW_TYPE_POST;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Stops any inline ad video before the holder is pooled, so playback cannot continue in an
        // off-screen row.
        if (viewHolder instanceof AdsViewHolder) {
            ((AdsViewHolder) viewHolder).stopVideo();
        }
        super.onViewRecycled(viewHolder);
    }

    /**
     * Static so code outside the adapter can refresh a like view after its state changes; the
     * active icon is never tinted.
     */
    public static void setLikePostImage(boolean active, TextView txtLikePost) {
        if (active) {
            Drawable img = txtLikePost.getResources().getDrawable(R.drawable.ic_like_active);
            txtLikePost.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else {
            Drawable img = txtLikePost.getResources().getDrawable(R.drawable.ic_like_inactive);
            // A color stored as an Integer under the R.id.txt_like_event key tints only the
            // inactive icon; with no such tag the icon keeps its own colors.
            if (txtLikePost.getTag(R.id.txt_like_event) != null) {
                int color = (Integer) txtLikePost.getTag(R.id.txt_like_event);
                // mutate() keeps the tint on this drawable instance instead of the drawable state
                // it shares with other like views.
                img.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            txtLikePost.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
    }
    private void populateContentAdView(NativeAd nativeAd, LinearLayout adView) {
        // Detaches whatever ad this recycled view was registered to before the new ad registers it
        // at the end of this method.
        nativeAd.unregisterView();
        // The typeface is loaded from assets on each bind, using a font file name from string
        // resources under the "fonts/" folder.
        Typeface typeface = Typeface.createFromAsset(adView.getContext().getAssets(), "fonts/" + adView.getContext().getString(R.string.brandable_list_text_font));

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setTypeface(typeface);
        nativeAdSocialContext.setTypeface(typeface);
        nativeAdBody.setTypeface(typeface);
        nativeAdCallToAction.setTypeface(typeface);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Setting CallToAction
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // The icon is loaded through the ad library's own downloader, not the ImageLoader used for
        // post and ad images.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        nativeAdMedia.setNativeAd(nativeAd);

        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), nativeAd, true);
        // A recycled row drops the badge of its earlier binding.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView);

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Must come last, after all views are filled: only the title and the call-to-action button
        // respond to clicks, inside the adView container.
        nativeAd.registerViewForInteraction(adView, clickableViews);
    }

    // View holder for a Facebook native ad.
    public static class FacebookNativeAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The LinearLayout inside the inflated row that populateContentAdView fills and registers.
         */
        public LinearLayout adView;
        FacebookNativeAdViewHolder(View itemView) {
            super(itemView);
            adView = (LinearLayout) itemView.findViewById(R.id.native_ad_unit);
        }
    }


    /**
     * Looks up every child view once when the holder is created, so binding only sets values.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        ImageView imgUSer;
        TextView lblName;
        ImageView imgVerified;
        TextView lblPost;
        TextView lblDate;
        ImageView imgPost;
        ImageView imgPlay;

        LinearLayout likesBar;
        TextView txtLikePost;
        TextView txtLikePostCounter;
        TextView lblComments;
        TextView lblShares;
        TextView videoViewCount;
        SquareRelativeLayout mediaContainer;

        public PostViewHolder(View row) {
            super(row);
            imgUSer = (ImageView) row.findViewById(R.id.img_user_photo);
            lblName = (TextView) row.findViewById(R.id.txt_user_name);
            imgVerified = (ImageView) row.findViewById(R.id.img_verified);
            lblPost = (TextView) row.findViewById(R.id.txt_message);
            lblDate = (TextView) row.findViewById(R.id.txt_age_newsfeed);
            imgPost = (ImageView) row.findViewById(R.id.img_post_photo);
            imgPlay = (ImageView) row.findViewById(R.id.img_play);

            likesBar = (LinearLayout) row.findViewById(R.id.id_network_events_bar);
            txtLikePost = (TextView) row.findViewById(R.id.txt_like_event);
            txtLikePostCounter = (TextView) row.findViewById(R.id.txt_like_event_counter);
            lblComments = (TextView) row.findViewById(R.id.txt_comment_event);
            lblShares = (TextView) row.findViewById(R.id.txt_share_event);
            videoViewCount = (TextView) row.findViewById(R.id.video_view_count);
            mediaContainer = (SquareRelativeLayout)row.findViewById(R.id.media_container);
            // Set once per holder, so every later bind's tag spans in the post text go through
            // this movement method.
            lblPost.setMovementMethod(new LinkTouchMovementMethod());
        }
    }

    /**
     * Acts as its own media-player listener: onPrepared starts playback, and completion or error
     * both return the row to its thumbnail through stopVideo.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
        ImageView imgUSer;
        TextView lblName;
        TextView lblPost;
        ImageView imgPost;
        ImageView imgVerified;
        ImageView imgPlay;
        VideoView videoView;
        SquareRelativeLayout mediaContainer;

        public AdsViewHolder(View row) {
            super(row);
            imgUSer = (ImageView) row.findViewById(R.id.img_user_photo);
            lblName = (TextView) row.findViewById(R.id.txt_user_name);
            imgVerified = (ImageView) row.findViewById(R.id.img_verified);

            lblPost = (TextView) row.findViewById(R.id.txt_message);
            imgPost = (ImageView) row.findViewById(R.id.img_post_photo);
            imgPlay = (ImageView) row.findViewById(R.id.img_play);
            videoView = (VideoView)row.findViewById(R.id.video_view);
            // The video view's visibility doubles as the playing flag that stopVideo and playVideo
            // check, so it must start hidden.
            videoView.setVisibility(View.GONE);
            mediaContainer = (SquareRelativeLayout) row.findViewById(R.id.media_container);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            stopVideo();
            // Restores the thumbnail first and then returns false, so the error is left reported
            // as unhandled.
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopVideo();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // playVideo only sets the URI; playback actually starts here, once the player has
            // prepared.
            videoView.start();
        }

        /**
         * Does nothing unless the video is visible, so calling it on every bind and recycle is
         * harmless when nothing plays.
         */
        public void stopVideo(){
            if(videoView.getVisibility() == View.VISIBLE) {
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
                imgPost.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Ignored while a video is already visible; otherwise it swaps the thumbnail and play icon
         * for the video view and loads the URI, and onPrepared then starts it.
         */
        public void playVideo(String videoUrl){
            if(videoView.getVisibility() != View.VISIBLE) {
                videoView.setVisibility(View.VISIBLE);
                imgPlay.setVisibility(View.GONE);
                imgPost.setVisibility(View.GONE);
                videoView.setVideoURI(Uri.parse(videoUrl));
            }
        }
    }


    /**
     * Holds the blank placeholder view made for unknown view types; nothing is bound to it.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnClickListener extends View.OnClickListener {
        void onTagClick(String postTag);
    }
}
