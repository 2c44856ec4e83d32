// Stand-in for the Facebook Audience Network's NativeAd (ad service): loads a stand-in ad whose text says so.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    /** The ad's icon: a plain colour here. */
    public static class Image {
        final int mColor;

        Image(int color) {
            mColor = color;
        }
    }

    private final String mPlacementId;
    private AdListener mAdListener;
    private final List<View> mRegisteredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Unlike the Audience Network, this stub fetches nothing, ignores the flag and never calls
     * onError; onAdLoaded is always posted to the main looper.
     */
    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Stand-in ad";
    }

    public String getAdSocialContext() {
        return "Placement " + mPlacementId;
    }

    public String getAdBody() {
        return "No ad service runs here: this is a stand-in ad.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image(Color.rgb(66, 103, 178));
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(image.mColor));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdListener != null) {
                        mAdListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            mRegisteredViews.add(clickable);
        }
        // The impression is reported as soon as the views are registered, not once the ad is seen
        // on screen.
        if (mAdListener != null) {
            mAdListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View view : mRegisteredViews) {
            view.setOnClickListener(null);
        }
        mRegisteredViews.clear();
    }
}
