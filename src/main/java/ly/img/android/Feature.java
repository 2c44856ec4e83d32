package ly.img.android;

/**
 * A feature that a licence may grant (LicenseChecker.isAuthorized). No code of this slice asks
 * for one by name, so none is listed.
 */
public enum Feature {
}
