/*
 * Declares one form-encoded POST that returns a page of categories of a given type, optionally
 * under a parent id.
 */
package london.secondscreen.services;

import london.secondscreen.entities.Category;
import london.secondscreen.entities.response.PageResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ICategoryApi {
    /**
     * Retrofit omits any field passed as null, such as a missing parentId.
     */
    @FormUrlEncoded
    @POST("/api/categories")
    Call<PageResponse<Category>> categories(
            @Field("type") String type,
            @Field("parentId") Long parentId,
            @Field("page") Integer page,
            @Field("size") Integer size
    );
}
