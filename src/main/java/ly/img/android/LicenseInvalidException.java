package ly.img.android;

/**
 * The licence file can't be read as a licence.
 */
public class LicenseInvalidException extends Exception {
    public LicenseInvalidException(String message) {
        super(message);
    }
}
