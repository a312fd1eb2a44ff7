// Stand-in for the Google Mobile Ads SDK: what the banner and native express views share. A load fills the view
// later on the main looper with content made from the ad unit id; the impression is reported once the filled view
// is attached to a window, and a click on it as a click that leaves the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.AdNetworks;

public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded, impressed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which throws IllegalStateException when the ad unit id or size is unset,
     * this loads anyway.
     */
    protected void load() {
        AdNetworks.load(() -> {
            TextView content = new TextView(getContext());
            content.setText("Ad " + adUnitId);
            removeAllViews();
            addView(content);
            loaded = true;
            impressed = false;
            listener.onAdLoaded();
            impression();
        }, () -> listener.onAdFailedToLoad(AdNetworks.NO_FILL));
    }

    private void impression() {
        if (loaded && !impressed && isAttachedToWindow()) {
            impressed = true;
            listener.onAdImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impression();
    }

    @Override
    public boolean performClick() {
        if (loaded) {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        }
        return super.performClick();
    }

    public void destroy() {
        loaded = false;
        removeAllViews();
    }
}
