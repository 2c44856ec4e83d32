/*
 * Hosts a FlagPostFragment for the post whose id comes in the "postId" extra (0 when absent), and
 * closes once the fragment reports through onReported.
 */
package london.secondscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class FlagPostActivity extends BaseActivity implements FlagPostFragment.OnListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag_post);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();

        // The fragment is added only on first creation; after a recreation, the fragment manager
        // restores the existing one with its arguments.
        if (savedInstanceState == null) {

            Bundle bundle = new Bundle();
            bundle.putLong("postId", getIntent().getLongExtra("postId", 0));

            Fragment fragment = new FlagPostFragment();
            fragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow is shown unless "showBackButton" is false; tapping it finishes the
        // activity.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
    }

    @Override
    public void onReported() {
        finish();
    }
}
