package com.android.client;

import com.support.google.ads.Ad2;

/**
 * A game's listener of one ad's load and show; every event does nothing unless overridden.
 * onAdReward(false) means the reward was earned.
 */
public class AdListener implements Ad2.AdShowCallback, Ad2.AdLoadCallback {
    /**
     * With empty defaults, one AdListener can serve as both the load and the show callback and
     * override only the events it uses.
     */
    @Override
    public void onAdLoadSuccess(Ad2 ad) {
    }

    @Override
    public void onAdLoadFails(Ad2 ad) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdShowFails() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdReward(boolean result) {
    }
}
