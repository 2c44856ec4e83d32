/*
 * Response body carrying a single item id as a long.
 */
package london.secondscreen.entities.response;

public class CreateResponse {

    public long itemId;

}
