/*
 * Adapts a Facebook Audience Network rewarded video ad to the BaseVideoAdapter contract. init (via
 * super.init) supplies the context and slot, so it must run before load. load creates a new ad for
 * slot.id whose listener reports only load success or failure. show replaces that listener with
 * one that forwards display events to the show callback. destroy frees the ad and resets the
 * loading flag.
 */
package com.support.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.common.SdkLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.support.google.RemoteConfig2;
import com.support.google.ads.Ad2.AdLoadCallback;
import com.support.google.ads.Ad2.AdShowCallback;
import com.support.google.ads.BaseVideoAdapter;

public class Video extends BaseVideoAdapter {
    /**
     * Replaced on each load; null before the first load and after destroy.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * True from the start of loadAd until the load listener reports a result or destroy runs.
     */
    private boolean adLoading;

    @Override
    public void load(final AdLoadCallback callback, boolean fst) {
        // Ignores load requests while one is still in flight; the flag is cleared by the onError
        // or onAdLoaded callbacks, before the caller hears of them, and by destroy.
        if (adLoading)
            return;
        if (rewardedAd != null) {
            try {
                // The previous ad is freed before being replaced; even an Error thrown here is
                // caught so the new load still proceeds.
                rewardedAd.destroy();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        rewardedAd = new RewardedVideoAd(context, slot.id);
        rewardedAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                SdkLog.log("Video#fb error " + adError.getErrorCode() + " " + adError.getErrorMessage());
                adLoading = false;
                callback.onAdLoadFails(Video.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SdkLog.log("Video#fb success");
                adLoading = false;
                callback.onAdLoadSuccess(Video.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoClosed() {
            }
        });
        // Set before loadAd, so a listener callback that fires during loadAd still clears it.
        adLoading = true;
        rewardedAd.loadAd();
    }

    @Override
    public void show(final AdShowCallback callback) {
        // Fails the show if load has never run or destroy has cleared the ad.
        if (rewardedAd != null && rewardedAd.isAdLoaded()) {
            // Replacing the listener means the load callback from load is no longer notified by
            // this ad.
            rewardedAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    callback.onAdShowFails();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // do nothing
                }

                @Override
                public void onAdClicked(Ad ad) {
                    callback.onAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    callback.onAdShow();
                }

                @Override
                public void onRewardedVideoClosed() {
                    callback.onAdClosed();

                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Completion of the video is the only event that grants the reward.
                    callback.onAdReward(false);
                }
            });
            try {
                rewardedAd.show();
                // Returning here skips the failure call below; it runs only when the ad is not
                // loaded or show throws.
                return;
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        callback.onAdShowFails();
    }

    @Override
    public boolean isReady() {
        // Unlike show, this also treats an invalidated ad as not ready.
        return rewardedAd != null && rewardedAd.isAdLoaded() && !rewardedAd.isAdInvalidated();
    }

    @Override
    public void init(Context context, RemoteConfig2.AdConfig.AdSlot slot) {
        super.init(context, slot);
        // Registers this fixed test-device id with AdSettings on every init.
        AdSettings.addTestDevice("0e5193b10f0298bbe08742030fb9e3b1");
    }

    @Override
    public void destroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        // Cleared even when no ad exists, so a load whose callbacks never arrived cannot block
        // later loads.
        adLoading = false;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

}
