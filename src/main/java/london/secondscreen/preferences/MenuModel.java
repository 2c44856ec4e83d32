/*
 * Loads and saves the app menu as one JSON array under the key "menus" in its own preferences
 * file. When nothing has been saved, load parses a built-in array of three entries, so a fresh
 * install still gets a menu.
 */
package london.secondscreen.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import london.secondscreen.entities.AppMenu;

public class MenuModel {

    private static final String STORE_NAME = "menus";

    private static final String DEFAULT_MENU_JSON = "[" +
            "{\"title\": \"Discover\",\"content\": \"discover://\", \"icon\": \"ic_trending\"}," +
            "{\"title\": \"Notifications\",\"content\": \"notifications://\",\"icon\": \"ic_notifications\"}," +
            "{\"title\": \"Settings\",\"content\": \"settings://\",\"icon\": \"ic_settings_menu\"}" +
            "]";

    public static List<AppMenu> load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Used only while no "menus" value exists; saving replaces it for good.
        String menuJSON = prefs.getString("menus", DEFAULT_MENU_JSON);
        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds AppMenu
        // objects rather than plain maps.
        Type type = new TypeToken<List<AppMenu>>(){}.getType();
        return gson.fromJson(menuJSON, type);
    }

    public static void save(Context context, List<AppMenu> menus) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new GsonBuilder().create();
        // A null list is written as the JSON text "null", after which load returns null instead of
        // the defaults.
        editor.putString("menus", gson.toJson(menus));
        editor.apply();
    }
}
