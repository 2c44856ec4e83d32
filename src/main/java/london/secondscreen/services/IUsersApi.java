/*
 * Declares the Retrofit calls for user accounts. These cover password and Facebook sign-in and
 * sign-up, logout, push-token registration, email and username availability checks, profiles and
 * property maps, follow and block actions, reports, password changes, and paged follower,
 * following, leaderboard and search lists. Most calls post form fields to paths held in the
 * constants. The four calls that take a RequestBody skip form encoding and send the caller's body.
 * All four sign-in and sign-up calls answer with the same LoginResponse type.
 */
package london.secondscreen.services;

import java.util.Map;

import london.secondscreen.entities.User;
import london.secondscreen.entities.UserGenre;
import london.secondscreen.entities.response.CreateResponse;
import london.secondscreen.entities.response.ExistResponse;
import london.secondscreen.entities.response.LoginResponse;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.entities.response.PageResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IUsersApi {

    /**
     * Every path is used by exactly one call below, and a leading slash resolves it from the host
     * root of the base URL.
     */
    String urlLogin = "/api/users/login";
    String urlLogout = "/api/users/logout";
    String urlExistEmail = "/api/users/existEmail";
    String urlExistUsername = "/api/users/existUsername";
    String urlSingUpRegister = "/api/users/singUpRegister";
    String urlLoadProperties = "/api/users/properties";
    String urlLoadMyProperties = "/api/users/properties/me";
    String urlSaveProfile = "/api/users/saveProfile";
    String urlFollowers = "/api/users/followers";
    String urlFollowing = "/api/users/following";
    String urlFollowUser = "/api/users/followUser";
    String urlUnFollowUser = "/api/users/unFollowUser";
    String urlBlock = "/api/users/block";
    String urlUnblock = "/api/users/unblock";
    String urlForgotPassword = "/api/users/forgotPassword";
    String urlUploadCoverPhoto = "/api/users/uploadCoverPhoto";
    String urlReport = "/api/users/report";
    String urlLoginFacebook = "/api/users/loginFacebook";
    String urlSingUpFacebook = "/api/users/singUpFacebook";
    String urlProfileByUsername = "/api/users/profileByUsername";
    String urlSavePushToken = "/api/users/save_push_token";
    String urlChangePassword = "/api/users/changePassword";
    String urlLeaderboard = "/api/users/leaderboard";
    String urlSaveMyProperties = "/api/users/saveProperties";
    String urlSearch = "/api/users/search";

    /**
     * Username and password go as form fields in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST(urlLogin)
    Call<LoginResponse> login(
            @Field("username") String username,
            @Field("password") String password
    );

    /**
     * Looks a user up by username, whereas the follow, block and report calls key users by
     * user_id.
     */
    @FormUrlEncoded
    @POST(urlProfileByUsername)
    Call<User> profile(
            @Field("username") String username
    );

    /**
     * Sends no fields, so it needs no form encoding.
     */
    @POST(urlLogout)
    Call<MessageResponse> logout();

    /**
     * sandbox is a boxed Boolean: null leaves it out of the form, while true or false is sent as
     * text.
     */
    @FormUrlEncoded
    @POST(urlSavePushToken)
    Call<CreateResponse> savePushToken(
            @Field("token") String token,
            @Field("deviceId") String deviceId,
            @Field("os") String os,
            @Field("sandbox") Boolean sandbox
    );

    /**
     * Both availability checks are GETs, so the email or username travels in the query string.
     * Each answers with an exist response.
     */
    @GET(urlExistEmail)
    Call<ExistResponse> existEmail(
            @Query("email") String email
    );

    @GET(urlExistUsername)
    Call<ExistResponse> existUsername(
            @Query("username") String username
    );

    /**
     * The caller builds the whole sign-up body. The reply is a LoginResponse, the same type that
     * login returns.
     */
    @POST(urlSingUpRegister)
    Call<LoginResponse> singUp(
            @Body RequestBody params
    );

    /**
     * Returns the named user's properties as a string-to-string map. loadMyProperties returns the
     * same shape without sending any fields.
     */
    @FormUrlEncoded
    @POST(urlLoadProperties)
    Call<Map<String, String>> loadProperties(
            @Field("username") String username
    );

    @POST(urlLoadMyProperties)
    Call<Map<String, String>> loadMyProperties();

    /**
     * Takes a caller-built body and answers with a User.
     */
    @POST(urlSaveProfile)
    Call<User> saveProfile(
            @Body RequestBody body
    );

    /**
     * Followers and following send the same three fields and return the same page type, differing
     * only in path.
     */
    @FormUrlEncoded
    @POST(urlFollowers)
    Call<PageResponse<User>> getFollowers(
            @Field("user_id") Long userId,
            @Field("page") Integer page,
            @Field("size") Integer size
    );

    @FormUrlEncoded
    @POST(urlFollowing)
    Call<PageResponse<User>> getFollowing(
            @Field("user_id") Long userId,
            @Field("page") Integer page,
            @Field("size") Integer size
    );

    /**
     * Follow, unfollow, block and unblock each send only user_id and answer with a message
     * response.
     */
    @FormUrlEncoded
    @POST(urlFollowUser)
    Call<MessageResponse> followUser(
            @Field("user_id") Long userId
    );

    @FormUrlEncoded
    @POST(urlUnFollowUser)
    Call<MessageResponse> unFollowUser(
            @Field("user_id") Long userId
    );

    @FormUrlEncoded
    @POST(urlBlock)
    Call<MessageResponse> blockUser(
            @Field("user_id") Long userId
    );

    @FormUrlEncoded
    @POST(urlUnblock)
    Call<MessageResponse> unblockUser(
            @Field("user_id") Long userId
    );

    /**
     * Sends only the email address and answers with a message response.
     */
    @FormUrlEncoded
    @POST(urlForgotPassword)
    Call<MessageResponse> forgotPassword(
            @Field("email") String email
    );

    /**
     * reason is free text in a single field.
     */
    @FormUrlEncoded
    @POST(urlReport)
    Call<MessageResponse> reportUser(
            @Field("user_id") Long userId,
            @Field("reason") String reason
    );

    /**
     * Pairs a username with a Facebook token in place of a password.
     */
    @FormUrlEncoded
    @POST(urlLoginFacebook)
    Call<LoginResponse> loginFacebook(
            @Field("username") String username,
            @Field("fb_token") String fbToken
    );

    /**
     * The two receive flags are primitive booleans, so they are always sent. Any String left null
     * here is omitted from the form. The birth date goes as three separate strings for day, month
     * and year.
     */
    @FormUrlEncoded
    @POST(urlSingUpFacebook)
    Call<LoginResponse> signUpFacebook(
            @Field("email") String email,
            @Field("firstName") String firstName,
            @Field("lastName") String lastName,
            @Field("username") String username,
            @Field("gender") UserGenre gender,
            @Field("dayOfBirth") String dayOfBirth,
            @Field("monthOfBirth") String monthOfBirth,
            @Field("yearOfBirth") String yearOfBirth,
            @Field("country") String country,
            @Field("city") String city,
            @Field("photo") String photo,
            @Field("fb_token") String fbToken,
            @Field("receiveClientEmails") boolean receiveClientEmails,
            @Field("receiveSecondScreenEmails") boolean receiveSecondScreenEmails
    );

    /**
     * Both passwords go as form fields. The reply is a message response, not a new login.
     */
    @FormUrlEncoded
    @POST(urlChangePassword)
    Call<MessageResponse> changePassword(
            @Field("old_password") String old_password,
            @Field("new_password") String new_password
    );

    /**
     * Like saveProfile, takes a caller-built body and answers with a User.
     */
    @POST(urlUploadCoverPhoto)
    Call<User> uploadCoverPhoto(
            @Body RequestBody body
    );

    /**
     * Paged like the follower lists, but with no user filter.
     */
    @FormUrlEncoded
    @POST(urlLeaderboard)
    Call<PageResponse<User>> leaderboardUsers(
            @Field("page") Integer page,
            @Field("size") Integer size
    );

    /**
     * Sends a caller-built body and answers with a string map, the same shape that
     * loadMyProperties returns.
     */
    @POST(urlSaveMyProperties)
    Call<Map<String, String>> saveMyProperties(
            @Body RequestBody body
    );

    /**
     * properties is a boxed flag, so null leaves it out of the form along with any null search
     * text.
     */
    @FormUrlEncoded
    @POST(urlSearch)
    Call<PageResponse<User>> searchUsers(
            @Field("page") Integer page,
            @Field("size") Integer size,
            @Field("search") String search,
            @Field("properties") Boolean properties
    );
}
