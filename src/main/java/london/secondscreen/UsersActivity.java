/*
 * Hosts a UsersFragment under a toolbar, copying the title, the back-button flag and the
 * following, follower and post ids from the launching intent; ids absent from the intent reach the
 * fragment as 0.
 */
package london.secondscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * User list.
 */
public class UsersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();

        setTitle(getIntent().getStringExtra("title"));

        // A recreated activity gets its fragment back from the fragment manager, so one is only
        // added on first creation.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("followingId", getIntent().getLongExtra("followingId", 0));
            arguments.putLong("followerId", getIntent().getLongExtra("followerId", 0));
            arguments.putLong("postId", getIntent().getLongExtra("postId", 0));

            Fragment usersFragment = new UsersFragment();
            usersFragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, usersFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The back arrow is shown unless the intent passes showBackButton as false.
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
        }
    }
}
