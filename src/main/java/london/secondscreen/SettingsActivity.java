package london.secondscreen;

import android.os.Bundle;

/**
 * Settings: terms and privacy pages, edit profile, change password, log out.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new SettingsFragment(), R.string.title_settings);
    }
}
