/*
 * Posts a page's reload on the main looper DELAY milliseconds (five seconds) later, then looks the
 * page up by name and calls its loadDefault.
 */
package com.support.google.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Reloads a reward page later, once: a page already waiting is not scheduled again.
 */
final class ReloadScheduler {
    static final long DELAY = 5000;
    /**
     * Names of pages with a reload posted and not yet run; add returns false for a name already
     * here, so schedule posts nothing for it.
     */
    private final Set<String> pending = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    void schedule(final String page) {
        if (pending.add(page)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removed before loading, so a schedule call made during or after loadDefault
                    // posts again.
                    pending.remove(page);
                    RewardAdManager manager = RewardAdManager.get(page);
                    // initAll may have released and unregistered the page in the meantime.
                    if (manager != null) {
                        manager.loadDefault();
                    }
                }
            }, DELAY);
        }
    }
}
