/*
 * Binds the activity's shared list to rows. A String entry becomes a plain title row, and an Item
 * entry becomes a performance row. A performance row shows the event title, the performance title
 * or its formatted start time, and the event's first image. It also shows a ticket count and price
 * summed from the basket products. The lists are held by reference, so the caller refills them and
 * calls notifyDataSetChanged. Only performance rows report clicks, giving their adapter position
 * to the listener.
 */
package london.secondscreen.red61;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import london.secondscreen.R;
import london.secondscreen.red61.client.ViaApiImage;
import london.secondscreen.red61.client.ViaApiProductDetails;

public class PerformancesAdapter extends RecyclerView.Adapter<PerformancesAdapter.ViewHolder> {

    /**
     * Only used to tell the two row layouts apart; the values carry no other meaning.
     */
    private static final int VIEW_TYPE_TITLE = 2;
    private static final int VIEW_TYPE_ITEM = 1;

    private final List<Object> mItems;
    private final List<ViaApiProductDetails> mProducts;
    private final Context mContext;
    private final OnItemClickListener mItemClickListener;

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" datetimes, read as GMT.
     */
    private final SimpleDateFormat mDateFormat;
    /**
     * Shows a placeholder while an image loads, for an empty URL and on failure, caches in memory
     * and on disk, and fades images in over 300 ms.
     */
    private final DisplayImageOptions mOptions;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final OnItemClickListener itemClickListener;
        TextView titleView;
        TextView descriptionView;
        ImageView imageView;
        TextView quantityView;
        TextView priceView;

        public ViewHolder(View v, OnItemClickListener clickListener) {
            super(v);
            itemClickListener = clickListener;
            // A title row's layout root is itself a TextView; it gets no click listener and its
            // other views stay null, so only performance rows are clickable.
            if (v instanceof TextView) {
                titleView = (TextView) v;
            } else {
                v.setOnClickListener(this);
                titleView = (TextView) v.findViewById(R.id.title);
                descriptionView = (TextView) v.findViewById(R.id.description);
                imageView = (ImageView) v.findViewById(R.id.image);
                quantityView = (TextView) v.findViewById(R.id.quantity);
                priceView = (TextView) v.findViewById(R.id.price);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the position at click time rather than at bind time, so it stays correct after
            // items move.
            itemClickListener.onItemClicked(getAdapterPosition());
        }
    }

    public PerformancesAdapter(Context context, List<Object> items, List<ViaApiProductDetails> products,
                               OnItemClickListener itemClickListener) {
        mContext = context;
        mItems = items;
        mProducts = products;
        mItemClickListener = itemClickListener;
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        // Because parsing uses GMT and the display formatter below uses the device's default zone,
        // times are shifted into local time.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_icon)
                .showImageForEmptyUri(R.drawable.empty_icon)
                .showImageOnFail(R.drawable.empty_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.red61_perform_item_row;
        if (viewType == VIEW_TYPE_TITLE) {
            layout = R.layout.red61_title_item_row;
        }
        View v = LayoutInflater.from(mContext).inflate(layout, parent, false);
        ViewHolder vh = new ViewHolder(v, mItemClickListener);

        // Tints the title's compound drawables once per holder, since holders are reused across
        // rows.
        int adjustColor = ContextCompat.getColor(mContext, R.color.list_text_color);
        adjustColor(vh.titleView.getCompoundDrawablesRelative(), adjustColor);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            final Item item = (Item) mItems.get(position);
            holder.titleView.setText(item.event.getTitle());
            // A performance title takes priority; the start time is only shown when the title is
            // null or empty.
            if (!TextUtils.isEmpty(item.performance.getTitle())) {
                holder.descriptionView.setText(item.performance.getTitle());
            } else {
                try {
                    Date d = mDateFormat.parse(item.performance.getDatetime());
                    // Medium date with short time in the device locale.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
                    holder.descriptionView.setText(dateFormat.format(d));
                } catch (Exception e) {
                    holder.descriptionView.setText(null);
                }
            }
            setImage(item.event.getImages(), holder.imageView);

            // The currency symbol is fixed and is not taken from the product data.
            String priceCurrency = "£";
            Integer quantity = 0;
            BigDecimal price = new BigDecimal(0);
            // Sums every basket product booked for this performance, e.g. products with quantities
            // 2 and 1 show "3 tic." and the price is the BigDecimal sum of their ticket totals.
            for (ViaApiProductDetails product : mProducts) {
                if (product.getPerformanceid().equals(item.performance.getId())) {
                    quantity += product.getQuantity();
                    price = price.add(new BigDecimal(product.getTicketstotal()));
                }
            }
            // Rows with no basket tickets clear both fields so a recycled row does not keep
            // another performance's totals.
            if (quantity > 0) {
                holder.quantityView.setText(String.format("%d tic.", quantity));
                holder.priceView.setText(String.format(Locale.ENGLISH, "%s%s", priceCurrency, price.toString()));
            } else {
                holder.quantityView.setText(null);
                holder.priceView.setText(null);
            }

        } else {
            holder.titleView.setText((String) mItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type follows each entry's runtime class: String gives a title row, and anything
        // else is treated as an Item.
        return mItems.get(position) instanceof String ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * Tints each drawable with SRC_ATOP; null slots, where a side has no compound drawable, are
     * skipped.
     */
    public void adjustColor(Drawable[] drawables, int color) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Shows the first image that has a non-empty URL. With none, a pending load is cancelled and
     * the view cleared, so a recycled row does not keep or get the previous event's picture.
     */
    private void setImage(List<ViaApiImage> images, ImageView imageView) {
        if (images != null) {
            for (ViaApiImage image : images) {
                if (!TextUtils.isEmpty(image.getUrl())) {
                    ImageLoader.getInstance().displayImage(image.getUrl(),
                                                           imageView,
                                                           mOptions,
                                                           null);
                    return;
                }
            }
        }
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageBitmap(null);
    }
}
