/*
 * The launch screen, which after 100 ms either fetches remote app settings (when the network is
 * up) or goes straight to completion. The settings step saves the menu config, minus its first
 * "newsfeed" entry, and three flags into default SharedPreferences. Completion copies sticker
 * assets into the documents folder and re-registers favourite artists' reminders once. It then
 * opens MainActivity if an auth token is stored, or StartActivity otherwise, forwarding any launch
 * URI, and finishes the splash. A failed settings request runs the same completion steps, so every
 * path leaves the splash.
 */
package london.secondscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import london.secondscreen.alarm.AlarmReceiver;
import london.secondscreen.entities.AppMenu;
import london.secondscreen.entities.AppSettings;
import london.secondscreen.entities.Artist;
import london.secondscreen.lineup.FavoritesModel;
import london.secondscreen.lineup.LineupModel;
import london.secondscreen.lineup.StageFragment;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.preferences.MenuModel;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.IDomainsApi;
import london.secondscreen.utils.Utils;

public class SplashActivity extends AppCompatActivity {
    private IDomainsApi mDomainsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        mDomainsService = UILApplication.getRestAdapter(this).create(IDomainsApi.class);
        // This Handler is created on the main thread in onCreate, so the network check and
        // everything after it start on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UILApplication.isNetworkAvailable(SplashActivity.this)) {
                    loadMenu();
                    return;
                }
                onComplete();
            }
        }, 100);
    }

    /**
     * This no-argument overload picks the next screen; it is separate from
     * Activity.startActivity(Intent), which it calls.
     */
    public void startActivity() {
        Intent intent = null;
        if (ManagePreferences.getAuthToken(this) != null)
            intent = new Intent(this, MainActivity.class);
        else
            intent = new Intent(this, StartActivity.class);
        Uri uri = getIntent().getData();
        // A launch URI, such as a shared post link, is forwarded as the "postUri" extra to
        // whichever screen opens.
        if (uri != null)
            intent.putExtra("postUri", uri);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Each step's exception is swallowed on its own, so a failed sticker copy or alarm reset never
     * keeps the user on the splash.
     */
    public void onComplete() {
        try {
            copyImglyStickers();
        } catch (IOException e) {}
        try {
            resetArtistsAlarm();
        } catch (Exception ignored) {}
        startActivity();
        finish();
    }

    public void loadMenu() {
        mDomainsService.settings().enqueue(new CallbackHandler<AppSettings>(SplashActivity.this) {
            @Override
            public void onSuccess(AppSettings appSettings) {
                // Only the first menu item whose content starts with "newsfeed" is removed, since
                // break stops the loop: ["newsfeed", "lineup", "newsfeed2"] becomes ["lineup",
                // "newsfeed2"]. The menu is saved only when menuConfig is non-null, otherwise the
                // stored one stays.
                if (appSettings.menuConfig != null) {
                    Iterator<AppMenu> iterator = appSettings.menuConfig.iterator();
                    while (iterator.hasNext()) {
                        AppMenu appMenu = iterator.next();
                        if (appMenu.getContent() != null && appMenu.getContent().startsWith("newsfeed")) {
                            iterator.remove();
                            break;
                        }
                    }
                    MenuModel.save(SplashActivity.this, appSettings.menuConfig);
                }
                // The three flags are written with apply(), which saves asynchronously and does
                // not block the move to the next screen.
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                        .putBoolean("adsActive", appSettings.adsActive)
                        .putInt("lineupStartHour", appSettings.lineupStartHour)
                        .putBoolean("readOnly", appSettings.readOnly)
                        .apply();

                onComplete();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the stored menu and flags keep their earlier values, and the same
                // steps as onComplete run inline.
                try {
                    copyImglyStickers();
                } catch (IOException e) {}
                try {
                    resetArtistsAlarm();
                } catch (Exception ignored) {}
                startActivity();
                finish();
            }
        });
    }

    /**
     * Names are listed from sticker/raw, and each name is copied from both the raw and the preview
     * asset folders. Files that already exist are skipped, so later launches copy only what is
     * missing. A preview asset that cannot be opened is only skipped, because copyFile swallows
     * the error.
     */
    public void copyImglyStickers() throws IOException {
        File documentDir = Utils.getDocumentsFolder();
        File outRaw = new File(documentDir, "raw");
        File outPreview = new File(documentDir, "preview");

        if (!outRaw.exists())
            outRaw.mkdir();

        if (!outPreview.exists())
            outPreview.mkdir();

        AssetManager assetsManager = getAssets();
        String[] assets = assetsManager.list("sticker/raw");
        if (assets.length > 0) {
            for (String name : assets) {
                File to = new File(outPreview, name);
                if (!to.exists()) {
                    copyFile("sticker/preview/" + name, to);
                }

                to = new File(outRaw, name);
                if (!to.exists())
                    copyFile("sticker/raw/" + name, to);
            }
        }
    }

    /**
     * An IOException is swallowed and the partly written file deleted, so the next launch copies
     * it again. Both streams are closed in finally, each with its own swallowed close error.
     */
    private void copyFile(String in, File out)
    {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try
        {
            inputStream = getAssets().open(in);
            outputStream = new FileOutputStream(out);
            Utils.copyFile(inputStream, outputStream);
            outputStream.flush();
        }
        catch (IOException ignore) {
            out.delete();
        } finally {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                }
            }
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * This is a one-time pass guarded by the "resetArtistsAlarm2" flag: each lineup artist that is
     * a favourite has its reminder cleared and added again. The flag is set only after the loop,
     * so an exception, which onComplete swallows, leaves it false and the pass retries on the next
     * launch.
     */
    public void resetArtistsAlarm() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("resetArtistsAlarm2", false)) {
            for (Artist artist :  LineupModel.load(this)) {
                // Favourites are keyed by the artist id as a string, while the reminder call takes
                // the id narrowed to int.
                if (FavoritesModel.containsItem(this, Long.toString(artist.getId()))) {
                    AlarmReceiver.clearReminder(this, (int) artist.getId());
                    StageFragment.addReminder(this, artist);
                }
            }
            prefs.edit().putBoolean("resetArtistsAlarm2", true).apply();
        }
    }
}
