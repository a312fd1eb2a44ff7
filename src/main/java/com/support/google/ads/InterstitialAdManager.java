/*
 * Keeps the pages of the FULL format by name. load and show hand their callback to the inherited
 * loadAds and showAd, and show returns that call's result.
 */
package com.support.google.ads;

import com.support.google.RemoteConfig2;

import java.util.HashMap;
import java.util.Map;

public final class InterstitialAdManager extends AdPage {
    private static final Map<String, InterstitialAdManager> pages = new HashMap<>();

    public static InterstitialAdManager get(String name) {
        return pages.get(name);
    }

    public static InterstitialAdManager create(String name) {
        return register(pages, new InterstitialAdManager(name));
    }

    /**
     * Releases every registered page and empties the map, so get returns null for every name until
     * create registers it again.
     */
    public static void initAll() {
        releaseAll(pages);
    }

    private InterstitialAdManager(String name) {
        super(name, RemoteConfig2.AdConfig.FULL);
    }

    public void load(Ad2.AdLoadCallback callback) {
        loadAds(callback);
    }

    public boolean show(Ad2.AdShowCallback callback) {
        return showAd(callback);
    }
}
