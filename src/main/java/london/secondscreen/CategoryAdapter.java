/*
 * Shows categories as RecyclerView tiles, each with a title and an image loaded through Universal
 * Image Loader. Every tile's image frame uses the size ratio given to the constructor. An image
 * comes from a local file in external storage when one exists, named after the last path segment
 * of the icon URI, and from the icon string otherwise. Taps on a thumbnail go to ClickListener
 * with the adapter position.
 */
package london.secondscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import java.io.File;
import java.util.List;

import london.secondscreen.controls.SquareRelativeLayout;
import london.secondscreen.entities.Category;
import london.secondscreen.utils.Utils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private final Context mContext;
    /**
     * The list is used as given, so changes made to it elsewhere need a notify call before the
     * view shows them.
     */
    private final List<Category> mItems;
    private final ClickListener mClickListener;
    private final float mCategorySizeRatio;

    private final DisplayImageOptions mOptions;

    public CategoryAdapter(Context context, List<Category> items, ClickListener clickListener, float categorySizeRatio) {
        mContext = context;
        mItems = items;
        mClickListener = clickListener;
        mCategorySizeRatio = categorySizeRatio;
        ColorDrawable colorDrawable = new ColorDrawable(Color.DKGRAY);
        // One dark gray drawable stands in while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk, turned by their EXIF orientation and faded in over 300
        // ms.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(colorDrawable).showImageForEmptyUri(colorDrawable).showImageOnFail(colorDrawable).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView title;
        public SquareRelativeLayout imageLayout;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.title);
            imageLayout = (SquareRelativeLayout) view.findViewById(R.id.image_layout);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while an update is pending, and such a
            // tap is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) mClickListener.onClick(view, position);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        // Only the thumbnail reacts to taps; the title does not.
        holder.thumbnail.setOnClickListener(holder);
        // The ratio is the same for every tile, so it is set once when the holder is created, not
        // on each bind.
        holder.imageLayout.setSizeRatio(mCategorySizeRatio);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Category category = mItems.get(position);
        // Holders are reused, so visibility is set on every bind. An empty or null name hides the
        // title with GONE, so it takes no space.
        holder.title.setVisibility(TextUtils.isEmpty(category.getName()) ? View.GONE : View.VISIBLE);
        holder.title.setText(category.getName());

        // For example, an icon ending in "/icons/a.png" looks for a file named "a.png" in the
        // external storage directory.
        if (!TextUtils.isEmpty(category.getIcon())) {
            Uri thumbnailUri = Uri.parse(category.getIcon());
            File file = new File(Utils.getExternalStorageDirectory(), thumbnailUri.getLastPathSegment());
            if (file.exists()) {
                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.thumbnail, mOptions, null);
                // Returns so the icon string does not load over the local file.
                return;
            }
        }
        // An empty icon shows the dark gray placeholder because of showImageForEmptyUri.
        ImageLoader.getInstance().displayImage(category.getIcon(), holder.thumbnail, mOptions, null);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public interface ClickListener {
        void onClick(View view, int position);
    }
}
