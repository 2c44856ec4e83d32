package london.secondscreen;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity, so each can set its Toolbar as the action bar
 * and host support fragments.
 */
public class BaseActivity extends AppCompatActivity {
}
