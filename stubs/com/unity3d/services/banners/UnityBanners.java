// Stand-in for the Unity Ads SDK: banners. A load hands a banner view (content made from the placement id) to the
// listener later on the main looper, or reports an error; the view reports show and hide as it is attached to and
// detached from a window, and its clicks.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.TextView;

import standin.AdNetworks;

public final class UnityBanners {
    private static IUnityBannerListener listener;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener listener) {
        UnityBanners.listener = listener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        AdNetworks.load(() -> {
            TextView view = new TextView(activity) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    listener.onUnityBannerShow(placementId);
                }

                @Override
                protected void onDetachedFromWindow() {
                    super.onDetachedFromWindow();
                    listener.onUnityBannerHide(placementId);
                }

                @Override
                public boolean performClick() {
                    listener.onUnityBannerClick(placementId);
                    return super.performClick();
                }
            };
            // The banner is a TextView naming the placement, not ad content served by Unity Ads.
            view.setText("Ad " + placementId);
            listener.onUnityBannerLoaded(placementId, view);
        }, () -> listener.onUnityBannerError("No fill for " + placementId));
    }
}
