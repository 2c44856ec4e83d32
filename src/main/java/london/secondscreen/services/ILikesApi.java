/*
 * Declares one form-encoded POST that sends a shareable item's id to the like path and returns a
 * like response.
 */
package london.secondscreen.services;

import london.secondscreen.entities.response.LikeResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ILikesApi {

    String urlLike = "/api/likes/like";

    /**
     * Keyed by shareable_id, the same key the comment list and likers list use.
     */
    @FormUrlEncoded
    @POST(urlLike)
    Call<LikeResponse> like(
            @Field("shareable_id") Long shareableId
    );
}
