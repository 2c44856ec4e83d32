package ly.img.android;

import android.app.Application;
import android.content.Context;

import ly.img.android.authorization.LicenseChecker;

/**
 * The SDK's start: the app calls init once, in Application.onCreate. The licence is checked when
 * an SDK screen opens.
 */
public class PESDK {

    private static Context appContext;

    /**
     * Keeps the app's context and names the licence file, an asset of the app.
     */
    public static void init(Application application, String licenseFileName) {
        appContext = application;
        LicenseChecker.licenseFileName = licenseFileName;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
