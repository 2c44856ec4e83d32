/*
 * Caches the lineup in a private SharedPreferences file, one JSON string per artist, keyed by its
 * position in the list. save wipes the file and writes keys "0", "1" and so on in list order. load
 * sorts those keys numerically and rebuilds Artist objects from them, so the saved order comes
 * back. isEmpty reports whether anything is stored.
 */
package london.secondscreen.lineup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import london.secondscreen.entities.Artist;

import org.json.JSONException;
import org.json.JSONObject;

public class LineupModel {

    /**
     * Name of the preferences file shared by all three methods.
     */
    private static final String STORE_NAME = "artists";

    public static List<Artist> load(Context context) {
        List<Artist> result = new ArrayList<>();

        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        Map<String, ?> values = sp.getAll();
        List<String> ids = new ArrayList<>(values.keySet());

        // Keys are compared as integers because, as strings, "10" would sort before "2"; every key
        // must be numeric, as save writes them.
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int leftId = Integer.parseInt(lhs);
                int rightId = Integer.parseInt(rhs);

                return leftId < rightId ? -1 : leftId == rightId ? 0 : 1;
            }
        });

        for (String id : ids) {
            try {
                Artist artist = new Artist();

                // Each value is a JSON string written by save.
                String jsonData = (String) values.get(id);
                JSONObject object = new JSONObject(jsonData);

                artist.setId(object.getLong("id"));
                artist.setDate(object.getLong("date"));
                artist.setName(object.getString("name"));
                artist.setStage(object.getString("stage"));

                artist.setDayDate(object.getLong("dayDate"));
                artist.setStartTime(object.getLong("startTime"));
                artist.setFinishTime(object.getLong("finishTime"));

                // org.json's put drops a key when given null, so optional fields may be absent;
                // isNull is true both for a missing key and for JSON null.
                if (!object.isNull("photo"))
                    artist.setPhotoFile(object.getString("photo"));

                if (!object.isNull("orderNumber")) {
                    artist.setStageOrderNumber(object.getInt("orderNumber"));
                }

                if (!object.isNull("bio"))
                    artist.setBio(object.getString("bio"));

                if (!object.isNull("facebookURL"))
                    artist.setFacebookURL(object.getString("facebookURL"));

                if (!object.isNull("twitterURL"))
                    artist.setTwitterURL(object.getString("twitterURL"));

                if (!object.isNull("instagramURL"))
                    artist.setInstagramURL(object.getString("instagramURL"));

                if (!object.isNull("youtubeURL"))
                    artist.setYoutubeURL(object.getString("youtubeURL"));

                if (!object.isNull("spotifyURL"))
                    artist.setSpotifyURL(object.getString("spotifyURL"));

                result.add(artist);
            } catch (JSONException e) {
                // An entry that is not valid JSON or lacks a required field is skipped; the rest
                // still load.
                continue;
            }
        }

        return result;
    }

    public static void save(Context context, List<Artist> artistList) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Old entries are removed first, so a shorter new list leaves no stale keys behind.
        sp.edit().clear().apply();

        SharedPreferences.Editor editor = sp.edit();

        Artist artist;
        Iterator<Artist> iter = artistList.iterator();

        int i = 0;
        while (iter.hasNext()) {
            artist = iter.next();
            try {
                JSONObject object = new JSONObject();
                object.put("id", artist.getId());
                object.put("date", artist.getDate());
                object.put("name", artist.getName());
                object.put("stage", artist.getStage());
                // orderNumber is an int and is always written, though load treats it as optional.
                object.put("orderNumber", artist.getStageOrderNumber());

                object.put("dayDate", artist.getDayDate());
                object.put("startTime", artist.getStartTime());
                object.put("finishTime", artist.getFinishTime());

                object.put("photo", artist.getPhotoFile());

                object.put("bio", artist.getBio());
                object.put("facebookURL", artist.getFacebookURL());
                object.put("twitterURL", artist.getTwitterURL());
                object.put("instagramURL", artist.getInstagramURL());
                object.put("youtubeURL", artist.getYoutubeURL());
                object.put("spotifyURL", artist.getSpotifyURL());

                // The counter only advances after every put has succeeded, so keys stay contiguous
                // even when an artist is skipped.
                editor.putString(Integer.toString(i++), object.toString());
            } catch (JSONException ignored) {}
        }

        // apply writes to disk in the background; reads through SharedPreferences in this process
        // see the new values at once.
        editor.apply();
    }

    public static boolean isEmpty(Context context) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sp.getAll().isEmpty();
    }
}
