package com.support.google.ads;

/**
 * Passes the four view ids and the name to master's icon ad. master is not null-checked here, so
 * it must be set before this runs.
 */
public final class AdManager$2 implements Runnable {
    final AdManager manager;
    final int val$deliciousId;
    final int val$iconId;
    final int val$logoId;
    final int val$textId;
    final String name;

    public AdManager$2(AdManager manager, int deliciousId, int iconId, int logoId, int textId, String name) {
        this.manager = manager;
        this.val$deliciousId = deliciousId;
        this.val$iconId = iconId;
        this.val$logoId = logoId;
        this.val$textId = textId;
        this.name = name;
    }

    @Override
    public final void run() {
        this.manager.master.showDeliciousIconAd(this.val$deliciousId, this.val$iconId, this.val$logoId, this.val$textId, this.name);
    }
}
