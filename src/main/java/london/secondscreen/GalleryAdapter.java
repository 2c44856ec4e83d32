/*
 * Shows a list of Gallery items as image tiles in a RecyclerView. The caller picks the row layout,
 * and the optional title and count views are filled only when that layout has them. Images load
 * through Universal Image Loader with a dark-gray placeholder. Each holder listens for taps on its
 * thumbnail and passes the current adapter position to the ClickListener. The caller's list is
 * used directly, so changes to it show only after the caller calls a notify method.
 */
package london.secondscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import london.secondscreen.entities.Gallery;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
    private final Context mContext;
    /**
     * Held by reference, so the owner's later edits to this list are what gets displayed.
     */
    private final List<Gallery> mItems;
    private final DisplayImageOptions mOptions;
    /**
     * Layout for every row; it must contain thumbnail and play_icon, while title and count may be
     * absent.
     */
    private final int mResourceId;
    private ClickListener mClickListener;

    public GalleryAdapter(Context context, List<Gallery> items, int resourceId){
        mContext = context;
        mItems = items;
        mResourceId = resourceId;

        ColorDrawable color = new ColorDrawable(Color.DKGRAY);
        // One gray drawable covers loading, an empty URI and a failed load. Bitmaps are cached in
        // memory and on disk, rotated per their EXIF data, and faded in over 300 ms.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(color)
                .showImageForEmptyUri(color)
                .showImageOnFail(color)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mResourceId, parent, false);
        MyViewHolder holder =  new MyViewHolder(view);
        // Only the thumbnail reacts to taps, and the holder itself is the listener, so it can look
        // up its own position.
        holder.thumbnail.setOnClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Gallery item = mItems.get(position);
        // The play icon marks items that carry a video file; it is reset in both branches because
        // holders are recycled.
        if(!TextUtils.isEmpty(item.getVideoFile())) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        // Thumbnail is preferred, then the photo file. With neither, the gray drawable is set
        // directly, so a recycled holder does not keep the previous item's image.
        if(!TextUtils.isEmpty(item.getThumbnail())) {
            ImageLoader.getInstance().displayImage(item.getThumbnail(), holder.thumbnail, mOptions, null);
        } else if(!TextUtils.isEmpty(item.getPhotoFile())) {
            ImageLoader.getInstance().displayImage(item.getPhotoFile(), holder.thumbnail, mOptions, null);
        } else {
            holder.thumbnail.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        }

        // Null when the row layout has no R.id.title view; the same holds for count below.
        if(holder.title != null) {
            holder.title.setText(item.getName());
        }

        if(holder.count != null) {
            // Formats in the default locale, e.g. 12 photos shows "12", using that locale's
            // digits.
            holder.count.setText(String.format(Locale.getDefault(), "%d", item.getNumberOfPhotos()));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView thumbnail;
        public ImageView playIcon;
        public TextView title;
        public TextView count;
        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            playIcon = (ImageView) view.findViewById(R.id.play_icon);
            title = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.count);
        }

        @Override
        public void onClick(View v) {
            // The adapter position, not the bound one, so the index reflects data changes made
            // since binding. A tap while an update is pending (NO_POSITION) is ignored.
            int position = getAdapterPosition();
            if(position != RecyclerView.NO_POSITION && mClickListener != null) {
                mClickListener.onClick(v, position);
            }
        }
    }

    /**
     * Receives the tapped thumbnail view and the item's adapter position.
     */
    public static interface ClickListener{
        void onClick(View view, int position);
    }
}
