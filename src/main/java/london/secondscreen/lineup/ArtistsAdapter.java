/*
 * Binds a flat list of Artist objects to rows showing photo, name, set time and a favourite
 * toggle. One click listener, supplied by the owner, serves both the row and its favourite button.
 * Each is tagged with its adapter position at bind time so the listener can look the artist up,
 * and the button's selected state is re-read from FavoritesModel on every bind.
 */
package london.secondscreen.lineup;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import london.secondscreen.R;
import london.secondscreen.entities.Artist;
import london.secondscreen.utils.ImageScreenAdjuster;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Formats in GMT (set in the constructor), so a start value of 72,000,000 ms shows as 20:00 on
     * every device, whatever its own time zone.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm", Locale.UK);
    private final DisplayImageOptions mOptions;
    private ArrayList<Artist> mArtists;
    private View.OnClickListener mClickListener;

    public ArtistsAdapter(Context context, ArrayList<Artist> artists, View.OnClickListener clickListener) {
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

        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public ArtistsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.artists_list_item, parent, false);
        view.setOnClickListener(mClickListener);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.favorButton.setOnClickListener(mClickListener);
        viewHolder.itemView.setOnClickListener(mClickListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ArtistsAdapter.ViewHolder holder, int position) {
        // 55 dp converted to pixels for this screen, e.g. 110 at a density of 2.0; it goes with
        // the photo file into adjustImageUrl to form the URL that is loaded.
        int dimen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, mContext.getResources().getDisplayMetrics());
        Artist artist = mArtists.get(position);

        ImageLoader.getInstance().displayImage(ImageScreenAdjuster.adjustImageUrl(artist.getPhotoFile(), dimen),
                holder.imageView, mOptions, null);

        holder.timeView.setText(mDateFormat.format(artist.getStartTime())
                + " - " + mDateFormat.format(artist.getFinishTime()));
        holder.nameView.setText(artist.getName());
        // Favourite state lives in FavoritesModel, keyed by the id as a decimal string, so it is
        // read here on each bind; a recycled row would otherwise keep the previous artist's state.
        holder.favorButton.setSelected(FavoritesModel.containsItem(mContext, Long.toString(artist.getId())));
        // Positions are stored as Integer tags and stay valid only until the list changes, so any
        // removal needs a rebind of the rows that shift.
        holder.favorButton.setTag(position);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mArtists.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView timeView;
        ImageButton favorButton;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            favorButton = (ImageButton) itemView.findViewById(R.id.favor_button);
        }
    }

}
