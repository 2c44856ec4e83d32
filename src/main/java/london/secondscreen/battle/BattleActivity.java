/*
 * Opens one battle by handing BattleFragment, the saved state and the battle title to
 * BaseActivity's hostFragment when the activity is created.
 */
package london.secondscreen.battle;

import android.os.Bundle;

import london.secondscreen.BaseActivity;
import london.secondscreen.R;

/**
 * One battle: the extra post is BattleFragment's argument.
 */
public class BattleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new BattleFragment(), R.string.title_battle);
    }
}
