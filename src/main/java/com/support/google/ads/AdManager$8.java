package com.support.google.ads;

import com.android.common.SdkLog;

/**
 * The constructor takes pos before ani, the reverse of the field order. Both are passed to show
 * unchanged.
 */
public final class AdManager$8 implements Runnable {
    final AdManager manager;
    final String name;
    final int ani;
    final int pos;

    public AdManager$8(AdManager manager, String name, int pos, int ani) {
        this.manager = manager;
        this.name = name;
        this.pos = pos;
        this.ani = ani;
    }

    @Override
    public final void run() {
        SdkLog.log("AdMaster#show banner " + name + " pos " + pos + " ani " + ani);
        BannerAdManager mgr = BannerAdManager.get(name);
        if (mgr != null) {
            mgr.show(pos, ani);
        }
    }
}
