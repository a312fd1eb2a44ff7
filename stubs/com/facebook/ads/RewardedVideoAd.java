// Stand-in for the Facebook Audience Network SDK: a rewarded video ad. Loads fill later on the main looper; show
// logs the impression, then standin.AdNetworks drives the click and the close (video completed, then closed),
// after which it needs a new load. A destroyed ad is invalidated.
package com.facebook.ads;

import android.content.Context;

import standin.AdNetworks;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded, destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworks.load(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        }, () -> listener.onError(this, new AdError(AdNetworks.NO_FILL, "No fill for " + placementId)));
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        AdNetworks.show(() -> listener.onLoggingImpression(this), () -> listener.onAdClicked(this), () -> {
            loaded = false;
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        destroyed = true;
    }
}
