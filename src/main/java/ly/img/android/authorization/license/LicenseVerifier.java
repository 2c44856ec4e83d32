package ly.img.android.authorization.license;

/**
 * Decides whether a licence may be trusted. Only a check against the vendor's verification key
 * could accept one, and this build holds no such key, so every licence is refused.
 */
public class LicenseVerifier {

    public static class Result {
        private final boolean valid;
        private final String message;

        Result(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }

        public boolean isValid() {
            return valid;
        }

        public String getMessage() {
            return message;
        }
    }

    public Result verify(License license) {
        return new Result(false, "The licence can't be verified: no verification key is available.");
    }
}
