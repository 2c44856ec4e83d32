/*
 * Receives push messages, turns each payload into text, shows it as a notification through
 * AlarmReceiver.notifyUser with the payload's shareable id, shareable type and user name, then
 * sends a local "refresh_news_feeds" broadcast so listening screens reload. A payload with no
 * usable text is dropped before either step. Every notification is posted with the same id, 100.
 */
package london.secondscreen.gcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import london.secondscreen.alarm.AlarmReceiver;
import london.secondscreen.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class GcmIntentService extends FirebaseMessagingService {

    static final int NOTIFICATION_ID = 100;

    public GcmIntentService() {
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        Map<String, String> data  = message.getData();
        if (data != null) {
            String msg = getMessage(data);
            if (msg == null) {
                return;
            }
            String shareableId = data.get("shareableId");
            String type = data.get("shareableType");
            String userName = data.get("userName");
            AlarmReceiver.notifyUser(GcmIntentService.this, NOTIFICATION_ID, msg, shareableId, type, userName);
            LocalBroadcastManager.getInstance(GcmIntentService.this).sendBroadcast(new Intent("refresh_news_feeds"));
        }
    }

    /**
     * Prefers a localized text: loc_message names a string resource and loc_params is a JSON array
     * of its format arguments. With loc_params ["a","b"] and a resource "%1$s replied to %2$s" the
     * result is "a replied to b". If the key is missing, the resource is unknown, the params are
     * absent or the JSON fails to parse, the plain "message" value is used, which may itself be
     * null.
     */
    private String getMessage(Map<String, String> data) {
        String message = null;
        String locMessage = data.get("loc_message");
        String locParams = data.get("loc_params");
        if (locMessage != null) {
            Integer resId = Utils.getResourceId(this, locMessage, "string");
            // An id of 0 means no resource has that name. Without loc_params, the plain message is
            // used.
            if (resId != null && resId.intValue() != 0 && locParams != null) {
                // Stays null when the JSON fails to parse, which sends the code to the plain
                // message.
                String[] params = null;
                try {
                    JSONArray jarr = new JSONArray(locParams);
                    params = new String[jarr.length()];
                    for (int i = 0; i < jarr.length(); i++) {
                        params[i] = jarr.getString(i);
                    }
                } catch (JSONException e) {
                    // NOP
                }
                if (params != null) {
                    message = String.format(getString(resId.intValue()), (Object[]) params);
                }
            }
        }
        if (message == null) {
            message = data.get("message");
        }
        return message;
    }

}
