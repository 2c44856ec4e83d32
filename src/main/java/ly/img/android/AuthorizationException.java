package ly.img.android;

/**
 * The SDK may not be used: its licence is missing, invalid or refused.
 */
public class AuthorizationException extends RuntimeException {
    public AuthorizationException(String message) {
        super(message);
    }
}
