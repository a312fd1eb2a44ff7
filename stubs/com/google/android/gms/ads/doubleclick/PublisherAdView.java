// Stand-in for the Google Mobile Ads SDK (Ad Manager): a banner view; it does not refresh, so pause and resume
// have nothing to stop.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {
    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }

    public void resume() {
    }

    public void pause() {
    }
}
