/*
 * Declares one form-encoded POST that returns a whole list of artists, not a page, given a
 * sortOrder string.
 */
package london.secondscreen.services;

import java.util.List;

import london.secondscreen.entities.Artist;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ILineupApi {

    String urlArtists = "/api/lineup/artists";

    @FormUrlEncoded
    @POST(urlArtists)
    Call<List<Artist>> artists(
            @Field("sortOrder") String sortOrder
    );
}
