/*
 * Binds a list of battle posts to rows inflated from the battle_post_row layout. Each row's child
 * views are cached in a ViewHolder stored as the row's tag, so recycled rows skip the lookups.
 * getView fills the first contestant from the post itself and the second from the first entry of
 * its battle user list, marks the winner with a crown, and draws a six-digit countdown clock from
 * image digits. The clock counts down one day from either the post date or the newest child's
 * date, chosen by shouldReply. The owning fragment calls shouldReply and updateAwaitingTime every
 * second to redraw visible clocks, and its click handler reads the tags set here.
 */
package london.secondscreen.battle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import london.secondscreen.NewsFeedAdapter;
import london.secondscreen.R;
import london.secondscreen.entities.Post;
import london.secondscreen.entities.Shareable;
import london.secondscreen.entities.User;
import london.secondscreen.utils.PictureTransformer;

public class BattlesAdapter extends BaseAdapter {

    /**
     * One day in milliseconds, 86,400,000; the countdown starts from this span.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private final Context mContext;
    private final List<Post> mItems;
    private final User mUser;
    private final View.OnClickListener mClickListener;
    /**
     * Drawable for each decimal digit, indexed by the digit value 0 to 9; setAwaitingTime picks
     * clock images from it.
     */
    private final int[] mDigitResources = {
            R.drawable.clock_0, R.drawable.clock_1, R.drawable.clock_2, R.drawable.clock_3,
            R.drawable.clock_4, R.drawable.clock_5, R.drawable.clock_6, R.drawable.clock_7,
            R.drawable.clock_8, R.drawable.clock_9};
    /**
     * Shared image-loading options: the default user photo shows while loading, for an empty URI
     * and on failure, and loaded images are cached in memory and on disk and drawn through
     * PictureTransformer.
     */
    private final DisplayImageOptions mOptions;

    public BattlesAdapter(Context context, List<Post> items, User user, View.OnClickListener clickListener) {
        mContext = context;
        mItems = items;
        mUser = user;
        mClickListener = clickListener;

        mOptions = new DisplayImageOptions.Builder()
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
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not stay with a post when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getPostView(position, convertView, parent);
    }

