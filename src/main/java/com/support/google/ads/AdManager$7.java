package com.support.google.ads;

import com.android.common.SdkLog;

/**
 * Shows the named banner at pos with animation 0. Unknown names are ignored.
 */
public final class AdManager$7 implements Runnable {
    final AdManager manager;
    final String name;
    final int pos;

    public AdManager$7(AdManager manager, String name, int pos) {
        this.manager = manager;
        this.name = name;
        this.pos = pos;
    }

    @Override
    public final void run() {
        SdkLog.log("AdMaster#show banner " + name + " pos " + pos);
        BannerAdManager mgr = BannerAdManager.get(name);
        if (mgr != null) {
            mgr.show(pos, 0);
        }
    }
}
