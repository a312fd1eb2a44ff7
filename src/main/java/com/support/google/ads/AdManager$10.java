package com.support.google.ads;

import com.android.common.SdkLog;

/**
 * Only logs the show request; no ad is shown here.
 */
public final class AdManager$10 implements Runnable {
    final AdManager manager;
    final String name;

    public AdManager$10(AdManager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    @Override
    public final void run() {
        SdkLog.log("AdMaster#show full " + name);
    }
}
