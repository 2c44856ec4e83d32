package ly.img.android.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;


import ly.img.android.AuthorizationException;
import ly.img.android.PESDK;
import ly.img.android.authorization.license.LicenseVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

    @Test
    public void licenceCheckFailsWithoutALicence() {
        PESDK.init(RuntimeEnvironment.getApplication(), "android_license.dms");

        AuthorizationException e = assertThrows(AuthorizationException.class, () -> LicenseChecker.getInstance().verifyLicense());
        assertEquals(e.getMessage(), ShadowToast.getTextOfLatestToast());
        assertFalse(new LicenseVerifier().verify(null).isValid());
    }
}
