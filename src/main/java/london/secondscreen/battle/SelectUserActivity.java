package london.secondscreen.battle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import london.secondscreen.BaseActivity;
import london.secondscreen.R;
import london.secondscreen.UsersFragment;
import london.secondscreen.entities.User;

/**
 * Picks a battle opponent through the users search and returns it to CreateBattleActivity as the
 * result extra "user".
 */
public class SelectUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new SelectUserFragment(), R.string.title_select_user);
    }

    /**
     * The users search, where a tap on a row returns that user instead of opening the profile.
     */
    public static class SelectUserFragment extends UsersFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The caller sends no extras; empty arguments put UsersFragment in search mode.
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            User user = (User) parent.getItemAtPosition(position);
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("user", user));
            getActivity().finish();
        }
    }
}
