/*
 * Carries the status and error fields of a server error reply, with the reply's message as the
 * exception message.
 */
package london.secondscreen.services;

public class ServerException extends Exception {

    public final int status;
    public final String error;

    public ServerException(int status, String error, String message) {
        super(message);
        this.status = status;
        this.error = error;
    }

    /**
     * Returns the plain message that the constructor stored.
     */
    @Override
    public String getLocalizedMessage() {
        return super.getMessage();
    }
}
