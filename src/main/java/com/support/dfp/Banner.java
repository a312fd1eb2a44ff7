/*
 * Loads a fixed-size Google Ad Manager banner into a new PublisherAdView on each loadAd call, and
 * exposes that view through getView for the caller to place on screen. loadAd first tears down the
 * previous view and picks an ad size from the slot. It then wires an AdListener that sets the
 * loaded flag and forwards results to the load callback. Finally it sends a request that carries a
 * network extras bundle only for EEA users who have one. onResume and onPause pass the host's
 * lifecycle to the current view.
 */
package com.support.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.support.google.RemoteConfig2;
import com.support.google.ads.Ad2;
import com.support.google.ads.AdLifecycle;
import com.support.google.ads.BaseAdAdapter;

public class Banner extends BaseAdAdapter implements AdLifecycle {
    /**
     * Replaced with a new instance on every loadAd; null until the first load.
     */
    PublisherAdView adView;

    /**
     * True only between onAdLoaded and the next destroy or loadAd.
     */
    boolean loaded;

    @Override
    public void init(Context context, RemoteConfig2.AdConfig.AdSlot adSlot) {
        super.init(context, adSlot);
    }

    @Override
    public void loadAd(final Ad2.AdLoadCallback loadCallback, boolean eea) {
        try {
            // Destroying first clears loaded and releases the previous view, so a reload never
            // leaves two live views or a stale true flag; an exception here is only printed and
            // the load goes on.
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adView = new PublisherAdView(context);
            String size = slot.size;
            // With no named size the slot's own dimensions are used: width 320 and height 50 give
            // new AdSize(320, 50), while a width or height of 0 falls back to the standard banner.
            if (TextUtils.isEmpty(size)) {
                if (slot.width == 0 || slot.height == 0) {
                    adView.setAdSizes(AdSize.BANNER);
                } else {
                    adView.setAdSizes(new AdSize(slot.width, slot.height));
                }
            } else {
                // Unrecognised names fall through to the standard banner, e.g. "wide" gives
                // AdSize.BANNER.
                switch (size) {
                    case "smart":
                        adView.setAdSizes(AdSize.SMART_BANNER);
                        break;
                    case "large":
                        adView.setAdSizes(AdSize.LARGE_BANNER);
                        break;
                    case "full":
                        adView.setAdSizes(AdSize.FULL_BANNER);
                        break;
                    case "rect":
                        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                        break;
                    default:
                        adView.setAdSizes(AdSize.BANNER);
                }
            }
            // The unit id and listener are set before the request below, so no result callback can
            // arrive before they are in place.
            adView.setAdUnitId(slot.id);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    SdkLog.log("Banner#dfp error: " + errorCode);
                    // A failed load reports this adapter back, so the caller can move on; the
                    // destroy before it has cleared the loaded flag.
                    loadCallback.onAdLoadFails(Banner.this);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    onLeftApp();
                }

                @Override
                public void onAdImpression() {
                    onImpression();
                }

                @Override
                public void onAdLoaded() {
                    SdkLog.log("Banner#dfp ok");
                    // Set before the callbacks run, so isLoaded already reports true when the
                    // caller reacts to the success.
                    loaded = true;
                    loadCallback.onAdLoadSuccess(Banner.this);
                    onLoadDone();
                }
            });
            Bundle bundle = requestContext.getBundle();
            // The extras bundle goes into the request only when the request context reports EEA
            // and has a bundle; otherwise a plain request is sent.
            if (requestContext.isEea() && bundle != null) {
                SdkLog.log("Banner#dfp EEA load");
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(MediationBannerAdapter.class, bundle)
                        .addTestDevice("0CE3087180C0906BF7A5437369721923")
                        .build();
                adView.loadAd(adRequest);
            } else {
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice("0CE3087180C0906BF7A5437369721923")
                        .build();
                adView.loadAd(adRequest);
            }
        } catch (Exception|Error e) {
            e.printStackTrace();
            loadCallback.onAdLoadFails(this);
        }

    }

    @Override
    public View getView() {
        return adView;
    }

    /**
     * Nothing to do here: the banner becomes visible once the caller attaches the view returned by
     * getView.
     */
    @Override
    public void showAd(Ad2.AdShowCallback callback) {
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void destroy() {
        loaded = false;
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }
}
