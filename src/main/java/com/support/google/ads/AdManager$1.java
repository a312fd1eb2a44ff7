package com.support.google.ads;

import com.android.common.SdkLog;

/**
 * Closes the named banner; a name with no manager is ignored.
 */
public final class AdManager$1 implements Runnable {
    final AdManager manager;
    final String name;

    public AdManager$1(AdManager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    @Override
    public final void run() {
        SdkLog.log("AdMaster#close banner");
        BannerAdManager mgr = BannerAdManager.get(name);
        if (mgr != null) {
            mgr.close();
        }
    }
}
