/*
 * Background service that sends the push token from the "token" extra to the server, subscribes to
 * the "global" topic and then sets a flag in the default shared preferences so later runs skip
 * both steps. Any failure is logged and clears the flag, so the next intent tries again.
 * IntentService runs each intent in turn on a worker thread, which lets the network call block.
 */
package london.secondscreen.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import london.secondscreen.UILApplication;
import london.secondscreen.entities.response.ErrorResponse;
import london.secondscreen.services.IUsersApi;
import london.secondscreen.utils.DeviceId;

import retrofit2.Response;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    /**
     * Preference key; the flag is only set to true after both the server call and the topic
     * subscription succeed.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer1";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = intent.getStringExtra("token");
        try {
            // The lock is a string constant shared by every instance, so the check of the flag and
            // the send run as one step per process.
            synchronized (TAG) {
                boolean sentToServer = sharedPreferences.getBoolean(SENT_TOKEN_TO_SERVER, false);
                if (!sentToServer) {
                    // sendRegistrationToServer either returns true or throws, so reaching the next
                    // line means the server accepted the token.
                    boolean success = sendRegistrationToServer(token);
                    if (success) {
                        subscribeTopics(token);
                        sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
    }

    private boolean sendRegistrationToServer(String token) throws Exception {
        String deviceId = DeviceId.getDeviceId(this);
        IUsersApi usersApi = UILApplication.getRestAdapter(this).create(IUsersApi.class);
        // Sends the token, this device's id, the platform "android" and a false flag, blocking
        // until the reply arrives.
        Response response = usersApi.savePushToken(token, deviceId, "android", false).execute();
        // A failed reply is read as an ErrorResponse and its message thrown; an error reading the
        // body is wrapped in an Exception instead.
        if (!response.isSuccessful()) {
            try {
                Gson gson = new GsonBuilder().create();
                ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                throw new Exception(errorResponse.message);
            } catch (IOException e) {
                throw new Exception(e);
            }
        }
        return true;
    }

    /**
     * Subscribes to each entry of TOPICS, which holds only "global".
     */
    private void subscribeTopics(String token) throws IOException {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        for (String topic : TOPICS) {
            pubSub.subscribeToTopic(topic);
        }
    }

}
