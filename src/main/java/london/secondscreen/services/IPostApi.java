/*
 * Declares the Retrofit calls for posts. These cover feeds, live streams, discovery lists,
 * fetching one post, creating, sharing, deleting and reporting posts, counting views, and listing
 * who liked an item. Most calls post form fields. create instead takes a RequestBody that the
 * caller builds whole, content type included.
 */
package london.secondscreen.services;

import london.secondscreen.entities.Post;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.CountResponse;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.entities.response.ShareResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IPostApi {

    String urlNewsFeed = "/api/posts/posts";
    String urlDetail = "/api/posts/post";
    String urlCreate = "/api/posts/create";
    String urlIncViewCount = "/api/posts/inc_view_count";
    /**
     * This path lies under users, not posts, yet the likers call that uses it is declared here.
     */
    String urlListLikes = "/api/users/listlikes";
    String urlShare = "/api/posts/share";
    String urlDeletePost = "/api/posts/delete";
    String urlReport = "/api/posts/report";
    String urlStreams = "/api/posts/livestreams";

    /**
     * Any of userId, eventId or search passed as null is omitted from the form, so the same call
     * can be narrowed by any mix of them.
     */
    @FormUrlEncoded
    @POST(urlNewsFeed)
    Call<PageResponse<Post>> posts(
            @Field("user_id") Long userId,
            @Field("event_id") Long eventId,
            @Field("page") Integer page,
            @Field("size") Integer size,
            @Field("search") String search
    );

    @FormUrlEncoded
    @POST(urlStreams)
    Call<PageResponse<Post>> streams(
            @Field("page") Integer page,
            @Field("size") Integer size
    );

    @FormUrlEncoded
    @POST(urlDetail)
    Call<Post> getPost(
            @Field("post_id") Long postId
    );

    @POST(urlCreate)
    Call<Post> create(
            @Body RequestBody params
    );

    /**
     * Sends only the post id and answers with a count response.
     */
    @FormUrlEncoded
    @POST(urlIncViewCount)
    Call<CountResponse> incViewCount(
            @Field("post_id") Long postId
    );

    /**
     * Pages through the users who liked the item named by shareable_id.
     */
    @FormUrlEncoded
    @POST(urlListLikes)
    Call<PageResponse<User>> likers(
            @Field("page") Integer page,
            @Field("size") Integer size,
            @Field("shareable_id") Long shareableId
    );

    /**
     * Sharing sends only the post id and answers with a dedicated share response.
     */
    @FormUrlEncoded
    @POST(urlShare)
    Call<ShareResponse> share(
            @Field("post_id") Long postId
    );

    @FormUrlEncoded
    @POST(urlDeletePost)
    Call<MessageResponse> delete(
            @Field("post_id") Long postId
    );

    /**
     * issues travels as one string field.
     */
    @FormUrlEncoded
    @POST(urlReport)
    Call<MessageResponse> report(
            @Field("post_id") Long postId,
            @Field("issues") String issues
    );

    /**
     * Paged with no filter at all.
     */
    @FormUrlEncoded
    @POST("/api/posts/discover/everything")
    Call<PageResponse<Post>> discoverEverything(
            @Field("page") Integer page,
            @Field("size") Integer size
    );

    /**
     * The same paging as the everything list, plus an optional event_id that is omitted when null.
     */
    @FormUrlEncoded
    @POST("/api/posts/discover/trending")
    Call<PageResponse<Post>> discoverTrending(
            @Field("event_id") Long eventId,
            @Field("page") Integer page,
            @Field("size") Integer size
    );
}
