package london.secondscreen.battle;

import android.os.Bundle;

import london.secondscreen.BaseActivity;
import london.secondscreen.R;

/**
 * A user's battles: the extra userId is BattlesFragment's argument.
 */
public class BattlesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new BattlesFragment(), R.string.title_battles);
    }
}
