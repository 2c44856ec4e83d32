// Stand-in for the photo-editor SDK's PermissionRequest, through which the SDK's screens ask for
// permissions. The stand-in camera asks for none, so no request waits for a result.
package ly.img.android.ui.utilities;

public class PermissionRequest {

    public interface Response {
        void permissionGranted();

        void permissionDenied();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
