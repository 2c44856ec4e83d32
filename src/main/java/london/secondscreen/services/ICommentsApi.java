/*
 * Declares Retrofit calls to list comments on a shareable item page by page, add a comment to a
 * post, and delete a comment. Each call posts form fields to a path held in a constant.
 */
package london.secondscreen.services;

import london.secondscreen.entities.Comment;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.entities.response.PageResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ICommentsApi {

    /**
     * A leading slash makes each path resolve from the host root of the client's base URL.
     */
    String urlComments = "/api/comments/comments2";
    String urlCreate = "/api/comments/createPostComment";
    String urlDelete = "/api/comments/delete";

    /**
     * The item here is keyed by shareable_id, while creation keys it by post_id.
     */
    @FormUrlEncoded
    @POST(urlComments)
    Call<PageResponse<Comment>> comments(
            @Field("page") Integer page,
            @Field("size") Integer size,
            @Field("shareable_id") Long shareableId
    );

    @FormUrlEncoded
    @POST(urlCreate)
    Call<Comment> createPostComment(
            @Field("post_id") Long postId,
            @Field("comment") String comment
    );

    /**
     * Sends only the comment id and answers with a plain message response.
     */
    @FormUrlEncoded
    @POST(urlDelete)
    Call<MessageResponse> delete(
            @Field("comment_id") Long commentId
    );
}
