/*
 * Dialog fragment that shows one picture, loaded by Universal Image Loader from the URL given
 * through setUrlPhoto. The URL is saved with the instance state and read back in onCreate, so a
 * recreated dialog loads the same picture. The window has no title and a transparent background,
 * and tapping the picture dismisses the dialog.
 */
package london.secondscreen.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import london.secondscreen.R;
import london.secondscreen.utils.PictureTransformer;

public class ShowPictureDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Loader options built in onCreate and used when the view is created.
     */
    private DisplayImageOptions mOptions;

    /**
     * URL of the picture to show; a null or empty value shows the placeholder icon.
     */
    private String mUrlPhoto;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog made again, after a rotation, shows the same picture.
        if (savedInstanceState != null) {
            mUrlPhoto = savedInstanceState.getString("urlPhoto");
        }

        // The user photo icon stands in while loading, for an empty URI and on failure; results
        // are cached in memory and on disk, EXIF orientation is applied, and PictureTransformer
        // draws the bitmap.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_userphoto_menu) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_userphoto_menu) // resource or drawable
                .showImageOnFail(R.drawable.ic_userphoto_menu) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new PictureTransformer())
                .build();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = result.getWindow();
        // The window may be null, so the background is only set when one exists.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_picture_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image view is the tap target for closing the dialog and also the target the loader
        // draws into.
        ImageView imageView = (ImageView) view.findViewById(R.id.img_dialog);
        imageView.setOnClickListener(this);

        // Display UIL
        ImageLoader.getInstance().displayImage(mUrlPhoto, imageView, mOptions, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Must be called before the view is created, since onViewCreated reads the URL once to start
     * the load.
     */
    public void setUrlPhoto(String urlPhoto) {
        mUrlPhoto = urlPhoto;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putString("urlPhoto", mUrlPhoto);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
