/*
 * Hosts SitemapFragment in content_frame; onConfigurationChanged only calls super.
 */
package london.secondscreen;

import android.content.res.Configuration;
import android.os.Bundle;

public class SitemapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sitemap);
        // On recreation the fragment manager restores the existing fragment, so adding only when
        // there is no saved state avoids stacking a second copy.
        if (savedInstanceState == null) {
            SitemapFragment sitemapFragment = new SitemapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, sitemapFragment).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
