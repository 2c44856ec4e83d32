package london.secondscreen;

import android.os.Bundle;

/**
 * An event's songs to vote for: the extra eventId is VotesFragment's argument.
 */
public class SongsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new VotesFragment(), R.string.title_vote);
    }
}
