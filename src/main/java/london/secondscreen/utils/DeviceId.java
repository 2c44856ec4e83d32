/*
 * Returns the ANDROID_ID secure setting, read through the context's content resolver.
 */
package london.secondscreen.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceId {

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
