/*
 * Binds a list of events to RecyclerView rows, filling each row with a thumbnail, name, venue,
 * tracker count, date, start hour and a live or not-live icon. Each row view carries its Event as
 * a tag, and the single click listener passed to the constructor is attached to every row, so the
 * listener reads the tapped event from the view's tag. The list is held by reference, so the owner
 * adds items to it and then calls notifyDataSetChanged.
 */
package london.secondscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import london.secondscreen.entities.Event;
import london.secondscreen.utils.ImageScreenAdjuster;
import london.secondscreen.utils.Utils;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Both formatters use UTC, so dates and hours show the instant's UTC clock time whatever the
     * device zone; they are created once and reused for every bind.
     */
    private final SimpleDateFormat mDayFormatter;
    private final SimpleDateFormat mHourFormatter;
    private final DisplayImageOptions mOptions;
    private final List<Event> mItems;
    private final View.OnClickListener mClickListener;

    public EventsAdapter(Context context, List<Event> objects, View.OnClickListener clickListener) {
        mContext = context;
        mItems = objects;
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

        mDayFormatter = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        mHourFormatter = new SimpleDateFormat("H:mm", Locale.getDefault());
        mDayFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mHourFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared click listener is set once per created view, not on every bind; rebinding
        // only changes the tag.
        View view = LayoutInflater.from(mContext).inflate(R.layout.events_item_row, parent, false);
        view.setOnClickListener(mClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventsAdapter.ViewHolder holder, int position) {
        Event item = mItems.get(position);
        // The click listener finds the event through this tag, so the tag must be reset on every
        // bind as views are recycled.
        holder.itemView.setTag(item);
        // 55 dp is converted to pixels for the current screen (for example, 110 px at a density of
        // 2.0) and passed with the photo URL to ImageScreenAdjuster.adjustImageUrl before loading.
        ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(item.getPhotoImage(),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, mContext.getResources().getDisplayMetrics())),
                holder.imgThumbnailPhoto, mOptions, null);

        holder.lblArtist.setText(item.getName());
        holder.lblVenue.setText(item.getVenue());
        holder.lblFollowings.setText(String.valueOf(item.getNumberOfTracking()));
        Date startDate = new Date(item.getStartDate());
        Date endDate = new Date(item.getEndDate());
        // Same-day events show one date, and others show both dates through date_range; the hour
        // always comes from the start.
        if (Utils.isSameDay(startDate, endDate)) {
            holder.lblDate.setText(mDayFormatter.format(startDate));
        } else {
            holder.lblDate.setText(mContext.getString(R.string.date_range, mDayFormatter.format(startDate), mDayFormatter.format(endDate)));
        }
        holder.lblHour.setText(mHourFormatter.format(startDate));

        // The event counts as live when now lies between start and end, both ends included: with
        // start 1000, end 2000 and now 2000, the live icon is shown. One of the two icons is
        // always set, which also overwrites what a recycled row showed before.
        long now = new Date().getTime();
        if (now >= item.getStartDate() && now <= item.getEndDate())
            holder.lblLiveEvent.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live, 0, 0);
        else
            holder.lblLiveEvent.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_not_live, 0, 0);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnailPhoto;
        TextView lblArtist;
        TextView lblVenue;
        TextView lblFollowings;
        TextView lblHour;
        TextView lblDate;
        TextView lblLiveEvent;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnailPhoto = (ImageView) itemView.findViewById(R.id.img_artist_photo);
            lblArtist = (TextView) itemView.findViewById(R.id.txt_artist_name);
            lblVenue = (TextView) itemView.findViewById(R.id.txt_event_city);
            lblFollowings = (TextView) itemView.findViewById(R.id.txt_event_assistants);

            lblHour = (TextView) itemView.findViewById(R.id.txt_event_hour);
            lblDate = (TextView) itemView.findViewById(R.id.txt_event_date);

            lblLiveEvent = (TextView) itemView.findViewById(R.id.txt_live_event);
        }
    }
}
