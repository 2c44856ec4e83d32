/*
 * Hosts a CreatePostFragment in the content frame under a toolbar titled from the title extra, and
 * closes when the fragment reports that a post was created. The photo, video, deleteFile and
 * optional eventId extras are copied into the fragment's arguments.
 */
package london.secondscreen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Activity for create post view
 */
public class CreatePostActivity extends BaseActivity implements CreatePostFragment.OnListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        setTitle(getIntent().getStringExtra("title"));
        // Only on first creation; after a restore the fragment manager already holds the fragment,
        // and adding another would duplicate it.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("photo", getIntent().getStringExtra("photo"));
            arguments.putString("video", getIntent().getStringExtra("video"));
            arguments.putBoolean("deleteFile", getIntent().getBooleanExtra("deleteFile", false));
            // eventId is copied only when present, so the argument is absent rather than 0 when no
            // event was given.
            if (getIntent().hasExtra("eventId")) {
                arguments.putLong("eventId", getIntent().getLongExtra("eventId", 0));
            }

            CreatePostFragment createPostFragment = new CreatePostFragment();
            createPostFragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, createPostFragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow is shown unless the caller passes showBackButton as false.
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
        }
    }

    @Override
    public void onCreatePost() {
        finish();
    }
}
