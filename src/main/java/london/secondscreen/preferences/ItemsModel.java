/*
 * Stores a list of any Gson-serializable type in a named preferences file, one JSON entry per
 * element keyed by its index "0", "1" and so on. save clears the file first, so load can read back
 * indexes 0 to size-1 in order.
 */
package london.secondscreen.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemsModel {

    public static <T> void save(Context context, List<T> list, String storeName) {
        // A null context or store name makes save a no-op; a null list throws.
        if (context == null || storeName == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        Gson gson = new Gson();
        for(int i=0;i<list.size();i++) {
            T item = list.get(i);
            String json = gson.toJson(item);
            editor.putString(Integer.toString(i), json);
        }
        editor.apply();
    }

    public static <T> ArrayList<T> load(Context context, String storeName, Class<T> cls) {
        ArrayList<T> list = new ArrayList<T>();
        if (storeName == null) {
            return list;
        }

        Gson gson = new Gson();
        SharedPreferences preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // Every value must be a String, and keys must run 0 to size-1; a missing index passes null
        // to Gson, which adds a null item.
        Map<String, String> all = (Map)preferences.getAll();
        for(int i=0;i<all.size();i++) {
            String itemJSON = all.get(Integer.toString(i));
            list.add(gson.fromJson(itemJSON, cls));
        }
        return list;
    }

}
