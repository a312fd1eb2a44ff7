package com.support.google.ads;

import com.android.common.SdkLog;

/**
 * Loads the named interstitial. An unconfigured name reports onAdLoadFails with null, and a null
 * listener is skipped.
 */
public final class AdManager$14 implements Runnable {
    final AdManager manager;
    final String name;
    final Ad2.AdLoadCallback listener;

    public AdManager$14(AdManager manager, String name, Ad2.AdLoadCallback listener) {
        this.manager = manager;
        this.name = name;
        this.listener = listener;
    }

    @Override
    public final void run() {
        SdkLog.log("AdMaster#load full " + name);
        InterstitialAdManager mgr = InterstitialAdManager.get(name);
        if (mgr != null) {
            mgr.load(listener);
            return;
        }
        if (listener != null) {
            listener.onAdLoadFails(null);
        }
    }
}
