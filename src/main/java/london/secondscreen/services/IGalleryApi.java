/*
 * Declares two paged GET calls: one for the root galleries and one for the items inside a gallery
 * given its id.
 */
package london.secondscreen.services;

import london.secondscreen.entities.Gallery;
import london.secondscreen.entities.response.PageResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IGalleryApi {

    @GET("/api/galleries2")
    Call<PageResponse<Gallery>> root(
            @Query("page") Integer page,
            @Query("size") Integer size
    );

    /**
     * The id is a primitive long, so unlike page and size it is always sent.
     */
    @GET("/api/galleries2/items")
    Call<PageResponse<Gallery>> children(
            @Query("gallery_id") long id,
            @Query("page") Integer page,
            @Query("size") Integer size
    );
}
