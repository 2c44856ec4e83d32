/*
 * Declares two Retrofit calls on one ad endpoint: a GET for a list of ad items filtered by
 * country, age, gender and size, and a form POST reporting an action on a campaign.
 */
package london.secondscreen.services;

import java.util.List;

import london.secondscreen.entities.AdAction;
import london.secondscreen.entities.AdItem;
import london.secondscreen.entities.UserGenre;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IAdvertisingApi {

    /**
     * An absolute URL, so both calls go to this host rather than to the client's base URL.
     */
    String URL = "https://adserver.example/api/ads";

    /**
     * Retrofit leaves a null argument out of the query string.
     */
    @GET(URL)
    Call<List<AdItem>> ads(
            @Query("country") String country,
            @Query("age") Integer age,
            @Query("gender") UserGenre gender,
            @Query("size") Integer size
    );

    @FormUrlEncoded
    @POST(URL)
    Call<AdAction> report(
            @Field("campaign") long campaign,
            @Field("actionType") String actionType
    );
}
