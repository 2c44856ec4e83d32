/*
 * The entry screen for signed-out users, hosting StartFragment in content_frame. Its three buttons
 * open login and sign-up, both in SignUpActivity with different titles, or a trending news feed
 * preview in NewsFeedActivity.
 */
package london.secondscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import london.secondscreen.signup.SignUpActivity;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        // The fragment is placed only on first creation, because after recreation the fragment
        // manager restores the one already there.
        if (savedInstanceState == null) {
            Fragment fragment = new StartFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    public static class StartFragment extends Fragment implements View.OnClickListener {

        private Button mBtnLogIn;
        private Button mBtnSignUp;
        private Button mBtnPreview;

        public StartFragment() {
            // Required empty public constructor
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_start, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mBtnLogIn = (Button) view.findViewById(R.id.btn_log_in);
            // Tags 1, 2 and 3 identify the buttons, and onClick dispatches on these tags rather
            // than on view ids.
            mBtnLogIn.setTag(1);
            mBtnLogIn.setOnClickListener(this);

            mBtnSignUp = (Button) view.findViewById(R.id.btn_sign_up);
            mBtnSignUp.setTag(2);
            mBtnSignUp.setOnClickListener(this);

            mBtnPreview = (Button) view.findViewById(R.id.btn_preview);
            mBtnPreview.setTag(3);
            mBtnPreview.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cast unboxes an Integer tag, so a view without a tag would throw here; only the
            // three buttons tagged above register this listener.
            int tag = (int) v.getTag();
            if (tag == 1) {
                Intent intent = new Intent(getContext(), SignUpActivity.class);
                intent.putExtra("title", getString(R.string.title_login));
                startActivity(intent);
            }
            else
            if (tag == 2) {
                Intent intent = new Intent(getContext(), SignUpActivity.class);
                intent.putExtra("title", getString(R.string.title_sign_up));
                startActivity(intent);
            }
            else
            if (tag == 3) {
                // The preview opens the news feed with isTrendingFlag set to true and the
                // write-trending title, and no sign-in step happens before it here.
                Intent intent = new Intent(getContext(), NewsFeedActivity.class);
                intent.putExtra("title", getString(R.string.title_write_trending));
                intent.putExtra("isTrendingFlag", true);
                startActivity(intent);
            }
        }
    }

}
