/*
 * ListView adapter for the leaderboard rows. Each row shows a user's name, rating and rank number,
 * and the rank comes from the row's position, so the list must already be in ranking order. Rows
 * are recycled through ViewHolder tags. Each photo carries its User as a tag, so one shared click
 * listener can tell which user was tapped.
 */
package london.secondscreen.battle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import london.secondscreen.R;
import london.secondscreen.entities.User;
import london.secondscreen.utils.PictureTransformer;

public class LeaderboardAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Held by reference. The owner adds items to this same list and calls notifyDataSetChanged.
     */
    private final List<User> mItems;
    private final DisplayImageOptions mOptions;
    /**
     * One listener shared by every row's photo. It reads the User from the clicked view's tag.
     */
    private View.OnClickListener mClickListener;

    public LeaderboardAdapter(Context context, List<User> items) {
        mContext = context;
        mItems = items;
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

    public void setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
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
        User item = (User) getItem(position);
        return item.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so its views are not looked up
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.battle_leaderboard_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User item = (User) getItem(position);

        holder.titleText.setText(item.getUserName());
        holder.ratingText.setText(String.format("%d points", item.getRating()));
        // The rank is the position plus one, so the first row shows "#1".
        holder.numberText.setText(String.format("#%d", (position + 1)));
        ImageLoader.getInstance().displayImage(item.getPhotoImage(), holder.userImageView, mOptions, null);
        // Set on every bind, because a recycled view still carries the tag of the row it last
        // showed.
        holder.userImageView.setOnClickListener(mClickListener);
        holder.userImageView.setTag(item);

        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        TextView ratingText;
        TextView numberText;
        ImageView userImageView;

        public ViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.txt_title);
            ratingText = (TextView) view.findViewById(R.id.txt_rating);
            numberText = (TextView) view.findViewById(R.id.txt_number);
            userImageView = (ImageView) view.findViewById(R.id.user_photo);
        }
    }
}
