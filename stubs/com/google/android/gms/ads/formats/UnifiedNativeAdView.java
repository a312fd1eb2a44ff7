// Stand-in for the Google Mobile Ads SDK: the view a unified native ad is shown in; setting the ad reports its
// impression (later on the main looper) and a click on the view reports the ad's click.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class UnifiedNativeAdView extends FrameLayout {
    private UnifiedNativeAd ad;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        this.ad = ad;
        AdNetworks.post(() -> ad.listener.onAdImpression());
    }

    @Override
    public boolean performClick() {
        if (ad != null) {
            ad.listener.onAdClicked();
        }
        return super.performClick();
    }
}
