/*
 * Opens the camera screen the way the app's photo post does and checks that, with no LICENSE
 * asset, creating it throws an AuthorizationException and shows the same message as a toast.
 */
package ly.img.android.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import ly.img.android.AuthorizationException;
import ly.img.android.authorization.license.LicenseVerifier;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.CameraPreviewActivity;
import ly.img.android.ui.activities.CameraPreviewBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

    @Test
    public void theCameraScreenFailsTheLicenceCheckWithoutALicence() {
        // Opened as the app's photo post opens it, after the app's PESDK.init.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class);
        // Puts a new SettingsList into the intent, which the camera screen needs before it starts.
        new CameraPreviewBuilder(intent).setSettingsList(new SettingsList());

        AuthorizationException e = assertThrows(AuthorizationException.class,
                () -> Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup());
        assertEquals("Could not find \"LICENSE\" file in assets folder. Please provide one.", e.getMessage());
        assertEquals(e.getMessage(), ShadowToast.getTextOfLatestToast());
        // With no licence to check, verify(null) gives a result that is not valid.
        assertFalse(new LicenseVerifier().verify(null).isValid());
    }
}
