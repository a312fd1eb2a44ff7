/*
 * Native ad adapter that builds either a unified or an express ad for its slot and adjusts how
 * each kind is rendered and detached. init sets unifiedEnabled to true, so createNativeAd returns
 * a NativeUnifiedAd and getView defers to the base rendering. The express branches apply only when
 * that flag is false.
 */
package com.support.dfp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.support.google.RemoteConfig2;
import com.support.google.ads.BaseNativeAdapter;
import com.support.google.ads.NativeAd;

public class Native extends BaseNativeAdapter {

    /**
     * Chooses between the two ad kinds in createNativeAd and getView; assigned only in init.
     */
    private boolean unifiedEnabled;

    @Override
    public void init(Context context, RemoteConfig2.AdConfig.AdSlot adSlot) {
        super.init(context, adSlot);
        unifiedEnabled = true;
    }

    @Override
    public final NativeAd createNativeAd() {
        if (unifiedEnabled) {
            // The slot is cast to the native slot type, so anything other than a NativeAdSlot
            // throws a ClassCastException.
            return new NativeUnifiedAd(page, context, (RemoteConfig2.NativeAdConfig.NativeAdSlot) slot);
        } else {
            return new NativeExpressAd(page, context, (RemoteConfig2.NativeAdConfig.NativeAdSlot) slot);
        }
    }

    @Override
    public void detachView(View view) {
        // An express view is removed from its parent and given wrap-content frame params so it can
        // be added to another container; any other view uses the base behaviour.
        if (view instanceof NativeExpressAdView) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            super.detachView(view);
        }
    }

    @Override
    public View getView(int layout, NativeAd ad, NativeAd.NativeAdShowListener listener) {
        if (unifiedEnabled) {
            return super.getView(layout, ad, listener);
        } else {
            // Express ads render themselves, so their own container is the view shown and the
            // layout and listener are not used.
            return ad.getContainer();
        }
    }
}
