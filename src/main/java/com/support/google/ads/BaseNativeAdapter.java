package com.support.google.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.SdkEnv;
import com.support.google.ads.view.NativeViewTags;

/**
 * Base of the native adapters: a load makes a native ad with createNativeAd and keeps it until a
 * view takes it.
 */
public abstract class BaseNativeAdapter extends BaseAdAdapter {
    /**
     * Null until a load succeeds. IconAdManager clears it when a view takes the ad.
     */
    NativeAd nativeAd;

    public abstract NativeAd createNativeAd();

    @Override
    public void loadAd(final AdLoadCallback callback, boolean eea) {
        try {
            NativeAd ad = createNativeAd();
            // The ad gets its adapter before load, so notifyLoaded can reach the adapter while the
            // load runs.
            if (ad instanceof NativeAdBase) {
                ((NativeAdBase) ad).adapter = this;
            }
            ad.setListener(requestContext);
            ad.load(new NativeAd.NativeLoadListener() {
                @Override
                public void onResult(NativeAd ad, int code) {
                    // Any non-zero code counts as a failure.
                    if (code != 0) {
                        callback.onAdLoadFails(BaseNativeAdapter.this);
                        return;
                    }
                    // Kept before the callback runs, so isReady is already true inside
                    // onAdLoadSuccess.
                    nativeAd = ad;
                    // Ads on NativeAdBase report their load themselves.
                    if (!(ad instanceof NativeAdBase)) {
                        onLoadDone();
                    }
                    callback.onAdLoadSuccess(BaseNativeAdapter.this);
                }
            });
        } catch (Exception e) {
            // A failure while creating or starting the load is reported as a load failure, not
            // thrown.
            e.printStackTrace();
            callback.onAdLoadFails(this);
        }
    }

    @Override
    public boolean isLoaded() {
        return nativeAd != null;
    }

    public void detachView(View view) {
        AdPage.detach(view);
    }

    /**
     * Inflates the layout into the ad's container, or alone when it has none, and binds the ad.
     */
    public View getView(int layout, NativeAd ad, NativeAd.NativeAdShowListener listener) {
        // With a container the inflated layout is attached to it and the container is returned, so
        // the tags are looked up there.
        View view = LayoutInflater.from(SdkEnv.getActivity()).inflate(layout, ad.getContainer());
        return bindView(ad, view, listener);
    }

    /**
     * Binds the assets into the tagged views that the view holds and registers it: the ad counts
     * as shown, and its clicks are reported before the listener hears them.
     */
    View bindView(NativeAd ad, View view, final NativeAd.NativeAdShowListener listener) {
        View v;
        // Each tagged view must be of the type its binder takes, or the cast throws.
        if ((v = view.findViewWithTag(NativeViewTags.TITLE)) != null) {
            ad.bindTitle((TextView) v);
        }
        if ((v = view.findViewWithTag(NativeViewTags.BODY)) != null) {
            ad.bindBody((TextView) v);
        }
        if ((v = view.findViewWithTag(NativeViewTags.ICON)) != null) {
            ad.bindIcon((ImageView) v);
        }
        if ((v = view.findViewWithTag(NativeViewTags.MEDIA)) != null) {
            ad.bindMediaView((ViewGroup) v);
        }
        if ((v = view.findViewWithTag(NativeViewTags.ACTION)) != null) {
            ad.bindCallToAction((TextView) v);
        }
        if ((v = view.findViewWithTag(NativeViewTags.CHOICES)) != null) {
            ad.bindAdChoices((ViewGroup) v);
        }
        ad.registerView(view, new NativeAd.NativeAdShowListener() {
            @Override
            public void onNativeAdClicked(NativeAd ad) {
                // The click event goes out first, and only once per impression, yet the listener
                // hears every click.
                onClicked();
                if (listener != null) {
                    listener.onNativeAdClicked(ad);
                }
            }
        });
        // Binding counts as the impression, so a reportShow from the adapter right after is not
        // counted again.
        onShown();
        return view;
    }
}
