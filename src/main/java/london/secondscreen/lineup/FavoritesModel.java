/*
 * Keeps the set of favourite artist ids in a private SharedPreferences file named favorites, where
 * a key's presence marks a favourite and its value is always true. Each method opens the file by
 * name, so all callers share one store, and writes use apply, so later reads in the process see
 * them at once.
 */
package london.secondscreen.lineup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class FavoritesModel {
    private static final String STORE_NAME = "favorites";

    public static Set<String> loadAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return prefs.getAll().keySet();
    }

    public static void addItem(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(id, true);
        editor.apply();
    }

    public static void removeItem(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(id);
        editor.apply();
    }

    public static boolean containsItem(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return prefs.contains(id);
    }

    /**
     * Returns the new state: true when the id was just added, false when it was removed.
     */
    public static boolean toggleItem(Context context, String id) {
        boolean res = false;
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains(id)) {
            editor.remove(id);
        } else {
            editor.putBoolean(id, true);
            res = true;
        }
        editor.apply();
        return res;
    }
}
