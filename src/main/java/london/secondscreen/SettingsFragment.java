/*
 * A settings screen that inflates fragment_settings and routes clicks on five buttons to this
 * fragment's onClick. Four list buttons also get their icons tinted, and a text view shows the
 * app's version name. Terms and privacy open WebActivity with a title and a URL. Change password
 * and edit profile open their own activities with a title only. Logout clears the local session,
 * enqueues a server logout, and restarts the app at StartActivity in a fresh task.
 */
package london.secondscreen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.signup.SignUpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {


    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // configButton both registers the click listener and tints the icons, while the logout
        // button below only gets the listener, so its icons keep their own colour.
        configButton(view, R.id.btn_terms_and_conditions);
        configButton(view, R.id.btn_privacy_policy);
        configButton(view, R.id.btn_change_password);
        configButton(view, R.id.btn_edit_profile);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);

        // The lookup asks for this app's own package, so NameNotFoundException is not expected; if
        // it is thrown, the version view keeps whatever text the layout gives it.
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            ((TextView)view.findViewById(R.id.version)).setText("Version: " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * The id must name a Button in parent's tree: an absent id makes findViewById return null and
     * the next line throws, and a non-Button view fails the cast.
     */
    public void configButton(View parent, int id) {
        Button button = ((Button) parent.findViewById(id));
        button.setOnClickListener(this);
        // getCompoundDrawablesRelative returns four slots (start, top, end, bottom), and unset
        // slots are null, which adjustColor skips.
        adjustColor(button.getCompoundDrawablesRelative());
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; an id not listed here matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_terms_and_conditions: {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("title", getString(R.string.title_terms_and_conditions));
                intent.putExtra("url", getString(R.string.terms_and_conditions_url));
                startActivity(intent);
            } break;

            case R.id.btn_privacy_policy: {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("title", getString(R.string.title_privacy_policy));
                intent.putExtra("url", getString(R.string.privacy_policy_url));
                startActivity(intent);
            } break;

            // Change password reuses SignUpActivity, and the only extra passed is the title
            // string.
            case R.id.btn_change_password: {
                Intent intent = new Intent(getContext(), SignUpActivity.class);
                intent.putExtra("title", getString(R.string.title_change_password));
                startActivity(intent);
            } break;

            case R.id.btn_edit_profile: {
                Intent intent = new Intent(getContext(), EditProfileActivity.class);
                intent.putExtra("title", getString(R.string.title_edit_profile));
                startActivity(intent);
            } break;

            // logout() runs before StartActivity is launched, so the token and password are
            // already cleared. CLEAR_TASK with NEW_TASK drops the current back stack, so Back
            // cannot return to this screen.
            case R.id.btn_logout: {
                logout();
                Intent intent = new Intent(getContext(), StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } break;
        }
    }

    /**
     * The server call is only enqueued and both callbacks are empty, so the local steps below run
     * at once without waiting for it. A failed or slow request therefore never keeps the user
     * signed in on the device.
     */
    private void logout() {
        IUsersApi userApi = UILApplication.getRestAdapter(getContext()).create(IUsersApi.class);
        userApi.logout().enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
            }
        });
        LoginManager.getInstance().logOut();
        ManagePreferences.clearPassword(getActivity());
        ManagePreferences.clearAuthToken(getContext());
    }

    /**
     * SRC_ATOP paints list_text_color over each drawable's opaque pixels and leaves transparent
     * pixels clear, so icon shapes stay intact; null slots are skipped.
     */
    public void adjustColor(Drawable[] list) {
        for (Drawable d: list) {
            if (d != null)
            {
                d.setColorFilter(ContextCompat.getColor(getContext(), R.color.list_text_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
