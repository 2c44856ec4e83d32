package london.secondscreen;

import android.os.Bundle;

/**
 * One album: the extra galleryId is GalleryFragment's argument.
 */
public class GalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new GalleryFragment(), R.string.title_gallery);
    }
}