    /**
     * Reuses convertView when given, so every field below is rewritten on each call, including the
     * cleared branches, because a recycled row still shows the previous post's data.
     */
    public View getPostView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.battle_post_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            // Colors and tinted icons are the same for every row, so they are set once when the
            // row is inflated and survive recycling.
            int highlightColor = Color.WHITE;
            // mutate gives this row its own drawable state, so the color filter does not tint the
            // shared ic_share drawable used elsewhere.
            Drawable dr = mContext.getResources().getDrawable(R.drawable.ic_share).mutate();
            dr.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);

            Drawable drComment = mContext.getResources().getDrawable(R.drawable.ic_comment).mutate();
            drComment.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);

            holder.lblShares.setTextColor(highlightColor);
            holder.lblShares.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);

            holder.lblComments.setTextColor(highlightColor);
            holder.lblComments.setCompoundDrawablesWithIntrinsicBounds(drComment, null, null, null);

            holder.txtLikePostCounter.setTextColor(highlightColor);
            holder.txtLikePost.setTextColor(highlightColor);
            // The highlight color is also kept on the like view under its id key, apart from the
            // plain Post tag set later.
            holder.txtLikePost.setTag(R.id.txt_like_event, highlightColor);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Post item = (Post) getItem(position);
        holder.titleText.setText(item.getText());
        // Relative age of the post measured against now, with a minimum resolution of seconds.
        holder.dateText.setText(DateUtils.getRelativeTimeSpanString(item.getDate(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));

        holder.userNameView1.setText(item.getFullName());
        ImageLoader.getInstance().displayImage(item.getUserPhoto(), holder.userImageView1, mOptions, null);

        // The first contestant's views carry the Post, from which the fragment's click handler
        // reads the user name.
        holder.userImageView1.setTag(item);
        holder.userNameView1.setTag(item);

        ArrayList<User> users = item.getBattleUsers();
        // Only the first battle user is shown as the second contestant; any further entries are
        // not displayed.
        if (users.size() > 0) {
            User user = users.get(0);

            ImageLoader.getInstance().displayImage(user.getPhotoImage(), holder.userImageView2, mOptions, null);
            holder.userNameView2.setText(user.getFullName());

            holder.userImageView2.setTag(user);
            holder.userNameView2.setTag(user);
        } else {
            // With no opponent, a pending load for this recycled image view is cancelled so an
            // older photo cannot land on it, and the image, name and tags are cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.userImageView2);
            holder.userImageView2.setImageBitmap(null);
            holder.userNameView2.setText(null);

            holder.userImageView2.setTag(null);
            holder.userNameView2.setTag(null);
        }

        // Completed battles hide the clock and use the plain photo border; open ones show the
        // clock and pick the time to count from.
        if (item.isCompleted()) {
            holder.userOverlyView2.setImageResource(R.drawable.battle_photo_border);
            holder.clockView.setVisibility(View.INVISIBLE);
            holder.awaitingReplyText.setVisibility(View.INVISIBLE);
        } else {
            holder.userOverlyView2.setImageResource(R.drawable.battle_photo_border_b);
            holder.clockView.setVisibility(View.VISIBLE);
            // When shouldReply holds, the countdown runs from the post's own date and the
            // awaiting-reply label shows.
            if (shouldReply(item)) {
                holder.awaitingReplyText.setVisibility(View.VISIBLE);
                setAwaitingTime(holder, new Date().getTime() - item.getDate());
            } else {
                holder.awaitingReplyText.setVisibility(View.INVISIBLE);
                // Otherwise it runs from the newest child date; with no children lastDate stays 0,
                // the elapsed time exceeds a day and the clock reads 00:00:00.
                long lastDate = 0;
                for (Shareable shareable : item.getChildren()) {
                    if (shareable.getDate() > lastDate) {
                        lastDate = shareable.getDate();
                    }
                }
                setAwaitingTime(holder, new Date().getTime() - lastDate);
            }
        }

        // The winner id is matched against the post owner's id; any other non-null winner crowns
        // the second contestant, on the start side instead of the end. Both name views are reset
        // in every branch because rows are recycled.
        if (item.getWinnerUserId() != null) {
            if (item.getWinnerUserId().equals(item.getUserId())) {
                //user 1 is winner
                holder.userNameView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.crown, 0);
                holder.userNameView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                //user 2 is winner
                holder.userNameView2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.crown, 0, 0, 0);
                holder.userNameView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            holder.userNameView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            holder.userNameView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The like view carries the Post as its plain tag and the counter view under the
        // likes_counter_tag key; the fragment's addEventLike reads both to update the count in
        // place.
        holder.txtLikePost.setTag(item);
        NewsFeedAdapter.setLikePostImage(item.isLiked(), holder.txtLikePost);
        holder.txtLikePost.setOnClickListener(mClickListener);

        holder.txtLikePost.setTag(R.string.likes_counter_tag, holder.txtLikePostCounter);
        holder.txtLikePostCounter.setTag(item);
        holder.txtLikePostCounter.setText(String.valueOf(item.getNumberOfLikes()));
        holder.txtLikePostCounter.setOnClickListener(mClickListener);

        holder.lblComments.setText(String.valueOf(item.getNumberOfComments()));
        holder.lblShares.setText(String.valueOf(item.getNumberOfShares()));

        holder.lblShares.setTag(item);
        holder.lblShares.setOnClickListener(mClickListener);
        return convertView;
    }

    /**
     * True when the number of children modulo one more than the number of battle users is 1.
     * Example: with one battle user the modulus is 2, so 1 or 3 children give true and 0 or 2 give
     * false.
     */
    public boolean shouldReply(Post post) {
        return post.getChildren().size() % (post.getBattleUsers().size() + 1) == 1;
    }

    /**
     * Redraws the clock of an existing row without rebinding it; the view's tag is the ViewHolder
     * set in getPostView, and a view without a tag is skipped.
     */
    public void updateAwaitingTime(View view, long awaitingTime) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            setAwaitingTime(holder, awaitingTime);
        }
    }

    /**
     * Converts elapsed milliseconds to the whole seconds left of one day, clamped at zero, and
     * shows them as two digits each of hours, minutes and seconds. Example: 3,661,000 ms elapsed
     * leaves 82,739 s, which is 22 h 58 min 59 s, shown as digits 2,2,5,8,5,9.
     */
    private void setAwaitingTime(ViewHolder holder, long awaitingTime) {
        long awaitingLeft = (ONE_DAY - awaitingTime) / 1000;
        if (awaitingLeft < 0) {
            awaitingLeft = 0;
        }
        int hours = (int) (awaitingLeft / 3600);
        int minutes = (int) ((awaitingLeft % 3600) / 60);
        int seconds = (int) (awaitingLeft % 60);
        holder.hour0View.setImageResource(mDigitResources[hours / 10]);
        holder.hour1View.setImageResource(mDigitResources[hours % 10]);
        holder.minute0View.setImageResource(mDigitResources[minutes / 10]);
        holder.minute1View.setImageResource(mDigitResources[minutes % 10]);
        holder.second0View.setImageResource(mDigitResources[seconds / 10]);
        holder.second1View.setImageResource(mDigitResources[seconds % 10]);
    }

    /**
     * Child views of one row, looked up once in the constructor; the six clock digits are found
     * inside the clock container.
     */
    static class ViewHolder {
        View clockView;

        ImageView hour0View;
        ImageView hour1View;
        ImageView minute0View;
        ImageView minute1View;
        ImageView second0View;
        ImageView second1View;

        TextView lblComments;
        TextView lblShares;
        TextView txtLikePostCounter;
        TextView txtLikePost;

        TextView awaitingReplyText;

        ImageView userImageView1;
        ImageView userImageView2;
        ImageView userOverlyView2;

        TextView titleText;
        TextView dateText;
        TextView userNameView1;
        TextView userNameView2;


        public ViewHolder(View itemView) {
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            dateText = (TextView) itemView.findViewById(R.id.txt_age_post);
            awaitingReplyText = (TextView) itemView.findViewById(R.id.txt_awaiting_reply);

            userImageView1 = (ImageView) itemView.findViewById(R.id.user_photo_1);
            userImageView2 = (ImageView) itemView.findViewById(R.id.user_photo_2);
            userNameView1 = (TextView) itemView.findViewById(R.id.user_name_1);
            userNameView2 = (TextView) itemView.findViewById(R.id.user_name_2);
            userOverlyView2 = (ImageView) itemView.findViewById(R.id.user_photo_overly_2);

            txtLikePost = (TextView) itemView.findViewById(R.id.txt_like_event);
            txtLikePostCounter = (TextView) itemView.findViewById(R.id.txt_like_event_counter);
            lblComments = (TextView) itemView.findViewById(R.id.txt_comment_event);
            lblShares = (TextView) itemView.findViewById(R.id.txt_share_event);

            clockView = itemView.findViewById(R.id.clock);
            hour0View = (ImageView) clockView.findViewById(R.id.hour_0);
            hour1View = (ImageView) clockView.findViewById(R.id.hour_1);
            minute0View = (ImageView) clockView.findViewById(R.id.minute_0);
            minute1View = (ImageView) clockView.findViewById(R.id.minute_1);
            second0View = (ImageView) clockView.findViewById(R.id.second_0);
            second1View = (ImageView) clockView.findViewById(R.id.second_1);
        }
    }
}
