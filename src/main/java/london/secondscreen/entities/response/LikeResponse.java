/*
 * Response body with a like flag and a like count.
 */
package london.secondscreen.entities.response;

public class LikeResponse {

    public boolean hasLike;

    public long count;

}
