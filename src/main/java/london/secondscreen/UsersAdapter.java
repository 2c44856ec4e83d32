/*
 * Binds each User to a row with an avatar, the @user name, the full name and a follow button,
 * reusing row views through a ViewHolder stored in the row's tag. The avatar and the button carry
 * their User as tag and share one click listener supplied by the list's owner, so that listener
 * can tell which user was tapped. The button is hidden on the signed-in user's own row and
 * otherwise shows unblock, following or follow.
 */
package london.secondscreen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import london.secondscreen.entities.User;
import london.secondscreen.utils.ImageScreenAdjuster;
import london.secondscreen.utils.PictureTransformer;

/**
 * User adapter.
 */
public class UsersAdapter extends ArrayAdapter<User> {

    private final DisplayImageOptions mOptions;

    /**
     * Id of the signed-in user; the row whose User has this id gets no follow button.
     */
    private final long mMyUserId;

    private View.OnClickListener mClickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    public UsersAdapter(Context context, List<User> objects, long myUserId) {
        super(context, R.layout.users_item_row, objects);
        mMyUserId = myUserId;

        // One placeholder image stands for loading, an empty URI and failure, and results are
        // cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_userphoto_menu)
                .showImageForEmptyUri(R.drawable.ic_userphoto_menu)
                .showImageOnFail(R.drawable.ic_userphoto_menu)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new PictureTransformer()).build();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        View itemView = convertView;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder saved in the tag; a recycled row already has one.
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            itemView = inflater.inflate(R.layout.users_item_row, parent, false);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        User user = getItem(position);

        String urlPhotoMember = user.getPhotoImage();
        // The target size is 50dp in pixels, for example 100 px at density 2.0, and it is passed
        // along with the photo URL to ImageScreenAdjuster.
        ImageLoader.getInstance().displayImage(
                ImageScreenAdjuster.adjustImageUrl(urlPhotoMember,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics())),
                viewHolder.imgMemberPhoto, mOptions, null);

        String userName = user.getUserName();

        // The tag must be reset on every bind, since a recycled row would otherwise point at the
        // user it showed before.
        viewHolder.imgMemberPhoto.setOnClickListener(mClickListener);
        viewHolder.imgMemberPhoto.setTag(user);
        viewHolder.txtMemberUserName.setText("@" + userName);
        viewHolder.txtMemberFullName.setText(user.getFullName());

        viewHolder.btnMemberFollowed.setOnClickListener(mClickListener);
        viewHolder.btnMemberFollowed.setTag(user);

        if (mMyUserId == user.getId()) {
            viewHolder.btnMemberFollowed.setVisibility(View.GONE);
        } else {
            // Blocked takes precedence over following: a blocked user shows unblock whatever the
            // following flag says.
            if (user.isBlocked()) {
                viewHolder.btnMemberFollowed.setVisibility(View.VISIBLE);
                viewHolder.btnMemberFollowed.setText(R.string.unblock);
                viewHolder.btnMemberFollowed.setBackgroundResource(R.color.button_color_blocked);
            } else {
                viewHolder.btnMemberFollowed.setVisibility(View.VISIBLE);

                viewHolder.btnMemberFollowed.setText(user.isFollowing() ? getContext().getString(R.string.following) : getContext().getString(R.string.follow));
                viewHolder.btnMemberFollowed.setBackgroundResource(user.isFollowing() ? R.color.button_color_following : R.color.button_color_not_following);
            }
        }

        viewHolder.btnMemberFollowed.setTag(user);

        return itemView;
    }

    private static class ViewHolder {
        ImageView imgMemberPhoto;
        TextView txtMemberUserName, txtMemberFullName;
        Button btnMemberFollowed;

        ViewHolder(View view) {
            imgMemberPhoto = (ImageView) view.findViewById(R.id.img_member_photo);
            txtMemberUserName = (TextView) view.findViewById(R.id.txt_member_username);
            txtMemberFullName = (TextView) view.findViewById(R.id.txt_member_fullname);
            btnMemberFollowed = (Button) view.findViewById(R.id.btn_member_followed);
        }
    }
}
