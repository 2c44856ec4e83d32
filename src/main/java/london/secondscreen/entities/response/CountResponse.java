/*
 * Response body carrying a single count as a long.
 */
package london.secondscreen.entities.response;

public class CountResponse {

    public long count;

}
