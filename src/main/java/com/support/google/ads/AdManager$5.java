package com.support.google.ads;

/**
 * Closes master's banner ad; master is not null-checked.
 */
public final class AdManager$5 implements Runnable {
    final AdManager manager;

    public AdManager$5(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.master.closeDeliciousBannerAd();
    }
}
