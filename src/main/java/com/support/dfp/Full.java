/*
 * Loads and shows a Google Ad Manager interstitial for one ad slot. init must run first, because
 * it creates the PublisherInterstitialAd and sets its unit id, and loadAd and showAd both reuse
 * that object. loadAd installs a listener that records success in the loaded flag and reports to
 * the load callback. showAd swaps in a second listener that routes open, leave-app, close and
 * failure events to the show callback, then shows the ad.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Bundle;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.support.google.RemoteConfig2;
import com.support.google.ads.Ad2;
import com.support.google.ads.BaseAdAdapter;

public class Full extends BaseAdAdapter {

    /**
     * Created once in init and reused across every load and show.
     */
    private PublisherInterstitialAd interstitialAd;

    private boolean loaded;

    @Override
    public void init(Context context, RemoteConfig2.AdConfig.AdSlot adSlot) {
        super.init(context, adSlot);
        interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(adSlot.id);
    }

    @Override
    public void loadAd(final Ad2.AdLoadCallback loadCallback, boolean eea) {
        try {
            // Cleared up front so isLoaded stays false while a new request is in flight.
            loaded = false;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    SdkLog.log("Full#dfp error: " + errorCode);
                    loaded = false;
                    loadCallback.onAdLoadFails(Full.this);
                }

                @Override
                public void onAdLoaded() {
                    loaded = true;
                    SdkLog.log("Full#dfp ok");
                    loadCallback.onAdLoadSuccess(Full.this);
                    onLoadSuccess();
                }
            });

            Bundle bundle = requestContext.getBundle();
            // Network extras go into the request only for EEA users with a bundle.
            if (requestContext.isEea() && bundle != null) {
                SdkLog.log("Full#dfp EEA load");
                interstitialAd.loadAd(new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(MediationInterstitialAdapter.class, bundle).build());
            } else {
                interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            }
        } catch (Exception|Error e) {
            e.printStackTrace();
            loadCallback.onAdLoadFails(this);
        }
    }

    @Override
    public void showAd(final Ad2.AdShowCallback showCallback) {
        // Replacing the listener detaches the load callback; a load failure that arrives while
        // this listener is set is reported as a show failure instead.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                showCallback.onAdShow();
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app is what the caller receives as a click; onAdClicked itself does
                // nothing.
                showCallback.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                showCallback.onAdClosed();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                showCallback.onAdShowFails();
            }
        });
        // Cleared before show is called, so isLoaded reports false from the moment a show is
        // requested.
        loaded = false;
        interstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        return loaded && !isShowing();
    }
}
