/*
 * Groups the callbacks ModuleAds takes for native ads: a click or scroll reported by tag, and a
 * load that hands back the filled view or reports failure.
 */
package com.android.client;

import android.view.View;

/**
 * The game's listeners of native ad views.
 */
public interface ClientNativeAd {
    interface NativeAdClickListener {
        void onNativeAdClicked(String tag);
    }

    interface NativeAdLoadListener {
        void onNativeAdLoadSuccess(View view);

        void onNativeAdLoadFails();
    }

    interface NativeAdScrollListener {
        void onNativeAdScrolled(String tag);
    }
}
