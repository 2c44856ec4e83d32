package london.secondscreen.lineup;

import android.os.Bundle;

import london.secondscreen.BaseActivity;
import london.secondscreen.R;

/**
 * The lineup on its own screen, opened from a reminder. LineupFragment puts its tabs in app_bar.
 */
public class LineupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new LineupFragment(), R.string.title_lineup);
    }
}
