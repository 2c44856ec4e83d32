package london.secondscreen.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.vending.licensing.ValidationException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import london.secondscreen.UILApplication;
import london.secondscreen.entities.User;

public class ManagePreferences {

/**
 * Key names for the first-cached flags; they share the file with the other keys, so they must not
 * match "user", "auth_token", "sitemap_url", "password" or the notification prefixes.
 */
public static final String SITE_MAP_CACHED = "siteMap";

public static final String LINEUP_CACHED = "lineup";

public static final String CATEGORY_CACHED = "category";

/* pref constants */
private static final String USER_PREF_NAME = "user_pref2";

    /**
     * Only this method tolerates a null context; the others throw. A null user is stored as the
     * JSON text "null", which getUserPreferences reads back as null.
     */
    public static void setPreferencesUser(final Context context, final User user) {
        if (context == null) {
            return;
        }
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        final Gson gson = new GsonBuilder().create();
        prefs2.edit().putString("user", gson.toJson(user)).apply();
    }

    /**
     * Putting a null token removes the key, so hasAuthToken then returns false.
     */
    public static void setAuthToken(final Context context, final String token) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        prefs2.edit().putString("auth_token", token).apply();
    }

    public static void clearAuthToken(final Context context) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        prefs2.edit().remove("auth_token").apply();
    }

    public static User getUserPreferences(final Context context) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        final String userJson = prefs2.getString("user", null);
        if (userJson != null) {
            return new GsonBuilder().create().fromJson(userJson, User.class);
        } else {
            return null;
        }
    }

    public static String getAuthToken(final Context context) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        return prefs2.getString("auth_token", null);
    }

    /**
     * Checks only that the key exists, not that the token is non-empty.
     */
    public static boolean hasAuthToken(final Context context) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        return prefs2.contains("auth_token");
    }

    public static String getSiteMapUrl(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("sitemap_url", null);
    }

    public static void setSiteMapUrl(final Context context, final String siteMapUrl) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs2.edit();
        editor.putString("sitemap_url", siteMapUrl);
        editor.apply();
    }

    /**
     * Returns false for a flag never set.
     */
    public static boolean isFirstCached(final Context context, final String cached) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        return prefs2.getBoolean(cached, false);
    }

    public static void setFirstCached(final Context context, final String cached, final boolean value) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs2.edit();
        editor.putBoolean(cached, value);
        editor.apply();
    }

    /**
     * The key carries the user id, for example "notify_total_count_42" for user 42, so counts of
     * different users do not collide.
     */
    public static void setTotalNotificationCount(final Context context, final long userId, final long count) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs2.edit();
        editor.putLong("notify_total_count_" + Long.toString(userId), count);
        editor.apply();
    }

    public static void setNewNotificationCount(final Context context, final long userId, final long count) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs2.edit();
        editor.putLong("notify_new_count_" + Long.toString(userId), count);
        editor.apply();
    }

    /**
     * Takes the fallback from the caller, while getNewNotificationCount always falls back to 0.
     */
    public static long getTotalNotificationCount(final Context context, final long userId, final long defaultValue) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        return prefs2.getLong("notify_total_count_" + Long.toString(userId), defaultValue);
    }

    public static long getNewNotificationCount(final Context context, final long userId) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        return prefs2.getLong("notify_new_count_" + Long.toString(userId), 0);
    }

    public static void setPassword(final Context context, final String password) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs2.edit();
        String newPassword = UILApplication.getObfuscator(context).obfuscate(password, "password");
        editor.putString("password", newPassword);
        editor.apply();

    }

    public static String getPassword(final Context context) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        String password = prefs2.getString("password", null);
        if (password != null) {
            try {
                // A value that fails validation is reported as null, the same as no password
                // stored.
                password = UILApplication.getObfuscator(context).unobfuscate(password, "password");
            } catch (ValidationException e) {
                return null;
            }
        }
        return password;
    }

    public static void clearPassword(final Context context) {
        final SharedPreferences prefs2 = context.getSharedPreferences(USER_PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs2.edit();
        editor.remove("password");
        editor.apply();
    }
}
