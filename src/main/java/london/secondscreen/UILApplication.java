package london.secondscreen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.Obfuscator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import london.secondscreen.interceptors.AuthInterceptor;
import london.secondscreen.interceptors.DomainInterceptor;
import london.secondscreen.utils.DeviceId;

import ly.img.android.PESDK;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UILApplication extends MultiDexApplication {

    private Retrofit mRestAdapter;

    private Obfuscator mObfuscator;

    /**
     * Null until getDefaultTracker first runs.
     */
    private Tracker mTracker;

    // Salt for the obfuscator
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Android N and later: default VM policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        TwitterAuthConfig config = new TwitterAuthConfig(getString(R.string.twitter_consumer_key),getString(R.string.twitter_consumer_secret));

        Fabric.with(this, new Crashlytics(), new Twitter(config));

        PESDK.init(this, "android_license.dms");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Both limits are 1 * 60 = 60 seconds, one for each connection attempt and one for each
        // read.
        builder.connectTimeout(1 * 60l, TimeUnit.SECONDS)
                .readTimeout(1 * 60l, TimeUnit.SECONDS);

        // Application interceptors run in the order added, so DomainInterceptor sees each request
        // before AuthInterceptor.
        builder.addInterceptor(new DomainInterceptor(getString(R.string.domain_id)));

        // Exclude API.
        Set<String> excludes = new HashSet<>();
        // Login and sign-up paths; the set is handed to AuthInterceptor as its exclusions.
        excludes.add("/api/users/login");
        excludes.add("/api/users/loginFacebook");
        excludes.add("/api/users/singUpRegister");
        excludes.add("/api/users/singUpFacebook");

        builder.addInterceptor(new AuthInterceptor(this, excludes));

        String serverUrl = getString(R.string.server_url);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(serverUrl).client(builder.build());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        mRestAdapter = retrofitBuilder.build();

        // Loads run at priority NORM_PRIORITY - 2 = 3, and only one decoded size per image is kept
        // in memory. Disk files are MD5-named in a 50 * 1024 * 1024 = 52,428,800 byte cache, and
        // LIFO order loads the newest request first, such as a row just scrolled into view.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        ImageLoader.getInstance().init(imageLoaderConfig);

        // Create Obfuscator.
        String deviceId = DeviceId.getDeviceId(this);
        // The key is derived from SALT, the package name and this device's id.
        mObfuscator = new AESObfuscator(SALT, getPackageName(), deviceId);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a connection still being set up counts as
        // available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static Retrofit getRestAdapter(Context context) {
        // The cast holds only while this class is the application's Application class, and the
        // field is null until onCreate has run.
        return ((UILApplication) context.getApplicationContext()).mRestAdapter;
    }

    public static UILApplication getApplication(Context context) {
        return (UILApplication) context.getApplicationContext();
    }

    public static Obfuscator getObfuscator(Context context) {
        return ((UILApplication) context.getApplicationContext()).mObfuscator;
    }

    /**
     * Synchronized so two threads asking at once still get a single tracker, configured from the
     * global_tracker XML resource.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
