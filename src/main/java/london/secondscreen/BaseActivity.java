package london.secondscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: an AppCompatActivity, so each can set its Toolbar as the action bar
 * and host support fragments.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set by a screen whose up arrow closes it. */
    protected boolean mFinishOnUp;

    /**
     * Shows fragment in content_frame under the Toolbar of activity_host, with the intent's extras
     * as its arguments and the "title" extra, or defaultTitle, as the title. The back arrow
     * closes the screen.
     */
    protected void hostFragment(Bundle savedInstanceState, Fragment fragment, int defaultTitle) {
        setContentView(R.layout.activity_host);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFinishOnUp = true;
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : getString(defaultTitle));
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mFinishOnUp && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
