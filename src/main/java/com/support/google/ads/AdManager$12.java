package com.support.google.ads;

/**
 * Releases consent, which must already have been created by preloadAds.
 */
public final class AdManager$12 implements Runnable {
    final AdManager manager;

    public AdManager$12(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.consent.release();
    }
}
