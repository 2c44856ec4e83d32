/*
 * Binds a mixed list in which Date objects are day headers and Artist objects are set rows;
 * getItemViewType tells them apart by type, and the header layout's root view is used directly as
 * its TextView. Each set row is coloured by how long it overlaps its immediate neighbours in the
 * list. As in ArtistsAdapter, its row and favourite button carry position tags for the shared
 * click listener. Headers show the weekday name, and times and weekdays are both formatted in GMT.
 */
package london.secondscreen.lineup;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import london.secondscreen.R;
import london.secondscreen.entities.Artist;
import london.secondscreen.utils.ImageScreenAdjuster;

public class ArtistsFavorAdapter extends RecyclerView.Adapter<ArtistsFavorAdapter.ViewHolder> {
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_HEADER = 1;

    private final Context mContext;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.UK);
    /**
     * "EEEE" gives the full weekday name in English, e.g. Saturday. It uses GMT like the time
     * format, so it names the same day as the UTC-midnight header dates built by
     * LineupFavorFragment.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("EEEE", Locale.UK);
    private final DisplayImageOptions mOptions;
    private List<Object> mArtists;

    private final View.OnClickListener mClickListener;

    public ArtistsFavorAdapter(Context context, List<Object> artists, View.OnClickListener clickListener) {
        mContext = context;
        mArtists = artists;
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

        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        mTimeFormat.setTimeZone(timeZone);
        mDateFormat.setTimeZone(timeZone);
    }

    @Override
    public ArtistsFavorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = -1;
        // viewType comes from getItemViewType, which returns only one of the two constants.
        switch (viewType) {
            case TYPE_ITEM:
                layoutId = R.layout.artists_list_item_2;
                break;
            case TYPE_HEADER:
                layoutId = R.layout.artists_list_header;
                break;
            default:
                break;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        view.setOnClickListener(mClickListener);
        ViewHolder viewHolder = new ViewHolder(view);
        // Header views get the listener on their root but never a position tag, so the fragment's
        // click handler drops their clicks at its tag check.
        if (viewType == TYPE_ITEM) {
            viewHolder.favorButton.setOnClickListener(mClickListener);
            viewHolder.itemView.setOnClickListener(mClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ArtistsFavorAdapter.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                long overlappedTime = 0;
                Artist artist = (Artist) mArtists.get(position);
                // Only the rows directly above and below are compared, and a header between them
                // stops the check. Sets on different days therefore never count as overlapping,
                // and rows two or more apart are not compared.
                if (position > 0 && getItemViewType(position - 1) == TYPE_ITEM) {
                    Artist prevArtist = (Artist) mArtists.get(position - 1);
                    long time = getOverlapTime(prevArtist, artist);
                    if (time > overlappedTime) {
                        overlappedTime = time;
                    }
                }

                if (position + 1 < getItemCount() && getItemViewType(position + 1) == TYPE_ITEM) {
                    Artist nextArtist = (Artist) mArtists.get(position + 1);
                    long time = getOverlapTime(nextArtist, artist);
                    if (time > overlappedTime) {
                        overlappedTime = time;
                    }
                }

                int dimen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, mContext.getResources().getDisplayMetrics());
                ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(artist.getPhotoFile(), dimen),
                        holder.imageView, mOptions, null
                );

                holder.timeView.setText(mTimeFormat.format(artist.getStartTime())
                        + " - " + mTimeFormat.format(artist.getFinishTime()));
                holder.nameView.setText(artist.getName());
                holder.stageView.setText(artist.getStage());
                holder.favorButton.setSelected(FavoritesModel.containsItem(mContext, Long.toString(artist.getId())));
                holder.favorButton.setTag(position);
                holder.itemView.setTag(position);
                // Zero overlap leaves the time in 50% black, under 30 minutes (1,800,000 ms) turns
                // it amber, and 30 minutes or more turns it red. For example, a neighbour at
                // 20:00–21:00 and this set at 20:45–21:30 overlap by 15 minutes, so the time shows
                // amber.
                if (overlappedTime == 0) {
                    holder.timeView.setTextColor(Color.parseColor("#80000000"));
                } else if (overlappedTime < 30 * 60 * 1000L) {
                    holder.timeView.setTextColor(Color.parseColor("#ffc000"));
                } else {
                    holder.timeView.setTextColor(Color.parseColor("#f10b00"));
                }
                break;

            case TYPE_HEADER:
                // Header items are Dates already truncated to midnight UTC by LineupFavorFragment.
                Date date = (Date) mArtists.get(position);
                holder.nameView.setText(mDateFormat.format(date));
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mArtists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mArtists.get(position) instanceof Date ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Returns the shared length of two sets in ms, found by subtracting the later start from the
     * earlier finish, and 0 when they are apart. The test is inclusive, so sets that only touch
     * (one ends at 21:00, the next starts at 21:00) also give 0. The result is the same whichever
     * order the arguments come in.
     */
    private long getOverlapTime(Artist a1, Artist a2) {
        if (a1.getStartTime() <= a2.getFinishTime() && a1.getFinishTime() >= a2.getStartTime()) {
            long start = a1.getStartTime() > a2.getStartTime() ? a1.getStartTime() : a2.getStartTime();
            long finish = a1.getFinishTime() > a2.getFinishTime() ? a2.getFinishTime() : a1.getFinishTime();
            return finish - start;
        }
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView timeView;
        TextView stageView;
        ImageButton favorButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // The header layout inflates to a bare TextView, so for headers only nameView is set
            // and the other fields stay null; binding code must touch them only for TYPE_ITEM.
            if (itemView instanceof TextView) {
                nameView = (TextView) itemView;
            } else {
                imageView = (ImageView) itemView.findViewById(R.id.image);
                nameView = (TextView) itemView.findViewById(R.id.name);
                timeView = (TextView) itemView.findViewById(R.id.time);
                favorButton = (ImageButton) itemView.findViewById(R.id.favor_button);
                stageView = (TextView) itemView.findViewById(R.id.stage);
            }
        }
    }

}
