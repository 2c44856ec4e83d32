/*
 * Declares one form-encoded POST that returns a page of polls for a given page number and size.
 */
package london.secondscreen.services;

import london.secondscreen.entities.Poll;
import london.secondscreen.entities.response.PageResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IPollsApi {

    String urlPolls = "/api/polls";

    /**
     * A null page or size is left out of the form.
     */
    @FormUrlEncoded
    @POST(urlPolls)
    Call<PageResponse<Poll>> polls(
            @Field("page") Integer page,
            @Field("size") Integer size
    );
}
