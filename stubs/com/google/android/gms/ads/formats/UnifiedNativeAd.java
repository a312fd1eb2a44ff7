// Stand-in for the Google Mobile Ads SDK: a unified native ad as AdLoader fills it; its assets are made from the
// ad unit id, and its events go to the loader's AdListener until it is destroyed.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    private final String adUnitId;
    AdListener listener;

    public UnifiedNativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Body of ad " + adUnitId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public NativeAd.Image getIcon() {
        return () -> new ColorDrawable(0xFF000000 | adUnitId.hashCode());
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(getIcon());
    }

    public String getPrice() {
        return "Free";
    }

    public String getStore() {
        return "Google Play";
    }

    /**
     * Fixed here; the SDK gives the ad's own rating, or null when it has none.
     */
    public Double getStarRating() {
        return 4.5;
    }

    public void destroy() {
        listener = new AdListener() {
        };
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
