/*
 * Rewrites image URLs on one host so they request a width bucket that suits the screen, and reads
 * an aspect ratio from a URL's width and height query. Only URLs starting with URL are rewritten;
 * any other URL passes through unchanged.
 */
package london.secondscreen.utils;

import android.net.Uri;
import android.text.TextUtils;

public class ImageScreenAdjuster {

    public static final String URL = "https://media.image-host.example";

    /**
     * Picks the smallest bucket at least screenWidth: a width of 300 gives w320, and the result is
     * URL/w320/ plus the last path segment. The query and any earlier path segments are dropped.
     */
    public static String adjustImageUrl(String url, int screenWidth) {
        if (TextUtils.isEmpty(url) || !url.startsWith(URL)) {
            return url;
        }

        String size;

        if (screenWidth <= 80) {
            size = "w80";
        } else if (screenWidth <= 200) {
            size = "w200";
        } else if (screenWidth <= 320) {
            size = "w320";
        } else if (screenWidth <= 800) {
            size = "w800";
        } else if (screenWidth <= 1280) {
            size = "w1280";
        } else {
            // The screen is wider than the largest bucket, so the URL is left as is.
            return url;
        }

        Uri uri = Uri.parse(url);

        String widthQuery = uri.getQueryParameter("width");
        // If the URL already asks for a width no larger than the screen, it is kept; for example,
        // width=200 on a 300 screen returns the URL unchanged. An unparsable width is ignored and
        // the rewrite goes ahead.
        if (widthQuery != null) {
            try {
                int width = Integer.parseInt(widthQuery);
                if (width <= screenWidth) {
                    return url;
                }
            } catch (Exception e) {
            }
        }

        String path = uri.getLastPathSegment();
        return URL + "/" + size + "/" + path;
    }

    /**
     * Height over width from the query, e.g. width=400&height=300 gives 0.75. Falls back to
     * defaultRatio when either value is absent, not a number or zero.
     */
    public static float getSizeRatio(String url, float defaultRatio) {
        if (TextUtils.isEmpty(url)) {
            return defaultRatio;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return defaultRatio;
        }

        String widthQuery = uri.getQueryParameter("width");
        String heightQuery = uri.getQueryParameter("height");

        if (widthQuery == null || heightQuery == null) {
            return defaultRatio;
        }

        int width;
        int height;
        try {
            width = Integer.parseInt(widthQuery);
            height = Integer.parseInt(heightQuery);
        } catch (NumberFormatException e) {
            return defaultRatio;
        }

        float ratio = (float) height / (float) width;

        // A zero height gives a ratio of 0, and a zero width none; both are treated as unknown.
        if (ratio == 0.0f || width == 0) {
            return defaultRatio;
        }

        return ratio;
    }
}
