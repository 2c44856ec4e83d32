package ly.img.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app the SDK runs in, through the context that PESDK.init kept.
 */
public class AppEnvironment {

    public static String getPreferencesPrefix() {
        return PESDK.getAppContext().getPackageName();
    }

    /**
     * The app's version name, or "" when the package manager doesn't know the app.
     */
    public static String getVersion() {
        Context context = PESDK.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return PESDK.getAppContext().getSharedPreferences(name, mode);
    }
}
