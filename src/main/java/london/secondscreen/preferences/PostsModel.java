/*
 * Caches a list of Post objects in a named preferences file, one hand-built org.json string per
 * post keyed by its id. save clears the file and writes each post through savePost, which nests
 * battle users and recurses into child posts. load parses every entry through loadPost, skips
 * entries that fail to parse, and sorts the result newest first by date. A null store name makes
 * save a no-op and load return an empty list.
 */
package london.secondscreen.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import london.secondscreen.entities.Post;
import london.secondscreen.entities.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsModel {

    /**
     * Entries are read in no set order; only the sort below gives the list its order.
     */
    public static ArrayList<Post> load(Context context, String storeName) {
        ArrayList<Post> list = new ArrayList<Post>();
        if (storeName == null) {
            return list;
        }
        SharedPreferences prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // A malformed or incomplete entry throws JSONException and is skipped; a
                // non-String value would throw a ClassCastException that is not caught.
                list.add(loadPost(new JSONObject((String)entry.getValue())));
            } catch (JSONException e) {
            }
        }
        // Sorts by date, newest first: for left 5 and right 9, 9 < 5 is false and the dates
        // differ, so it returns 1 and the post dated 9 comes first.
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post left, Post right) {
                if (right.getDate() < left.getDate()) {
                    return -1;
                }
                return right.getDate() == left.getDate() ? 0 : 1;
            }
        });
        return list;
    }

    /**
     * id, date, userId, the three counts, liked and verified are required; if any is missing,
     * getLong, getInt or getBoolean throws and the whole post is dropped. The other fields are
     * read only when isNull is false, which covers both a missing key and JSON null.
     */
    private static Post loadPost(JSONObject object) throws JSONException {
        Post post = new Post();
        post.setId(object.getLong("id"));
        post.setDate(object.getLong("date"));
        if (!object.isNull("text")) {
            post.setText(object.getString("text"));
        }
        post.setUserId(object.getLong("userId"));
        if (!object.isNull("userPhoto")) {
            post.setUserPhoto(object.getString("userPhoto"));
        }
        if (!object.isNull("userName")) {
            post.setUserName(object.getString("userName"));
        }
        if (!object.isNull("firstName")) {
            post.setFirstName(object.getString("firstName"));
        }
        if (!object.isNull("lastName")) {
            post.setLastName(object.getString("lastName"));
        }
        if (!object.isNull("photoFile")) {
            post.setPhotoFile(object.getString("photoFile"));
        }
        if (!object.isNull("videoFile")) {
            post.setVideoFile(object.getString("videoFile"));
        }
        if (!object.isNull("thumbnail")) {
            post.setThumbnail(object.getString("thumbnail"));
        }
        post.setNumberOfComments(object.getInt("numberOfComments"));
        post.setNumberOfLikes(object.getInt("numberOfLikes"));
        post.setNumberOfShares(object.getInt("numberOfShares"));
        post.setLiked(object.getBoolean("liked"));
        post.setVerified(object.getBoolean("verified"));
        // Optional here, though savePost always writes it.
        if (!object.isNull("live")) {
            post.setLive(object.getBoolean("live"));
        }
        // Battle users keep only id, photo, user name and names; other User fields come back
        // unset.
        if (!object.isNull("battleUsers")) {
            ArrayList<User> users = new ArrayList<>();
            JSONArray array = object.getJSONArray("battleUsers");
            for (int i = 0; i < array.length(); i++) {
                JSONObject battleObject = array.getJSONObject(i);
                User user = new User();
                user.setId(battleObject.getLong("id"));
                if (!battleObject.isNull("photoImage")) {
                    user.setPhotoImage(battleObject.getString("photoImage"));
                }
                if (!battleObject.isNull("userName")) {
                    user.setUserName(battleObject.getString("userName"));
                }
                if (!battleObject.isNull("firstName")) {
                    user.setFirstName(battleObject.getString("firstName"));
                }
                if (!battleObject.isNull("lastName")) {
                    user.setLastName(battleObject.getString("lastName"));
                }
                users.add(user);
            }
            post.setBattleUsers(users);
        }
        // Child posts go through loadPost too, so one bad child makes the whole parent fail to
        // load.
        if (!object.isNull("children")) {
            ArrayList<Post> posts = new ArrayList<>();
            JSONArray array = object.getJSONArray("children");
            for (int i = 0; i < array.length(); i++) {
                posts.add(loadPost(array.getJSONObject(i)));
            }
            post.setChildren(posts);
        }

        return post;
    }

    public static void save(Context context, List<Post> list, String storeName) {
        if (storeName == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first means posts absent from the list are removed from the cache.
        editor.clear();
        for(Post post : list) {
            try {
                JSONObject object = savePost(post);
                // Keyed by id, so two posts with the same id leave only the later one; a post that
                // fails to serialize is skipped.
                editor.putString(Long.toString(post.getId()), object.toString());
            } catch (JSONException e) {
            }
        }
        editor.apply();
    }

    private static JSONObject savePost(Post post) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", post.getId());
        object.put("date", post.getDate());
        // Putting a null String removes the key, so null fields are simply absent, and loadPost's
        // isNull checks treat them as unset.
        object.put("text", post.getText());
        object.put("userId", post.getUserId());
        object.put("userPhoto", post.getUserPhoto());
        object.put("userName", post.getUserName());
        object.put("firstName", post.getFirstName());
        object.put("lastName", post.getLastName());
        object.put("photoFile", post.getPhotoFile());
        object.put("videoFile", post.getVideoFile());
        object.put("thumbnail", post.getThumbnail());
        object.put("numberOfComments", post.getNumberOfComments());
        object.put("numberOfLikes", post.getNumberOfLikes());
        object.put("numberOfShares", post.getNumberOfShares());
        object.put("liked", post.isLiked());
        object.put("verified", post.isVerified());
        // Always written, unlike the optional string fields.
        object.put("live", post.isLive());
        if (post.getBattleUsers() != null) {
            JSONArray array = new JSONArray();
            for (User user: post.getBattleUsers()) {
                JSONObject userObject = new JSONObject();
                userObject.put("id", user.getId());
                userObject.put("photoImage", user.getPhotoImage());
                userObject.put("userName", user.getUserName());
                userObject.put("firstName", user.getFirstName());
                userObject.put("lastName", user.getLastName());
                array.put(userObject);
            }
            object.put("battleUsers", array);
        }
        // Null children omit the key, so loadPost leaves the children unset rather than empty.
        if (post.getChildren() != null) {
            JSONArray array = new JSONArray();
            for (Post childPost : post.getChildren()) {
                // Recurses for each child, writing the same fields as for the parent.
                array.put(savePost(childPost));
            }
            object.put("children", array);
        }
        return object;
    }
}
