/*
 * Loads and shows a Google rewarded ad for a slot, passing load and show events on to the
 * callbacks the caller supplies. loadAd creates a new RewardedAd each time, resets the reward and
 * loaded flags, and stores the load callback, which the shared adLoadCallback reads when results
 * arrive. showAd stores the show callback and shows the ad on the context, cast to an Activity.
 * rewardCallback then reports the opening, any failure to show, and on close a reward flag
 * followed by onAdClosed.
 */
package com.support.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.support.google.RemoteConfig2;
import com.support.google.ads.Ad2;
import com.support.google.ads.BaseVideoAdapter;

/**
 * dfp的video实现
 */
public class Video extends BaseVideoAdapter {
    /**
     * Replaced on every load; showAd and the close handler use the latest one.
     */
    private RewardedAd rewardedAd;

    /**
     * Stored on each load and read by adLoadCallback; null until the first loadAd.
     */
    private Ad2.AdLoadCallback loadListener = null;

    /**
     * Stored on each show and read by rewardCallback; the null checks cover callbacks that arrive
     * before any show.
     */
    private Ad2.AdShowCallback showListener = null;

    /**
     * Set by onUserEarnedReward, or on close for one mediation adapter, and read when the ad
     * closes.
     */
    private boolean rewarded = false;
    /**
     * True only between a successful load and the next show, close or new load.
     */
    private boolean loaded;


    @Override
    public void init(Context context, RemoteConfig2.AdConfig.AdSlot adSlot) {
        super.init(context, adSlot);
    }

    @Override
    public void loadAd(Ad2.AdLoadCallback loadCallback, boolean eea) {
        try {
            //全局换仓帐的，每次加载的时候，都还原
            rewarded = false;
            loaded = false;
            SdkLog.log("Video#am start...");
            rewardedAd = new RewardedAd(context, slot.id);
            this.loadListener = loadCallback;
            Bundle bundle = requestContext.getBundle();
            if (requestContext.isEea() && bundle != null) {
                SdkLog.log("Video#am EEA load");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(MediationRewardedVideoAdAdapter.class, bundle)
                        .build();
                rewardedAd.loadAd(adRequest, adLoadCallback);
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                rewardedAd.loadAd(adRequest, adLoadCallback);
            }
        } catch (Exception|Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(final Ad2.AdShowCallback callback) {
        rewarded = false;
        this.showListener = callback;
        // With no loaded ad the show fails at once and the adapter drops its loaded state.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            SdkLog.log("Reward Video not show");
            if (showListener != null) {
                showListener.onAdShowFails();
            }
            loaded = false;
            return;
        }
        // context must be an Activity here or the cast throws; loaded is cleared right after, so
        // isLoaded is false while the ad plays.
        rewardedAd.show((Activity)context, rewardCallback);
        loaded = false;

    }

    @Override
    public boolean isLoaded() {
        SdkLog.log("check video valid: " + loaded);
        return loaded;
    }

    /**
     * Created once as a field and reused by every loadAd; it reports to whichever load callback
     * was stored last.
     */
    private RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            SdkLog.log("Dfp: onRewardedVideoAdLoaded");
            loaded = true;
            if (loadListener != null) {
                loadListener.onAdLoadSuccess(Video.this);
            }
            onLoadDone();
        }
        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            SdkLog.log("Dfp: onRewardedVideoAdFailedToLoad: " + errorCode);
            loaded = false;
            if (loadListener != null) {
                loadListener.onAdLoadFails(Video.this);
            }
        }
    };

    private RewardedAdCallback rewardCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            SdkLog.log("Dfp: onRewardedVideoAdOpened");
            if (showListener != null) {
                showListener.onAdShow();
            }
        }

        @Override
        public void onRewardedAdClosed() {
            // Cleared on close so a closed ad is not reported as loaded.
            loaded = false;
            SdkLog.log("Dfp: onRewardedVideoAdClosed");
            try {
                // If the serving mediation adapter's class name contains one particular adapter
                // name, the reward flag is set on close whether or not onUserEarnedReward ran;
                // errors during the lookup are logged and ignored.
                String mdName = rewardedAd.getMediationAdapterClassName();
                if (mdName != null && !"".equals(mdName)) {
                    Log.d("Dfp-Video", "Mediation Class: " + mdName);
                    if (mdName.toLowerCase().contains("adcolony")) {
                        Log.d("Dfp-Video", "This is adcolony mediation, just give reward");
                        rewarded = true;
                    }
                }
            } catch (Exception e) {
                Log.e("Dfp-Video", "", e);
            }

            // The reward result goes out before onAdClosed, so the caller already knows it when
            // handling the close.
            if (showListener != null) {
                if (rewarded) {
                    showListener.onAdReward(false);
                } else {
                    showListener.onAdReward(true);
                }

                showListener.onAdClosed();
            }
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            SdkLog.log("Dfp: onRewarded");
            // Only records the reward; it is reported to the caller when the ad closes.
            rewarded = true;
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            if (showListener != null) {
                showListener.onAdShowFails();
            }
        }
    };

}
