/*
 * Retrofit description of the battle endpoints. Each method returns a Call that callers enqueue.
 * create and reply send a caller-built multipart body, while like, view count, share and delete
 * post battle_id as a form field. battles pages through a list, and Retrofit leaves out any @Query
 * argument passed as null.
 */
package london.secondscreen.battle;

import london.secondscreen.entities.Post;
import london.secondscreen.entities.response.CountResponse;
import london.secondscreen.entities.response.LikeResponse;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.entities.response.ShareResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IBattleApi {

    /**
     * Path constants are reused by the annotations below, so changing one moves the endpoint for
     * every method that refers to it.
     */
    String urlBattles = "/api/battles";
    String urlLikeBattle = "/api/battles/like";
    String urlIncViewCount = "/api/battles/inc_view_count";
    String urlShare = "/api/battles/share";
    String urlReplyBattle = "/api/battles/reply";
    String urlDeletePost = "/api/battles/delete";

    @GET(urlBattles)
    Call<PageResponse<Post>> battles(@Query("user_id") Long userId,
                                     @Query("page") Integer page,
                                     @Query("size") Integer size);

    @GET("/api/battles/{battle_id}")
    Call<Post> getBattle(@Path("battle_id") Long battleId);

    /**
     * CreateBattleActivity builds this body with title, video_file, thumbnail and user_id parts.
     */
    @POST(urlBattles)
    Call<Post> create(@Body RequestBody requestBody);

    @FormUrlEncoded
    @POST(urlLikeBattle)
    Call<LikeResponse> like(@Field("battle_id") Long battleId);

    @FormUrlEncoded
    @POST(urlIncViewCount)
    Call<CountResponse> incViewCount(@Field("battle_id") Long battleId);

    @FormUrlEncoded
    @POST(urlShare)
    Call<ShareResponse> share(@Field("battle_id") Long battleId);

    @POST(urlReplyBattle)
    Call<Post> reply(@Body RequestBody requestBody);

    @FormUrlEncoded
    @POST(urlDeletePost)
    Call<MessageResponse> delete(@Field("battle_id") Long battleId);
}
