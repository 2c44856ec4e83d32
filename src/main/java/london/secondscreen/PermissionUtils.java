/*
 * Checks Android runtime permissions for three fixed groups: camera plus storage, read plus write
 * storage, and write storage alone. Each public helper picks a group and passes it to a private
 * mayRequest overload for a Fragment or an Activity. That overload checks every permission with
 * isGranted and asks for the whole group if any one is missing. onRequestPermissionsResult then
 * reads the answer. It receives the request code but does not check it, so callers match codes
 * themselves.
 */
package london.secondscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. Each mayRequest method returns true when every permission is already
 * granted; otherwise it asks for them with the request code and returns false, and the screen goes
 * on in onRequestPermissionsResult.
 */
public class PermissionUtils {

    private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean mayRequestCameraAndExternalStorage(int requestCode, Fragment fragment) {
        return mayRequest(requestCode, fragment, CAMERA_AND_STORAGE);
    }

    public static boolean mayRequestCameraAndExternalStorage(int requestCode, Activity activity) {
        return mayRequest(requestCode, activity, CAMERA_AND_STORAGE);
    }

    public static boolean mayRequestExternalStorage(int requestCode, Fragment fragment) {
        return mayRequest(requestCode, fragment, STORAGE);
    }

    public static boolean mayRequestWriteExternalStorage(int requestCode, Activity activity) {
        return mayRequest(requestCode, activity, WRITE_STORAGE);
    }

    /**
     * True when the request was answered and every permission in it was granted.
     */
    public static boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Android returns empty results when the request was interrupted, so that case counts as
        // not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean mayRequest(int requestCode, Fragment fragment, String[] permissions) {
        if (isGranted(fragment.getContext(), permissions)) {
            return true;
        }
        // Asking through the fragment delivers the answer to the fragment's own
        // onRequestPermissionsResult rather than the activity's.
        fragment.requestPermissions(permissions, requestCode);
        return false;
    }

    private static boolean mayRequest(int requestCode, Activity activity, String[] permissions) {
        if (isGranted(activity, permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /**
     * Stops at the first permission that is not granted. An empty array counts as granted.
     */
    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
