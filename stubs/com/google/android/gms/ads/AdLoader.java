// Stand-in for the Google Mobile Ads SDK: loads a unified native ad for an ad unit and hands it to the listener
// later on the main looper, or reports the failure to the AdListener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import standin.AdNetworks;

public class AdLoader {
    private final Builder b;

    private AdLoader(Builder builder) {
        b = builder;
    }

    public void loadAd(PublisherAdRequest request) {
        AdNetworks.load(() -> {
            b.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(b.adUnitId, b.adListener));
            b.adListener.onAdLoaded();
        }, () -> b.adListener.onAdFailedToLoad(AdNetworks.NO_FILL));
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * Stored but never used here; the SDK applies these options to the native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
