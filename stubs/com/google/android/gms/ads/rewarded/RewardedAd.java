// Stand-in for the Google Mobile Ads SDK: a rewarded ad. Loads fill later on the main looper; show reports opened,
// then standin.AdNetworks.close() grants the reward and closes it, after which it needs a new load. The stand-in
// serves its ads itself, so the serving adapter it names is this class.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.AdNetworks;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        AdNetworks.load(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        }, () -> callback.onRewardedAdFailedToLoad(AdNetworks.NO_FILL));
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows even when nothing is loaded; the SDK reports onRewardedAdFailedToShow instead.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        AdNetworks.show(callback::onRewardedAdOpened, () -> {
        }, () -> {
            loaded = false;
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        });
    }

    public String getMediationAdapterClassName() {
        return RewardedAd.class.getName();
    }
}
