/*
 * Declares one parameterless GET that fetches the site map as a URL response.
 */
package london.secondscreen.services;

import london.secondscreen.entities.response.UrlResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ISitemapApi {

    String urlSiteMap = "/api/siteMap/getSiteMap";

    @GET(urlSiteMap)
    Call<UrlResponse> getSiteMap();
}
