// Stand-in for the image cropper's CropImageActivity: pick a picture, crop its centre to the asked aspect ratio with Bitmap APIs, scale it as asked.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                fail(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            finish();
        }
    }

    private void crop(Uri source) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // BitmapFactory ignores EXIF orientation, so unlike the library a rotated photo is
            // cropped as stored.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            fail(e);
            return;
        }
        if (bitmap == null) {
            fail(new IOException("Not a picture: " + source));
            return;
        }
        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Unlike the library, the user cannot move the window: the largest centred window of the
        // ratio is taken, so 4000×3000 at 1:1 gives width 3000 starting at x 500.
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        int requestedWidth = getIntent().getIntExtra(CropImage.EXTRA_WIDTH, 0);
        int requestedHeight = getIntent().getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (requestedWidth > 0 && requestedHeight > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, requestedWidth, requestedHeight, true);
        }
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, Uri.fromFile(file)));
            finish();
        } catch (IOException e) {
            fail(e);
        }
    }

    private void fail(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
