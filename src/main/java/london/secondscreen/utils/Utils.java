/*
 * Unrelated static helpers: email checks, resource lookups, files on external storage, a send-mail
 * intent, the signing key hash, YouTube link and id extraction, date picker values and a UTC
 * same-day test. The only state is static final patterns and constants. saveBitmap relies on
 * getExternalStorageDirectory creating the app folder before the file is opened.
 */
package london.secondscreen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Matches a youtube.com watch link or a youtu.be link; group() returns the whole link and
     * group 1 the video id.
     */
    public static final Pattern YOUTUBE_URL_PATTERN = Pattern.compile("http(?:s?)://(?:www\\.)?youtu(?:be\\.com/watch\\?v=|\\.be/)([\\w\\-]+)(&(amp;)?[\\w\\?=\u200c\u200b]*)?");
    /**
     * A look-behind consumes none of the id prefixes, so the match itself is the id, running up to
     * the next #, &, ? or newline.
     */
    public static final Pattern YOUTUBE_VIDEO_ID_PATTERN = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\&\u200c\u200b#47;v\\/|watch\\?v\u200c\u200b%3D|%2Fvideos%2F|emb\u200c\u200bed%2F|youtu.be%2F|%2\u200c\u200bFv%2F)[^#\\&\\?\\n]*");

    public static final int START_YEAR = 1900;

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * getIdentifier returns 0 rather than throwing for an unknown name, so null comes back only if
     * the lookup itself throws.
     */
    public static Integer getResourceId(Context ctx, String name, String defType) {
        try {
            return ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    public static String saveBitmap(Context ctx, Bitmap bmp) {
        try {
            FileOutputStream stream;
            // A millisecond timestamp in the name keeps each save distinct. The JPEG is written at
            // quality 100 and its absolute path returned, or null on any error.
            File file = new File(getExternalStorageDirectory(), "tmp_thumbnail" + new Date().getTime() + ".jpg");
            stream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("Utils", "Cannot save bitmap", e);
            return null;
        }
    }

    public static void sendByEmail(Context ctx, String subject, String text, String[] addr) {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            // The intent is pinned to one mail app package. If that app is absent, startActivity
            // throws and the catch swallows it, so nothing is shown.
            email.setPackage("com.google.android.gm");
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (addr != null) {
                email.putExtra(Intent.EXTRA_EMAIL, addr);
            }
            if (text != null) {
                email.putExtra(Intent.EXTRA_TEXT, text);
            }
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(email);
        } catch (Exception e) {
        }
    }

    public static String getKeyHash(Context ctx) {
        String hash = "";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            // Each signature is hashed and logged, but only the last digest is returned.
            // Base64.DEFAULT ends it with a newline, and an empty string is returned when nothing
            // was read.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", hash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ERROR", "NO NAME: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("ERROR", "NO ALGO: " + e.getMessage());
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
        return hash;
    }

    public static String findYoutubeLink(String text) {
        Matcher matcher = YOUTUBE_URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    public static String findYoutubeId(String url) {
        Matcher matcher = YOUTUBE_VIDEO_ID_PATTERN.matcher(url);
        return matcher.find() ? matcher.group() : null;
    }

    public static String getYoutubeThumbnail(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return String.format("https://i1.ytimg.com/vi/%s/hqdefault.jpg", id);
    }

    public static CharSequence[] days() {
        CharSequence[] days = new CharSequence[31];
        for (int i = 1; i <= days.length; i++) {
            days[i - 1] = Integer.toString(i);
        }
        return days;
    }

    public static CharSequence[] years(int from, int offset) {
        int current = Calendar.getInstance().get(Calendar.YEAR);
        // The array holds years from `from` to the current year minus offset, inclusive. With from
        // 1900, offset 10 and current year C, it holds C - 1909 entries; a negative size makes
        // array creation throw.
        CharSequence[] years = new CharSequence[current - offset - from + 1];
        for (int i = from; i <= (current - offset); i++) {
            years[i - from] = Integer.toString(i);
        }
        return years;
    }

    /**
     * The twelve month names in the default locale.
     */
    public static CharSequence[] months() {
        DateFormatSymbols dfs = new DateFormatSymbols();
        // getMonths can return a thirteenth entry, so only the first twelve are copied.
        return Arrays.copyOf(dfs.getMonths(), 12);
    }

    /**
     * Reads to end of stream in 1 KB chunks; neither stream is closed, so the caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        int read;
        byte[] bytes = new byte[1024];
        while ((read = in.read(bytes)) != -1) {
            out.write(bytes, 0, read);
        }
    }

    public static File getDocumentsFolder() {
        File file;
        // DIRECTORY_DOCUMENTS exists only from KitKat; older versions use a folder of the same
        // name under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            file = new File(Environment.getExternalStorageDirectory(), "Documents");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static File getExternalStorageDirectory() {
        File file = new File(Environment.getExternalStorageDirectory(), "london.secondscreen.battleapp");
        // mkdirs returns false when the folder already exists, so its result is not checked.
        file.mkdirs();
        return file;
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        // Both calendars use UTC, so days are compared as UTC calendar days, not the device's
        // local days; year plus day of year identifies one day.
        cal1.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal2.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal1.setTime(first);
        cal2.setTime(second);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
