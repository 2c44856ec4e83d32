/*
 * Shows a mixed list of events, polls and songs in a RecyclerView, choosing each row's kind from
 * the runtime class of its item. Events and polls become header rows that show only a name, and
 * every other item becomes a song row with an image, a like icon and a vote bar. The item list and
 * the like totals are held by reference, so the owner changes them in place and then notifies the
 * adapter.
 */
package london.secondscreen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Locale;

import london.secondscreen.entities.Event;
import london.secondscreen.entities.Poll;
import london.secondscreen.entities.Song;
import london.secondscreen.utils.ImageScreenAdjuster;

public class VotesAdapter extends RecyclerView.Adapter<VotesAdapter.ViewHolder> {

    /**
     * View-type codes from getItemViewType. Only the song code picks the row layout; the other two
     * share the header layout.
     */
    private static final int VIEW_TYPE_EVENT = 1;
    private static final int VIEW_TYPE_POLL = 2;
    private static final int VIEW_TYPE_SONG = 3;

    private final Context mContext;
    private final List<Object> mItems;
    /**
     * Image options shared by every song row: a placeholder while loading, for a missing URL and
     * on failure, memory and disk caching, and a 300 ms fade-in.
     */
    private final DisplayImageOptions mOptions;
    /**
     * Total song likes keyed by event id. The owner fills this, and it is read here to size each
     * song's vote bar.
     */
    private final LongSparseArray<Long> mTotalLikes;
    private final View.OnClickListener mClickListener;

    public VotesAdapter(Context context, List<Object> items, LongSparseArray<Long> likes, View.OnClickListener clickListener) {
        mContext = context;
        mItems = items;
        mTotalLikes = likes;
        mClickListener = clickListener;

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_icon)
                .showImageForEmptyUri(R.drawable.empty_icon)
                .showImageOnFail(R.drawable.empty_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows get no listener, so a click can only come from a song row.
        View view = LayoutInflater.from(mContext).inflate(viewType == VIEW_TYPE_SONG ? R.layout.songs_item_row : R.layout.songs_item_header, parent, false);
        ViewHolder holder = new ViewHolder(view);
        if (viewType == VIEW_TYPE_SONG) {
            view.setOnClickListener(mClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int type = getItemViewType(position);
        if (type == VIEW_TYPE_EVENT) {
            Event event = (Event) mItems.get(position);
            // Shows the event name, a dash and the start date, formatted for the user's locale
            // settings.
            holder.nameView.setText(String.format(Locale.getDefault(), "%s - %s", event.getName(),
                    DateFormat.getDateFormat(mContext).format(event.getStartDate())));
        } else if (getItemViewType(position) == VIEW_TYPE_POLL) {
            Poll poll = (Poll) mItems.get(position);
            holder.nameView.setText(poll.getName());
        } else {
            //Load votings
            Song song = (Song) mItems.get(position);

            holder.nameView.setText(song.getTitle());
            holder.descriptionView.setText(song.getSubTitle());

            // Converts 70 dp to pixels for this screen, e.g. 140 px at density 2.0, and passes
            // that with the photo URL to ImageScreenAdjuster.
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, mContext.getResources().getDisplayMetrics());
            ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(song.getPhotoImage(), widthInPixels), holder.imageView, mOptions, null);

            if (song.isLiked()) {
                holder.likeImage.setImageResource(R.drawable.ic_like_active);
            } else {
                Drawable dr = ContextCompat.getDrawable(mContext, R.drawable.ic_like_inactive);
                dr.setColorFilter(ContextCompat.getColor(mContext, R.color.list_text_color), PorterDuff.Mode.SRC_ATOP);
                holder.likeImage.setImageDrawable(dr);
            }

            // The click listener reads this tag to find the song. It is set again on every bind
            // because recycled views move to other positions.
            holder.itemView.setTag(position);

            // Fill the vote bar in proportion to this song's share of the event's likes
            LayerDrawable layers = (LayerDrawable) holder.voteImage.getBackground();
            ClipDrawable clipDrawable = (ClipDrawable) layers.findDrawableByLayerId(R.id.clip);
            long totalLikes = mTotalLikes.get(song.getEventId());
            // ClipDrawable levels run from 0 to 10000. Multiplying as a long before dividing keeps
            // the share exact enough, e.g. 3 likes out of 12 gives 30000 / 12 = 2500, a quarter
            // filled. A zero total leaves the bar empty instead of dividing by zero.
            clipDrawable.setLevel(totalLikes != 0 ? (int) ((song.getNumberOfLikes() * 10000L) / totalLikes) : 0);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither an Event nor a Poll is reported as a song, and onBindViewHolder
        // casts it to Song.
        Object item = mItems.get(position);
        if (item instanceof Event) {
            return VIEW_TYPE_EVENT;
        } else if (item instanceof Poll) {
            return VIEW_TYPE_POLL;
        }
        return VIEW_TYPE_SONG;
    }

    /**
     * Holds one row's views. Header rows use only nameView; the other views are used by song rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameView;
        TextView descriptionView;
        ImageView likeImage;
        View voteImage;

        public ViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.image);
            nameView = (TextView) view.findViewById(R.id.name);
            descriptionView = (TextView) view.findViewById(R.id.description);
            likeImage = (ImageView) view.findViewById(R.id.img_like_event);
            voteImage = view.findViewById(R.id.img_like_vote);
        }
    }
}
