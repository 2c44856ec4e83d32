/*
 * Loads a license file, verifies it and answers feature queries from it. It also counts edits in
 * shared preferences and reports that count to tracking servers on a background thread. The static
 * license is shared by all methods: verifyLicense must run before isAuthorized, while recordEdit
 * simply returns until a license is set. When a server answers, the worker thread stores the
 * returned authorization state and resets the stored count to 0.
 */
package ly.img.android.authorization;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ly.img.android.AppEnvironment;
import ly.img.android.AuthorizationException;
import ly.img.android.Feature;
import ly.img.android.LicenseInvalidException;
import ly.img.android.PESDK;
import ly.img.android.authorization.license.License;
import ly.img.android.authorization.license.LicenseVerifier;

import org.json.JSONObject;

public final class LicenseChecker {
    /**
     * Stored in preferences by ordinal, so AUTHORIZED is saved as 1; reordering these constants
     * changes what saved values mean.
     */
    public enum AuthorizationState {
        UNKNOWN,
        AUTHORIZED,
        UNAUTHORIZED
    }

    private static final LicenseVerifier verifier = new LicenseVerifier();
    private static final String preferencesName = AppEnvironment.getPreferencesPrefix() + "_authorization_preferences";
    /**
     * Public and mutable, and read at each loadLicense call, so a change only takes effect if made
     * before verifyLicense.
     */
    public static String licenseFileName = "LICENSE";
    private static LicenseChecker instance;
    /**
     * Null until verifyLicense runs; shared by every instance and by the worker thread started in
     * recordEdit.
     */
    private static License license;

    public static LicenseChecker getInstance() {
        if (instance == null) {
            instance = new LicenseChecker();
        }
        return instance;
    }

    /**
     * Fills each placeholder with the given value (String.replace replaces every occurrence) and
     * appends the suffix. Example: domain D, token T, version V and suffix "&count=5" give
     * "D/track?apiKey=T&version=V&count=5".
     */
    private static URL buildTrackUrl(String domain, String token, String urlParamsSuffix) throws MalformedURLException {
        String url = "$DOMAIN$/track?apiKey=$API_TOKEN$&version=$VERSION$"
                .replace("$DOMAIN$", domain)
                .replace("$API_TOKEN$", token)
                .replace("$VERSION$", AppEnvironment.getVersion())
                .concat(urlParamsSuffix)
                ;
        return new URL(url);
    }

    /**
     * Writes the enum ordinal; if getting or writing the preferences throws, the stored state
     * stays as it was.
     */
    private void saveState(AuthorizationState authorizationState) {
        try {
            SharedPreferences preferences = AppEnvironment.getSharedPreferences(preferencesName, 0);
            preferences.edit().putInt("authorization_state", authorizationState.ordinal()).apply();
        } catch (Exception e) {}
    }

    /**
     * Needs verifyLicense to have set the license first; otherwise license is null and this call
     * throws.
     */
    public final boolean isAuthorized(Feature feature) {
        return license.hasFeature(feature);
    }

    /**
     * Ends the process with status 0 once the garbage collector finalizes an instance.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        System.exit(0);
    }

    /**
     * A missing file shows a long toast and then throws; an invalid license is rethrown with its
     * own message. Either way, nothing is returned.
     */
    private static License loadLicense() {
        License loadedLicense;
        try {
            loadedLicense = new License(licenseFileName);
        } catch (IOException e) {
            String message = "Could not find \"LICENSE\" file in assets folder. Please provide one.";
            Toast.makeText(PESDK.getAppContext(), message, Toast.LENGTH_LONG).show();
            throw new AuthorizationException(message);
        } catch (LicenseInvalidException e) {
            throw new AuthorizationException(e.getMessage());
        }
        return loadedLicense;
    }

    private void resetEditCount() {
        try {
            SharedPreferences preferences = AppEnvironment.getSharedPreferences(preferencesName, 0);
            preferences.edit().putInt("edit_count", 0).apply();
        } catch (Exception e) {}
    }

    /**
     * The license is assigned before verification, so it stays set even when the check throws.
     */
    public final void verifyLicense() {
        license = loadLicense();
        LicenseVerifier.Result licenseValidationResult = verifier.verify(license);
        if (!licenseValidationResult.isValid()) {
            throw new AuthorizationException(licenseValidationResult.getMessage());
        }
    }

    /**
     * Increments the stored count before the thread starts, so the thread sends the new total.
     * Example: a stored 4 becomes 5 and 5 is sent; a stored -2 logs a message and is replaced by
     * 1. A new thread is started for each recorded edit.
     */
    public final void recordEdit() {
        if (license == null || license.isTrackingDisabled()) {
            return;
        }
        try {
            SharedPreferences preferences = AppEnvironment.getSharedPreferences(preferencesName, 0);
            int editCount = preferences.getInt("edit_count", 0);
            if (editCount >= 0) {
                editCount++;
            } else {
                Log.i("PESDK", "Please, do not hack the licence check vendor.example");
                editCount = 1;
            }
            preferences.edit().putInt("edit_count", editCount).apply();
            new CheckThread(license.getTrackingServers(), license.getApiToken(), editCount).start();
        } catch (Exception e) {}
    }


    /**
     * Reports the edit count to the first server that answers and stores the returned authorization state.
     */
    private static class CheckThread extends Thread {
        private String[] urls;
        private String apiKey;
        private int editCount;

        CheckThread(String[] licenseServers, String apiKey, int editCount) {
            urls = licenseServers;
            this.apiKey = apiKey;
            this.editCount = editCount;
        }

        /**
         * Tries the servers in order and stops at the first that returns JSON with a boolean
         * "authorized" field. Any exception moves on to the next server; if none succeeds, nothing
         * is stored and the count keeps growing, so the next edit reports a larger total.
         */
        @Override
        public final void run() {
            String respons;
            String urlPrams = "&count=" + editCount;
            for (String domain : urls) {
                try {
                    URL trackUrl = buildTrackUrl(domain, apiKey, urlPrams);
                    respons = ResponseReader.readResponse(trackUrl);
                    JSONObject answerJSON = new JSONObject(respons);
                    if (answerJSON.getBoolean("authorized")) {
                        getInstance().saveState(AuthorizationState.AUTHORIZED);
                    } else {
                        getInstance().saveState(AuthorizationState.UNAUTHORIZED);
                    }
                    // Runs after either outcome, so a later edit counts from 1 again.
                    getInstance().resetEditCount();

                    return;
                } catch (Exception e) {}
            }

        }


        /**
         * Stacks a BufferedReader over an InputStreamReader over the connection's input stream.
         * readResponse joins the lines without their line breaks, which leaves JSON spread over
         * several lines still parseable.
         */
        private static class ResponseReader extends BufferedReader {

            private ResponseReader(URL url) throws IOException {
                super(new ConnectionReader(url));
            }

            private static String readResponse(URL url) throws IOException {
                ResponseReader stream = new ResponseReader(url);
                String response = "";
                String line;

                while ((line = stream.readLine()) != null) {
                    response += line;
                }

                return response;
            }

            private static class ConnectionReader extends InputStreamReader {
                private ConnectionReader(URL url) throws IOException {
                    super(openConnection(url).getInputStream());
                }

                /**
                 * The cast means a URL that is not HTTP or HTTPS throws ClassCastException; run
                 * catches it and tries the next server.
                 */
                private static HttpURLConnection openConnection(URL url) throws IOException {
                    return (HttpURLConnection) url.openConnection();
                }
            }
        }
    }
}
