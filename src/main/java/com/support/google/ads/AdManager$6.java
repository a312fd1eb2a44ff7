package com.support.google.ads;

/**
 * Shows master's video ad by name; master is not null-checked.
 */
public final class AdManager$6 implements Runnable {
    final AdManager manager;
    final String name;

    public AdManager$6(AdManager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    @Override
    public final void run() {
        this.manager.master.showDeliciousVideoAd(this.name);
    }
}
