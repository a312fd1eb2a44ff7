// Stand-in for the Google Mobile Ads SDK (Ad Manager): an interstitial. Loads fill later on the main looper; show
// reports opened, then standin.AdNetworks drives the click and the close, after which it needs a new load.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import standin.AdNetworks;

public class PublisherInterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        AdNetworks.load(() -> {
            loaded = true;
            listener.onAdLoaded();
        }, () -> listener.onAdFailedToLoad(AdNetworks.NO_FILL));
    }

    /** Shows only a loaded ad, as the SDK does. */
    public void show() {
        if (!loaded) {
            return;
        }
        AdNetworks.show(() -> listener.onAdOpened(), () -> {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        }, () -> {
            loaded = false;
            listener.onAdClosed();
        });
    }
}
