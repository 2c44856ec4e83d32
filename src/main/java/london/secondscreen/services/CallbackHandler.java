/*
 * Adapts Retrofit's callback into two hooks, onSuccess and onFailure, which subclasses override
 * and which do nothing by default. A successful response hands its body to onSuccess. An error
 * response has its body parsed as JSON into an error object. A status of 401 or 403 also returns
 * the user to the start screen and signs them out before the failure is reported.
 */
package london.secondscreen.services;

import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import london.secondscreen.StartActivity;
import london.secondscreen.entities.response.ErrorResponse;
import london.secondscreen.preferences.ManagePreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallbackHandler<T> implements Callback<T> {

    private final Context mContext;

    public CallbackHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            try {
                final Gson gson = new GsonBuilder().create();
                // The status checked below comes from the parsed JSON body, not from the HTTP
                // status line. A missing error body, or one that yields no object, throws here and
                // ends in the catch below.
                ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                // Without a context the session is not reset, but the failure is still reported.
                if (mContext != null && (errorResponse.status == 401 || errorResponse.status == 403)) {
                    // Relaunch the start screen in a fresh task.
                    Intent intent = new Intent(mContext, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    // Clear token info.
                    ManagePreferences.clearAuthToken(mContext);
                    LoginManager.getInstance().logOut();
                }
                // Runs for every parsed error, including 401 and 403 after the reset above.
                onFailure(new ServerException(errorResponse.status, errorResponse.error, errorResponse.message));
            } catch (Exception e) {
                // Anything thrown by the onFailure call above is also caught here, so onFailure
                // then runs a second time with the wrapped exception.
                onFailure(new Exception(e));
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Transport failures reach the same hook as server errors, with no session reset.
        onFailure(t);
    }

    public void onSuccess(T body) {
    }

    public void onFailure(Throwable t) {
    }
}
