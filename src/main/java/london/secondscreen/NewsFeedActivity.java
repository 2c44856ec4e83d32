package london.secondscreen;

import android.os.Bundle;

/**
 * A feed on its own screen: the trending preview, a #tag search. The extras (title, isTrendingFlag, search) are NewsFeedFragment's arguments.
 */
public class NewsFeedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new NewsFeedFragment(), R.string.app_name);
    }
}
