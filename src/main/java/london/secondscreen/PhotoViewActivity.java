/*
 * Shows a ViewPager of SubsamplingScaleImageView pages built from the "photos" extra, starting at
 * the page given by "index". Each page passes its photo file URL, or its thumbnail URL when the
 * file URL is empty, to showImage. showImage maps the URL's last path segment to a file in
 * Utils.getExternalStorageDirectory and shows that file at once if it exists. Otherwise
 * ImageLoader downloads the picture into that file, and the display is posted back to the thread
 * that built the page.
 */
package london.secondscreen;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;

import london.secondscreen.entities.Gallery;
import london.secondscreen.utils.ImageLoader;
import london.secondscreen.utils.Utils;

/**
 * Full-screen zoomable photos, swiped through, from GalleryFragment and CategoryFragment: the
 * "photos" extra holds Gallery items and "index" the one shown first. Each picture is kept on
 * external storage under its file name, where MainActivity caches the category pictures.
 */
public class PhotoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // The adapter captures this list and reads it for the page count and for each page.
        final ArrayList<Gallery> photos = getIntent().getParcelableArrayListExtra("photos");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the view itself, added in instantiateItem and removed in
                // destroyItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SubsamplingScaleImageView view = new SubsamplingScaleImageView(PhotoViewActivity.this);
                Gallery photo = photos.get(position);
                // A video's item shows its thumbnail.
                showImage(view, TextUtils.isEmpty(photo.getPhotoFile()) ? photo.getThumbnail() : photo.getPhotoFile());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an out-of-range index to the first or last page.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    /**
     * A stored picture shows at once; any other is downloaded first.
     */
    private void showImage(final SubsamplingScaleImageView view, String url) {
        // A page with neither a photo file nor a thumbnail stays blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Example: a URL ending in /media/abc.jpg maps to abc.jpg in that directory, so two URLs
        // with the same last segment share one file.
        final File file = new File(Utils.getExternalStorageDirectory(), Uri.parse(url).getLastPathSegment());
        if (file.exists()) {
            view.setImage(ImageSource.uri(file.getAbsolutePath()));
            return;
        }
        // Bound to the thread running instantiateItem, the UI thread, so posting to it moves
        // setImage back there from whatever thread ImageLoader calls onLoad on.
        final Handler handler = new Handler();
        ImageLoader.loadImage(url, file, new ImageLoader.Callback() {
            @Override
            public void onLoad() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The file is checked again, because onLoad reports no result and the
                        // download may have written nothing.
                        if (file.exists()) {
                            view.setImage(ImageSource.uri(file.getAbsolutePath()));
                        }
                    }
                });
            }
        });
    }
}
