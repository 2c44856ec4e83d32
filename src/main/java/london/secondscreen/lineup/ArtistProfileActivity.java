/*
 * Shows one artist's profile. It reads the Artist parcel from the launching intent, fills in the
 * name and bio, sizes and loads the photo, and hides each social button whose URL is empty. The
 * social buttons that remain go to socialButtonPressed, which opens the matching URL with a view
 * intent. The action bar's up button is shown unless the intent says otherwise, and it just
 * finishes the activity. onCreate assumes the intent carries an "artist" extra; without one the
 * first getter call on mArtist fails.
 */
package london.secondscreen.lineup;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import london.secondscreen.BaseActivity;
import london.secondscreen.R;
import london.secondscreen.controls.SquareRelativeLayout;
import london.secondscreen.entities.Artist;
import london.secondscreen.utils.ImageScreenAdjuster;

public class ArtistProfileActivity extends BaseActivity {

    private SquareRelativeLayout mImageRelativeLayout;
    private ImageView mImageView;
    private TextView mNameView;
    private TextView mBioView;
    private Artist mArtist;

    /**
     * Passed with the photo file to ImageScreenAdjuster.getSizeRatio; the ratio that call returns
     * is set on the square image container before the photo load starts.
     */
    private static final float DEFAULT_IMAGE_SIZE_RATIO = 0.8f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();

        mArtist = getIntent().getParcelableExtra("artist");

        mImageRelativeLayout = (SquareRelativeLayout) findViewById(R.id.image_container);
        mImageView = (ImageView) findViewById(R.id.image);
        mNameView = (TextView) findViewById(R.id.name);
        mBioView = (TextView) findViewById(R.id.bio);

        mNameView.setText(mArtist.getName());
        mBioView.setText(mArtist.getBio());

        mImageRelativeLayout.setSizeRatio(ImageScreenAdjuster.getSizeRatio(mArtist.getPhotoFile(), DEFAULT_IMAGE_SIZE_RATIO));

        // Every state other than a loaded photo shows empty_icon, and decoded bitmaps are cached
        // in memory and on disk and fade in over 300 ms; ArtistsAdapter and ArtistsFavorAdapter
        // build the same options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_icon)
                .showImageForEmptyUri(R.drawable.empty_icon)
                .showImageOnFail(R.drawable.empty_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Views are not yet measured in onCreate, so the display width in pixels is what goes into
        // adjustImageUrl with the photo file.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ImageLoader.getInstance().displayImage(
                ImageScreenAdjuster.adjustImageUrl(mArtist.getPhotoFile(), size.x),
                mImageView, options, null);

        // TextUtils.isEmpty treats null and "" alike, so a missing link hides both its button and
        // the divider beside it; socialButtonPressed uses the same check.
        if (TextUtils.isEmpty(mArtist.getFacebookURL())) {
            findViewById(R.id.facebook).setVisibility(View.GONE);
            findViewById(R.id.facebook_divider).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mArtist.getTwitterURL())) {
            findViewById(R.id.twitter).setVisibility(View.GONE);
            findViewById(R.id.twitter_divider).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mArtist.getInstagramURL())) {
            findViewById(R.id.instagram).setVisibility(View.GONE);
            findViewById(R.id.instagram_divider).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mArtist.getYoutubeURL())) {
            findViewById(R.id.youtube).setVisibility(View.GONE);
            findViewById(R.id.youtube_divider).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mArtist.getSpotifyURL())) {
            findViewById(R.id.spotify).setVisibility(View.GONE);
            findViewById(R.id.spotify_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow carries android.R.id.home, and finishing returns to whichever
        // screen started this one rather than to a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Callers may pass showBackButton=false to hide the up arrow; without the extra it is
            // shown.
            boolean showBackButton = getIntent().getBooleanExtra("showBackButton", true);
            actionBar.setDisplayHomeAsUpEnabled(showBackButton);
        }
    }

    /**
     * Receives the tapped social view, and its id picks the artist URL. An unmatched id leaves url
     * null, so the empty check below does nothing. Otherwise the URL is parsed and sent out in an
     * ACTION_VIEW intent.
     */
    public void socialButtonPressed(View v) {
        String url = null;
        switch (v.getId()) {
            case R.id.facebook:
                url = mArtist.getFacebookURL();
                break;
            case R.id.twitter:
                url = mArtist.getTwitterURL();
                break;
            case R.id.instagram:
                url = mArtist.getInstagramURL();
                break;
            case R.id.youtube:
                url = mArtist.getYoutubeURL();
                break;
            case R.id.spotify:
                url = mArtist.getSpotifyURL();
                break;
        }
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }
}
