package com.support.google.ads;

/**
 * Closes master's icon ad; master is not null-checked.
 */
public final class AdManager$3 implements Runnable {
    final AdManager manager;

    public AdManager$3(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.master.closeDeliciousIconAd();
    }
}
