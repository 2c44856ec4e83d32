/*
 * Response body carrying just a share count as a long.
 */
package london.secondscreen.entities.response;

public class ShareResponse {

    public long count;

}
