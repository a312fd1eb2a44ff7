package com.support.google.ads;

/**
 * Shows the home ad. onAdShowFails is routed through onAdClosed, so the loading indicator closes
 * whether the ad closes or fails to show.
 */
public final class AdManager$13 implements Runnable {
    final AdManager manager;

    public AdManager$13(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.showHomeAd(new Ad2.AdShowCallback() {
            @Override
            public final void onAdShow() {
            }

            @Override
            public final void onAdShowFails() {
                onAdClosed();
            }

            @Override
            public final void onAdClosed() {
                if (manager.loadingListener != null) {
                    manager.loadingListener.closeLoading();
                }
            }

            @Override
            public final void onAdClicked() {
            }

            @Override
            public final void onAdReward(boolean result) {
            }
        });
    }
}
