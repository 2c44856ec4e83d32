/*
 * Error body with message, error text and numeric status, parsed from failed responses.
 */
package london.secondscreen.entities.response;

public class ErrorResponse {

    public String message;

    public String error;

    public int status;

}
