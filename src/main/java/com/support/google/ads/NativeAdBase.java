package com.support.google.ads;

/**
 * Base of the network native ads; they report their own load through notifyLoaded.
 */
public abstract class NativeAdBase implements NativeAd {
    BaseAdAdapter adapter;

    protected void notifyLoaded() {
        // adapter is set only when BaseNativeAdapter starts the load; before that this throws.
        adapter.onLoadDone();
    }
}
