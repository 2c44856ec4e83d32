package london.secondscreen.interceptors;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Set;

import london.secondscreen.R;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.LoginResponse;
import london.secondscreen.preferences.ManagePreferences;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An interceptor that implements the auth-login system.
 */
public class AuthInterceptor implements Interceptor {

    private final Context mContext;
    private final Set<String> mUrlFilter;

    public AuthInterceptor(Context context, Set<String> urlFilter) {
        mContext = context;
        mUrlFilter = urlFilter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests whose encoded path is in the filter get no token header and no re-login retry.
        // Only the path is matched, so query strings make no difference.
        if (mUrlFilter.contains(request.url().encodedPath())) {
            return chain.proceed(request);
        }
        String token = ManagePreferences.getAuthToken(mContext);
        // With no stored token the request goes out as is, and no login is tried even on a 401 or
        // 403.
        if (token == null) {
            return chain.proceed(request);
        }
        Request authRequest = request.newBuilder().addHeader("X-AUTH-TOKEN", token).build();
        Response response = chain.proceed(authRequest);

        // On 401 or 403 the code logs in again with the stored credentials and retries once. The
        // retry's response is returned as is, so a second failure does not loop.
        if ((response.code() == 401) || (response.code() == 403)) {
            String password = ManagePreferences.getPassword(mContext);
            if (password != null) {
                User user = ManagePreferences.getUserPreferences(mContext);
                if (user != null) {
                    // OkHttp makes no new request while a response is open: the first is read and closed.
                    response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().bytes())).build();
                    token = login(chain, request.headers(), user.getUserName(), password);
                    if (token != null) {
                        ManagePreferences.setAuthToken(mContext, token);
                        // This builds from the original request, not authRequest, so only one
                        // X-AUTH-TOKEN header is sent.
                        authRequest = request.newBuilder().addHeader("X-AUTH-TOKEN", token).build();
                        return chain.proceed(authRequest);
                    }
                }
            }
        }
        return response;
    }

    /**
     * The login call is made through the chain, so this interceptor does not see it again. It
     * copies the caller's original headers, which hold no token. It closes any non-2xx response
     * and returns null, and the caller then returns the first 401/403 response.
     */
    private String login(Chain chain, Headers headers, String username, String password) throws IOException {
        RequestBody body = new FormBody.Builder()
                .add("username", username)
                .add("password", password).build();

        Request request = new Request.Builder()
                .url(mContext.getString(R.string.server_url) + "api/users/login")
                .headers(headers)
                .post(body)
                .build();

        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            Gson gson = new GsonBuilder().create();
            LoginResponse loginResponse = gson.fromJson(response.body().string(), LoginResponse.class);
            return loginResponse.token;
        }
        response.close();
        return null;
    }
}
