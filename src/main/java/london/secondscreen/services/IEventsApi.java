/*
 * Declares Retrofit calls for a paged list of events, for following and unfollowing an event, and
 * for a paged list of one event's songs. All four post form-encoded fields to paths held in
 * constants.
 */
package london.secondscreen.services;

import london.secondscreen.entities.Event;
import london.secondscreen.entities.Song;
import london.secondscreen.entities.response.MessageResponse;
import london.secondscreen.entities.response.PageResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IEventsApi {

    String urlEvents = "/api/events/events";
    String urlFollowEvent = "/api/events/followEvent";
    String urlUnFollowEvent = "/api/events/unFollowEvent";
    String urlSongs = "/api/events/songs";

    /**
     * A null userId, page or size is left out of the form entirely rather than sent empty.
     */
    @FormUrlEncoded
    @POST(urlEvents)
    Call<PageResponse<Event>> events(
            @Field("user_id") Long userId,
            @Field("page") Integer page,
            @Field("size") Integer size
    );

    /**
     * Follow and unfollow send the same single field and differ only in path. Both answer with a
     * message response.
     */
    @FormUrlEncoded
    @POST(urlFollowEvent)
    Call<MessageResponse> followEvent(
            @Field("event_id") Long eventId
    );

    @FormUrlEncoded
    @POST(urlUnFollowEvent)
    Call<MessageResponse> unFollowEvent(
            @Field("event_id") Long eventId
    );

    /**
     * Paged like events, but scoped to one event by event_id.
     */
    @FormUrlEncoded
    @POST(urlSongs)
    Call<PageResponse<Song>> songs(
            @Field("event_id") Long eventId,
            @Field("page") Integer page,
            @Field("size") Integer size
    );
}
