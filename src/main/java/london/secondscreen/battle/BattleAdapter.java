/*
 * Feeds a RecyclerView that shows one battle post: a title row, one row per child entry of the
 * post, a bar with like, comment and share counts, a load-more row, then the comments.
 * getItemViewType turns each position into one of six row kinds based on the size of mPost's
 * children. onCreateViewHolder inflates the matching layout and attaches the single shared click
 * listener to the tappable views. onBindViewHolder then fills the row from mPost or mCommentList
 * and tags views with the item a tap refers to. The post and the comment list are kept as passed
 * in, so changes to them, and to the two load-more flags, show only after the adapter is notified
 * and rows are rebound.
 */
package london.secondscreen.battle;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import london.secondscreen.DividerItemDecoration;
import london.secondscreen.NewsFeedActivity;
import london.secondscreen.PostDetailAdapter;
import london.secondscreen.R;
import london.secondscreen.UserProfileActivity;
import london.secondscreen.entities.Comment;
import london.secondscreen.entities.Post;
import london.secondscreen.utils.PictureTransformer;

/**
 * Also acts as the divider decoration's callback, so the same position arithmetic decides both row
 * kinds and which rows get a divider.
 */
public class BattleAdapter extends RecyclerView.Adapter<BattleAdapter.ViewHolder>
    implements DividerItemDecoration.Callback {

    /**
     * Row kinds returned by getItemViewType: BATTLE_ITEM_1 is a child entry by the battle's own
     * user, BATTLE_ITEM_2 one by any other user.
     */
    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_BATTLE_ITEM_1 = 1;
    public static final int VIEW_TYPE_BATTLE_ITEM_2 = 2;
    public static final int VIEW_TYPE_EVENT_BARS = 3;
    public static final int VIEW_TYPE_COMMENT = 4;
    public static final int VIEW_TYPE_LOAD_MORE = 5;

    private final Context mContext;

    private final View.OnClickListener mClickListener;

    private final Post mPost;

    private final ArrayList<Comment> mCommentList;

    private final Pattern mPattern = Pattern.compile("[@#]\\w+|(?<=\\s)[@#]\\w+");

    /**
     * Built once here and reused for every image load, so all rows share the same placeholder and
     * caching settings.
     */
    private final DisplayImageOptions mUserPhotoOptions, mThumbnailOptions;

    /**
     * When false the load-more row stays at its position but its text and spinner are both hidden.
     */
    private boolean mLoadMore = false;

    /**
     * Only read while mLoadMore is true; swaps the load-more text for the progress spinner.
     */
    private boolean mLoadingMore = false;

    public BattleAdapter(Context context,
                         View.OnClickListener clickListener,
                         Post post,
                         ArrayList<Comment> commentList) {
        mContext = context;

        mClickListener = clickListener;

        mPost = post;

        mCommentList = commentList;

        // The same user-photo drawable serves while loading, for an empty URI and on failure, so a
        // row never shows a blank avatar.
        mUserPhotoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_userphoto_menu)
                .showImageForEmptyUri(R.drawable.ic_userphoto_menu)
                .showImageOnFail(R.drawable.ic_userphoto_menu)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new PictureTransformer())
                .build();

        // Video thumbnails fall back to empty_icon in all three cases and fade in over 300 ms once
        // loaded.
        mThumbnailOptions =
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_icon)
                        .showImageForEmptyUri(R.drawable.empty_icon)
                        .showImageOnFail(R.drawable.empty_icon)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();
    }

    /**
     * Only stores the flag; nothing is redrawn until the load-more row is rebound.
     */
    public void setLoadMore(boolean value) {
        mLoadMore = value;
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    /**
     * Draws dividers from the load-more row up to, but not including, the last row, so comments
     * are separated but the last one has no line below it.
     */
    @Override
    public boolean isDrawDivider(int position) {
        // With 2 children and 3 comments the count is 8, so positions 4, 5 and 6 get a divider and
        // 0 to 3 and 7 do not.
        return position >= mPost.getChildren().size() + 2 &&
                position < getItemCount() - 1;
    }

    /**
     * One holder type serves all six layouts; each lookup returns null where a layout lacks that
     * id, so code must only touch the fields that belong to its own row kind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView videoViewCount;

        public TextView txtLikePost;
        public TextView txtLikePostCounter;

        public TextView lblComments;
        public TextView lblShares;

        public TextView txtLoadMore;
        public ProgressBar prgLoadingMore;

        public ImageView imgUserPhoto;
        public TextView txtUserName;
        public TextView txtPostDate;
        public TextView txtPostDetail;

        /**
         * Used only by the two battle-item layouts.
         */
        private ImageView battleUserImageView;
        private TextView battleUserNameView;
        private ImageView battleVideoPreviewImage;
        private TextView battleAddVideoLabel;
        private ImageView battleVideoPreviewIcon;

        /**
         * Shown only on the winner's battle entry once the battle is completed.
         */
        public ImageView crownIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            dateView = (TextView) itemView.findViewById(R.id.txt_age_post);
            videoViewCount = (TextView) itemView.findViewById(R.id.view_count);

            txtLikePost = (TextView) itemView.findViewById(R.id.txt_like_event);
            txtLikePostCounter = (TextView) itemView.findViewById(R.id.txt_like_event_counter);

            lblComments = (TextView) itemView.findViewById(R.id.txt_comment_event);
            lblShares = (TextView) itemView.findViewById(R.id.txt_share_event);

            txtLoadMore = (TextView) itemView.findViewById(R.id.load_more_comments);
            prgLoadingMore = (ProgressBar) itemView.findViewById(R.id.progressBar);

            imgUserPhoto = (ImageView) itemView.findViewById(R.id.img_user_comment);
            txtUserName = (TextView) itemView.findViewById(R.id.txt_user_name);
            txtPostDate = (TextView) itemView.findViewById(R.id.txt_comment_date);
            txtPostDetail = (TextView) itemView.findViewById(R.id.txt_comment_detail);

            battleUserImageView = (ImageView) itemView.findViewById(R.id.user_photo);
            battleUserNameView = (TextView) itemView.findViewById(R.id.user_name);
            battleVideoPreviewImage = (ImageView) itemView.findViewById(R.id.video_preview_image);
            battleAddVideoLabel = (TextView) itemView.findViewById(R.id.add_video_label);
            battleVideoPreviewIcon = (ImageView) itemView.findViewById(R.id.video_preview_icon);

            crownIcon = (ImageView) itemView.findViewById(R.id.crown_icon);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = -1;

        switch (viewType) {
            case VIEW_TYPE_TITLE:
                layout = R.layout.battle_title_row;
                break;
            case VIEW_TYPE_BATTLE_ITEM_1:
                layout = R.layout.battle_item_row_1;
                break;
            case VIEW_TYPE_BATTLE_ITEM_2:
                layout = R.layout.battle_item_row_2;
                break;
            case VIEW_TYPE_EVENT_BARS:
                layout = R.layout.news_feed_detail_event_bars;
                break;
            case VIEW_TYPE_COMMENT:
                layout = R.layout.comment_adapter;
                break;
            case VIEW_TYPE_LOAD_MORE:
                layout = R.layout.load_more_comments;
                break;
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);

        // Listeners are attached once per holder rather than per bind; the shared listener tells
        // rows apart by the view tapped and by the tags set during binding.
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                break;
            case VIEW_TYPE_BATTLE_ITEM_1:
            case VIEW_TYPE_BATTLE_ITEM_2:
                viewHolder.txtLikePost.setOnClickListener(mClickListener);
                viewHolder.txtLikePostCounter.setOnClickListener(mClickListener);
                // The like view carries its counter as tag, and the counter's tag is set to the
                // liked item at bind time, so a tap on either can reach both.
                viewHolder.txtLikePost.setTag(viewHolder.txtLikePostCounter);

                viewHolder.battleUserNameView.setOnClickListener(mClickListener);
                viewHolder.battleUserImageView.setOnClickListener(mClickListener);

                viewHolder.battleVideoPreviewImage.setOnClickListener(mClickListener);
                break;
            case VIEW_TYPE_EVENT_BARS:
                viewHolder.txtLikePost.setOnClickListener(mClickListener);
                viewHolder.txtLikePostCounter.setOnClickListener(mClickListener);
                viewHolder.lblComments.setOnClickListener(mClickListener);
                viewHolder.lblShares.setOnClickListener(mClickListener);
                viewHolder.txtLikePost.setTag(viewHolder.txtLikePostCounter);
                break;
            case VIEW_TYPE_COMMENT:
                viewHolder.txtLikePost.setOnClickListener(mClickListener);
                viewHolder.txtLikePostCounter.setOnClickListener(mClickListener);
                viewHolder.txtLikePost.setTag(viewHolder.txtLikePostCounter);
                break;
            case VIEW_TYPE_LOAD_MORE:
                viewHolder.txtLoadMore.setOnClickListener(mClickListener);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row kind is worked out again from the position, so the list contents must not change
        // between creating and binding a row without notifying the adapter.
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_TITLE:
                holder.titleView.setText(mPost.getText());
                // Shows the post age relative to now at one-second resolution, e.g. "5 minutes
                // ago".
                holder.dateView.setText(DateUtils.getRelativeTimeSpanString(
                        mPost.getDate(),
                        System.currentTimeMillis(),
                        DateUtils.SECOND_IN_MILLIS));
                break;
            case VIEW_TYPE_BATTLE_ITEM_1: {
                // Row 0 is the title, so the child for position p is at index p - 1.
                final Post post = mPost.getChildren().get(position - 1);
                holder.battleUserNameView.setText(post.getFullName());

                ImageLoader.getInstance().displayImage(post.getUserPhoto(),
                        holder.battleUserImageView, mUserPhotoOptions, null);

                // The user views and the preview carry the child post, so taps on them act on that
                // entry.
                holder.battleUserImageView.setTag(post);
                holder.battleUserNameView.setTag(post);

                holder.battleVideoPreviewImage.setTag(post);
                ImageLoader.getInstance().displayImage(post.getThumbnail(),
                        holder.battleVideoPreviewImage, mThumbnailOptions, null);

                // Battle and comment rows pass 0.6f here, while the event bar passes 1f.
                PostDetailAdapter.setLikePostImage(post.isLiked(), holder.txtLikePost, 0.6f);
                holder.txtLikePostCounter.setTag(post);
                holder.txtLikePostCounter.setText(String.valueOf(post.getNumberOfLikes()));

                // Counts below 10 leave the label empty; a count of 12 shows "12 views".
                if (post.getViewCount() < 10) {
                    holder.videoViewCount.setText("");
                } else {
                    holder.videoViewCount.setText(String.format("%d views", post.getViewCount()));
                }

                // The crown appears only when the battle is completed, a winner is set, and it
                // matches this entry's user.
                if (mPost.isCompleted() && mPost.getWinnerUserId() != null
                        && mPost.getWinnerUserId().equals(post.getUserId())) {
                    holder.crownIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.crownIcon.setVisibility(View.GONE);
                }

                break;
            }
            case VIEW_TYPE_BATTLE_ITEM_2: {
                final Post post = mPost.getChildren().get(position - 1);
                holder.battleUserNameView.setText(post.getFullName());

                ImageLoader.getInstance().displayImage(post.getUserPhoto(),
                        holder.battleUserImageView, mUserPhotoOptions, null);

                holder.battleUserImageView.setTag(post);
                holder.battleUserNameView.setTag(post);

                // An id of 0 marks an entry that has not been posted yet, so its like controls are
                // hidden.
                if (post.getId() == 0L) {
                    holder.txtLikePostCounter.setVisibility(View.GONE);
                    holder.txtLikePost.setVisibility(View.GONE);
                    // No post tag: a tap on the preview starts the capture of a reply.
                    holder.battleVideoPreviewImage.setTag(null);

                    // Without a thumbnail the add-video label replaces the play icon; INVISIBLE
                    // keeps the layout space for the other view.
                    if (TextUtils.isEmpty(post.getThumbnail())) {
                        holder.battleVideoPreviewIcon.setVisibility(View.INVISIBLE);
                        holder.battleAddVideoLabel.setVisibility(View.VISIBLE);
                    } else {
                        holder.battleVideoPreviewIcon.setVisibility(View.VISIBLE);
                        holder.battleAddVideoLabel.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Holders are recycled between placeholder and real entries, so every
                    // visibility changed in the other branch must be restored here.
                    holder.txtLikePostCounter.setVisibility(View.VISIBLE);
                    holder.txtLikePost.setVisibility(View.VISIBLE);

                    holder.battleAddVideoLabel.setVisibility(View.GONE);
                    holder.battleVideoPreviewIcon.setVisibility(View.VISIBLE);

                    PostDetailAdapter.setLikePostImage(post.isLiked(), holder.txtLikePost, 0.6f);
                    holder.txtLikePostCounter.setTag(post);
                    holder.txtLikePostCounter.setText(String.valueOf(post.getNumberOfLikes()));

                    holder.battleVideoPreviewImage.setTag(post);
                }

                // Loaded in both branches; an empty thumbnail shows the empty_icon placeholder.
                ImageLoader.getInstance().displayImage(post.getThumbnail(),
                        holder.battleVideoPreviewImage, mThumbnailOptions, null);

                if (post.getViewCount() < 10) {
                    holder.videoViewCount.setText("");
                } else {
                    holder.videoViewCount.setText(String.format("%d views", post.getViewCount()));
                }

                if (mPost.isCompleted() && mPost.getWinnerUserId() != null
                        && mPost.getWinnerUserId().equals(post.getUserId())) {
                    holder.crownIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.crownIcon.setVisibility(View.GONE);
                }

                break;
            }
            case VIEW_TYPE_EVENT_BARS:
                // The event bar describes the battle post itself, so its counters and tags use
                // mPost rather than a child.
                PostDetailAdapter.setLikePostImage(mPost.isLiked(), holder.txtLikePost, 1f);

                holder.txtLikePostCounter.setTag(mPost);
                holder.txtLikePostCounter.setText(String.valueOf(mPost.getNumberOfLikes()));

                // The comment count label gets no tag; the listener has only the view itself to go
                // on.
                holder.lblComments.setText(String.valueOf(mPost.getNumberOfComments()));

                holder.lblShares.setText(String.valueOf(mPost.getNumberOfShares()));
                holder.lblShares.setTag(mPost);
                break;
            case VIEW_TYPE_COMMENT:
                // Comments start after the title, the children, the event bar and the load-more
                // row; with 2 children, position 5 maps to comment 0.
                final Comment comment = mCommentList.get(position - mPost.getChildren().size() - 3);

                ImageLoader.getInstance().displayImage(
                        comment.getUserPhoto(), holder.imgUserPhoto, mUserPhotoOptions, null);

                holder.txtUserName.setText(comment.getFullName());
                holder.txtPostDate.setText(DateUtils.getRelativeTimeSpanString(
                        comment.getDate(),
                        System.currentTimeMillis(),
                        DateUtils.SECOND_IN_MILLIS));
                // Padding is in raw pixels, not dp.
                holder.txtPostDate.setPadding(10, 0, 0, 0);
                holder.imgUserPhoto.setTag(comment);

                PostDetailAdapter.setLikePostImage(comment.isLiked(), holder.txtLikePost, 0.6f);
                holder.txtLikePostCounter.setTag(comment);
                holder.txtLikePostCounter.setText(String.valueOf(comment.getNumberOfLikes()));

                final String text = comment.getText();
                // Spans are added to a copy of the text so the stored comment is left unchanged.
                SpannableString spanString = new SpannableString(text);

                Matcher m = mPattern.matcher(text);
                // Each match gets its own span, and the match is kept in a final local so the
                // click handler opens the right target.
                while (m.find()) {
                    final String found = m.group();

                    if (found.startsWith("@")) {
                        spanString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, UserProfileActivity.class);
                                intent.putExtra("title", found);
                                // Drops the leading @ so the profile screen gets the bare user
                                // name, while the title keeps the marker.
                                intent.putExtra("userName", found.substring(1));
                                mContext.startActivity(intent);
                            }
                        }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (found.startsWith("#")) {
                        spanString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, NewsFeedActivity.class);
                                intent.putExtra("title", found);
                                // Drops the leading # so the news feed searches for the bare tag.
                                intent.putExtra("search", found.substring(1));
                                mContext.startActivity(intent);
                            }
                        }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                holder.txtPostDetail.setText(spanString);
                // Without this movement method, taps on the ClickableSpans are not delivered.
                holder.txtPostDetail.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case VIEW_TYPE_LOAD_MORE:
                // While loading, the text goes INVISIBLE so the row keeps its height and the
                // spinner shows in its place.
                if (mLoadMore) {
                    holder.txtLoadMore.setVisibility(mLoadingMore ? View.INVISIBLE : View.VISIBLE);
                    holder.prgLoadingMore.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
                } else {
                    holder.txtLoadMore.setVisibility(View.GONE);
                    holder.prgLoadingMore.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows (title, event bar, load-more) plus one per child and one per comment,
        // so an empty battle with no comments still has 3 rows.
        return 3 + mPost.getChildren().size() + mCommentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Layout: 0 title, 1 to n children, n+1 event bar, n+2 load-more, and n+3 onward comments,
        // where n is the number of children.
        if (position == 0) {
            return VIEW_TYPE_TITLE;
        } else if (position < mPost.getChildren().size() + 1) {
            // A child whose user differs from the battle owner gets the second layout; with 2
            // children, position 2 maps to child index 1.
            return (mPost.getChildren().get(position - 1).getUserId() !=
                    mPost.getUserId()) ? VIEW_TYPE_BATTLE_ITEM_2 : VIEW_TYPE_BATTLE_ITEM_1;
        } else if (position == mPost.getChildren().size() + 1) {
            return VIEW_TYPE_EVENT_BARS;
        } else if (position == mPost.getChildren().size() + 2) {
            return VIEW_TYPE_LOAD_MORE;
        }

        return VIEW_TYPE_COMMENT;
    }

    /**
     * Must match the position getItemViewType gives VIEW_TYPE_LOAD_MORE, so that notifying this
     * position redraws the load-more row.
     */
    public int getLodMorePosition() {
        return mPost.getChildren().size() + 2;
    }

    /**
     * The position of the first comment, matching the offset used when binding comment rows.
     */
    public int getCommentsPosition() {
        return mPost.getChildren().size() + 3;
    }
}
