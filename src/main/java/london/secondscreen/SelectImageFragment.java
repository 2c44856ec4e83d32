/*
 * Base fragment that lets the user pick and crop a square image, then hands it to subclasses.
 * selectImage first checks camera and storage permissions; if they are already granted the cropper
 * starts at once, otherwise onRequestPermissionsResult starts it after a short delay once they are
 * granted. The crop result is decoded into a Bitmap, passed to onImageSelected, and the cropped
 * file is then deleted.
 */
package london.secondscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class SelectImageFragment extends BaseFragment {
    /**
     * Request code used when asking for camera and storage permissions, and checked when the
     * result comes back.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 10;
    public void selectImage() {
        if (PermissionUtils.mayRequestCameraAndExternalStorage(REQUEST_CAMERA_PERMISSION, this)) {
            doSelectImage();
        }
    }

    private void doSelectImage() {
        // Crops to a 1:1 ratio and asks for a 600 by 600 result.
        CropImage.activity()
                .setAspectRatio(1, 1)
                .setRequestedSize(600, 600)
                .start(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The bitmap is decoded before the cropped file is deleted, so the subclass
                // receives the image in memory.
                onImageSelected(BitmapFactory.decodeFile(resultUri.getPath()));

                File croppedFile = new File(resultUri.getPath());
                if (croppedFile.exists()) {
                    croppedFile.delete();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();

                Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Hook for subclasses; it does nothing here.
     */
    public void onImageSelected(Bitmap bmp) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)) {
                    // After permission is granted the cropper is started 100 ms later rather than
                    // from inside this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doSelectImage();

                        }
                    }, 100);
                }
                else {
                    Toast.makeText(getContext(), R.string.permissions_denied, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
