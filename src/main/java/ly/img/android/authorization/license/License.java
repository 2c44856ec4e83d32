package ly.img.android.authorization.license;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import ly.img.android.Feature;
import ly.img.android.LicenseInvalidException;
import ly.img.android.PESDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A licence, read from the app's asset of the given name: a JSON object with "apiToken",
 * "trackingServers", "trackingDisabled" and "features". Whether it may be trusted is the
 * LicenseVerifier's call.
 */
public class License {

    private final JSONObject content;

    /**
     * @throws IOException when the asset is missing or can't be read
     * @throws LicenseInvalidException when it isn't a licence
     */
    public License(String fileName) throws IOException, LicenseInvalidException {
        String text;
        try (InputStream in = PESDK.getAppContext().getAssets().open(fileName)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            content = new JSONObject(text);
        } catch (JSONException e) {
            throw new LicenseInvalidException("The licence file \"" + fileName + "\" is not a licence: " + e.getMessage());
        }
    }

    public String getApiToken() {
        return content.optString("apiToken");
    }

    public String[] getTrackingServers() {
        JSONArray servers = content.optJSONArray("trackingServers");
        String[] urls = new String[servers == null ? 0 : servers.length()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = servers.optString(i);
        }
        return urls;
    }

    public boolean isTrackingDisabled() {
        return content.optBoolean("trackingDisabled");
    }

    public boolean hasFeature(Feature feature) {
        JSONArray features = content.optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            if (feature.name().equals(features.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
