/*
 * Screen that hands EditProfileFragment, the saved state and the edit-profile title to
 * BaseActivity's hostFragment when it is created.
 */
package london.secondscreen;

import android.os.Bundle;

/**
 * Edit the signed-in user's profile.
 */
public class EditProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new EditProfileFragment(), R.string.title_edit_profile);
    }
}
