/*
 * Shows a list of Notification objects as rows with the sender's photo, full name, message and a
 * relative time. Each row is created with the caller's click listener and tagged with its
 * notification on bind, so the listener can tell which notification was tapped.
 */
package london.secondscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import london.secondscreen.entities.Notification;
import london.secondscreen.utils.PictureTransformer;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final ArrayList<Notification> mItems;
    private final Context mContext;
    private final DisplayImageOptions mOptions;
    private final View.OnClickListener mClickListener;

    public NotificationAdapter(Context context, ArrayList<Notification> items, View.OnClickListener clickListener) {
        mItems = items;
        this.mContext = context;
        mClickListener = clickListener;
        // prepare image-loader options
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's, while still passing
        // parent for the layout parameters.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.notification_item_row, parent, false);
        v.setOnClickListener(mClickListener);

        // Return a new holder instance
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notification item = mItems.get(position);
        holder.itemView.setTag(item);
        // A missing or failed photo shows the user-photo placeholder; the photo URL is used as
        // given, with no size adjustment.
        ImageLoader.getInstance().displayImage(item.getUserPhoto(), holder.imguser, mOptions, null);
        // Visibility is reset on every bind so a recycled row always shows its photo and name.
        holder.imguser.setVisibility(View.VISIBLE);
        holder.txtusername.setVisibility(View.VISIBLE);
        holder.txtusername.setText(item.getFullName());

        holder.txtmembernorification.setText(item.getMessage());
        // A resolution of 1000 ms gives second-level text such as "30 seconds ago".
        holder.txttime.setText(DateUtils.getRelativeTimeSpanString(item.getDate(), System.currentTimeMillis(), 1000));
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imguser;
        TextView txtusername;
        TextView txtmembernorification;
        TextView txttime;

        public ViewHolder(View row) {
            super(row);
            imguser = (ImageView) row.findViewById(R.id.img_member_photo);
            txtusername = (TextView) row.findViewById(R.id.txt_member_username);
            txtmembernorification = (TextView) row.findViewById(R.id.txt_member_activity_notification);
            txttime = (TextView) row.findViewById(R.id.txt_time);
        }
    }
}
