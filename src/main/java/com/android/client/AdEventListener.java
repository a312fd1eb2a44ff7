package com.android.client;

/**
 * Hears every ad's load, show and click; kind is 1 full, 2 video, 3 banner, 4 native.
 */
public class AdEventListener {
    /**
     * Every event does nothing unless overridden, so a game overrides only what it needs.
     */
    public void onAdLoaded(String tag, String channel, int kind) {
    }

    public void onAdShow(String tag, String channel, int kind) {
    }

    public void onAdClicked(String tag, String channel, int kind) {
    }
}
