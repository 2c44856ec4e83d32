/*
 * Loads one native ad per instance from the Facebook Audience Network SDK and, once it arrives,
 * hands this wrapper to AdBase.onLoad so it is spliced into the caller's item list.
 */
package london.secondscreen.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.List;

public class AdFacebookNative extends AdBase {

    private NativeAd mNativeAd;
    private final String mAdsId;

    public AdFacebookNative(final OnLoad callback, final String adId) {
        super(callback);
        this.mAdsId = adId;
    }

    public NativeAd getNativeAd() {
        return (mNativeAd);
    }

    public void loadAd(final Context context, final List<Object> items) {
        // mNativeAd is set before loading starts, so a second call returns here and each instance
        // loads at most once, even after a failed load.
        if (mNativeAd != null)
            return;

        mNativeAd = new NativeAd(context, mAdsId);
        mNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onLoad(AdFacebookNative.this, items);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // MediaCacheFlag.ALL asks the SDK to prefetch the ad's media along with the ad.
        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

}
