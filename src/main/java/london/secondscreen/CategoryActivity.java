package london.secondscreen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Hosts a CategoryFragment configured from the launching intent's extras.
 */
public class CategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();
        // Set the title
        setTitle(getIntent().getStringExtra("title"));

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // parentId is put in only when the extra is present, so the fragment can tell an
            // absent parent from an id of 0.
            if (getIntent().hasExtra("parentId")) {
                bundle.putLong("parentId", getIntent().getLongExtra("parentId", 0));
            }
            // This is null when the intent has no subType extra.
            bundle.putString("subType", getIntent().getStringExtra("subType"));

            // Intent extras override the resource defaults for the column count and size ratio.
            int columns = this.getIntent().getIntExtra("columns", getResources().getInteger(R.integer.category_columns));
            // The ratio is stored as a string resource and parsed; text that is not a number
            // throws NumberFormatException.
            float sizeRatio = this.getIntent().getFloatExtra("sizeRatio", Float.parseFloat(getString(R.string.category_size_ratio)));

            bundle.putInt("columns", columns);
            bundle.putFloat("sizeRatio", sizeRatio);

            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            CategoryFragment fragment = new CategoryFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes this activity and returns to whatever launched it, rather than using
            // parent navigation.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
