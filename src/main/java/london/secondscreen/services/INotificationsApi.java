/*
 * Declares Retrofit calls for a paged list of notifications and for reading and changing per-type
 * notification settings.
 */
package london.secondscreen.services;

import java.util.List;

import london.secondscreen.entities.Notification;
import london.secondscreen.entities.NotificationType;
import london.secondscreen.entities.response.PageResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface INotificationsApi {

    String urlList = "/api/notifications/notifications";
    String urlLoadConfig = "/api/notifications/load_config";
    String urlSaveConfig = "/api/notifications/save_config";

    @FormUrlEncoded
    @POST(urlList)
    Call<PageResponse<Notification>> notifications(
            @Field("page") Integer page,
            @Field("size") Integer size
    );

    /**
     * This POST has no fields, so it needs no form encoding.
     */
    @POST(urlLoadConfig)
    Call<List<NotificationType>> loadConfig();

    /**
     * Sends one type with its new value. The reply has the same list type that loadConfig returns.
     */
    @FormUrlEncoded
    @POST(urlSaveConfig)
    Call<List<NotificationType>> saveConfig(
            @Field("type") NotificationType type,
            @Field("value") Boolean value
    );
}
