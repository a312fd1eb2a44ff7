/*
 * Keeps the VIDEO-format pages by name, where ReloadScheduler finds them; show hands the callback
 * to the inherited showAd and returns its result.
 */
package com.support.google.ads;

import com.support.google.RemoteConfig2;

import java.util.HashMap;
import java.util.Map;

public final class RewardAdManager extends AdPage {
    private static final Map<String, RewardAdManager> pages = new HashMap<>();

    public static RewardAdManager get(String name) {
        return pages.get(name);
    }

    public static RewardAdManager create(String name) {
        return register(pages, new RewardAdManager(name));
    }

    /**
     * Releases every page and empties the map, so get returns null until create is called again.
     */
    public static void initAll() {
        releaseAll(pages);
    }

    private RewardAdManager(String name) {
        super(name, RemoteConfig2.AdConfig.VIDEO);
    }

    public boolean show(Ad2.AdShowCallback callback) {
        return showAd(callback);
    }
}
