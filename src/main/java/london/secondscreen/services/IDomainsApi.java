/*
 * Declares two parameterless GET calls, one for app settings and one for the menu entries list.
 */
package london.secondscreen.services;

import java.util.List;

import london.secondscreen.entities.AppMenu;
import london.secondscreen.entities.AppSettings;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IDomainsApi {
    @GET("/api/domains/settings")
    Call<AppSettings> settings();

    @GET("/api/domains/menu")
    Call<List<AppMenu>> menus();
}
