// Stand-in for the image cropper's CropImageActivity: pick a picture, move the frame of the asked aspect ratio, crop it with Bitmap APIs.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final String STATE_SOURCE = "source";

    private Uri mSource;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable(STATE_SOURCE) : null;
        if (source != null) {
            show(source);
        } else if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                fail(e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SOURCE, mSource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            show(data.getData());
        } else {
            finish();
        }
    }

    private void show(Uri source) {
        mSource = source;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            fail(e);
            return;
        }
        if (bitmap == null) {
            fail(new IOException("Not a picture: " + source));
            return;
        }
        mCropView = new CropView(this, bitmap, getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0), getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void crop() {
        Bitmap cropped = mCropView.crop();
        int width = getIntent().getIntExtra(CropImage.EXTRA_WIDTH, 0);
        int height = getIntent().getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (width > 0 && height > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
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

    /** Shows the picture fitted to the view, dims what lies outside the frame, and moves the frame with a finger. */
    private static class CropView extends View {
        private final Bitmap mBitmap;
        private final Rect mFrame;
        private final RectF mShown = new RectF();
        private final Paint mShade = new Paint();
        private final Paint mLine = new Paint();
        private final Rect mDownFrame = new Rect();
        private float mDownX;
        private float mDownY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            mBitmap = bitmap;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int frameWidth = width;
            int frameHeight = height;
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    frameWidth = (int) ((long) height * aspectX / aspectY);
                } else {
                    frameHeight = (int) ((long) width * aspectY / aspectX);
                }
            }
            int left = (width - frameWidth) / 2;
            int top = (height - frameHeight) / 2;
            mFrame = new Rect(left, top, left + frameWidth, top + frameHeight);
            mShade.setColor(0x99000000);
            mLine.setColor(Color.WHITE);
            mLine.setStyle(Paint.Style.STROKE);
            mLine.setStrokeWidth(4);
        }

        Bitmap crop() {
            return Bitmap.createBitmap(mBitmap, mFrame.left, mFrame.top, mFrame.width(), mFrame.height());
        }

        private float scale() {
            return Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = scale();
            mShown.set(0, 0, mBitmap.getWidth() * scale, mBitmap.getHeight() * scale);
            mShown.offset((getWidth() - mShown.width()) / 2, (getHeight() - mShown.height()) / 2);
            canvas.drawBitmap(mBitmap, null, mShown, null);
            float left = mShown.left + mFrame.left * scale;
            float top = mShown.top + mFrame.top * scale;
            float right = mShown.left + mFrame.right * scale;
            float bottom = mShown.top + mFrame.bottom * scale;
            canvas.drawRect(mShown.left, mShown.top, mShown.right, top, mShade);
            canvas.drawRect(mShown.left, bottom, mShown.right, mShown.bottom, mShade);
            canvas.drawRect(mShown.left, top, left, bottom, mShade);
            canvas.drawRect(right, top, mShown.right, bottom, mShade);
            canvas.drawRect(left, top, right, bottom, mLine);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float scale = scale();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();
                mDownFrame.set(mFrame);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && scale > 0) {
                int left = mDownFrame.left + Math.round((event.getX() - mDownX) / scale);
                int top = mDownFrame.top + Math.round((event.getY() - mDownY) / scale);
                left = Math.max(0, Math.min(left, mBitmap.getWidth() - mFrame.width()));
                top = Math.max(0, Math.min(top, mBitmap.getHeight() - mFrame.height()));
                mFrame.offsetTo(left, top);
                invalidate();
            }
            return true;
        }
    }
}
