package com.support.google.ads;

/**
 * One ad of one network slot, as AdPlatform drives it.
 */
public interface Ad2 {
    /**
     * Must be set before load, since BaseAdAdapter.load reads the consent's isEea.
     */
    void setConsent(AdRequestContext consent);

    boolean isReady();

    /**
     * all is true when the page loads all its ads at once.
     */
    void load(AdLoadCallback callback, boolean all);

    void show(AdShowCallback callback);

    /**
     * Counts one impression. BaseAdAdapter sends a shown event for it.
     */
    void onShown();

    /**
     * BaseAdAdapter sends the clicked event only once per impression.
     */
    void onClicked();

    void release();

    interface AdLoadCallback {
        void onAdLoadSuccess(Ad2 ad);

        /**
         * ad is null when no ad was tried.
         */
        void onAdLoadFails(Ad2 ad);
    }

    interface AdShowCallback {
        void onAdShow();

        void onAdShowFails();

        void onAdClosed();

        void onAdClicked();

        /**
         * The inverse of rewarded, as the adapters report it: false when the reward was earned.
         */
        void onAdReward(boolean result);
    }

    interface LoadingListener {
        void showLoading();

        void closeLoading();
    }
}
