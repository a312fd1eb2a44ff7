package com.support.google.ads;

/**
 * Passes the four view ids and the name to master's banner ad. master is not null-checked here, so
 * it must be set before this runs.
 */
public final class AdManager$4 implements Runnable {
    final AdManager manager;
    final int val$deliciousId;
    final int val$infoId;
    final int val$logoId;
    final int val$textId;
    final String name;

    public AdManager$4(AdManager manager, int deliciousId, int infoId, int logoId, int textId, String name) {
        this.manager = manager;
        this.val$deliciousId = deliciousId;
        this.val$infoId = infoId;
        this.val$logoId = logoId;
        this.val$textId = textId;
        this.name = name;
    }

    @Override
    public final void run() {
        this.manager.master.showDeliciousBannerAd(this.val$deliciousId, this.val$infoId, this.val$logoId, this.val$textId, this.name);
    }
}
