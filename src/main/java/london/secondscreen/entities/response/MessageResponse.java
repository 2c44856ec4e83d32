/*
 * Response body carrying just one message string, as a public field.
 */
package london.secondscreen.entities.response;

public class MessageResponse {

    public String message;

}
