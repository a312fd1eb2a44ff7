/*
 * Adapts a loaded unified native ad to NativeAd. Each bind method copies one field of the ad into
 * the caller's view, registerView attaches the ad and reports clicks to a listener, and destroy
 * releases the ad.
 */
package com.support.admob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.support.google.ads.AdRequestContext;
import com.support.google.ads.NativeAd;

/**
 * A loaded unified native ad as a NativeAd; it is shown in its UnifiedNativeAdView.
 */
public class UnifiedNativeAdWrapper implements NativeAd {
    private final UnifiedNativeAd ad;
    private final UnifiedNativeAdView adView;

    public UnifiedNativeAdWrapper(String page, Context context, UnifiedNativeAd ad) {
        this.ad = ad;
        // Created empty; getContainer hands it out, and the ad is attached only when registerView
        // is given a view of this kind.
        adView = new UnifiedNativeAdView(context);
    }

    @Override
    public String getTitle() {
        return ad.getHeadline();
    }

    @Override
    public void bindTitle(TextView tv) {
        tv.setText(ad.getHeadline());
    }

    @Override
    public void bindBody(TextView tv) {
        tv.setText(ad.getBody());
    }

    @Override
    public void bindIcon(ImageView iv) {
        // Expects the ad to have an icon.
        iv.setImageDrawable(ad.getIcon().getDrawable());
    }

    @Override
    public void bindMediaView(ViewGroup vg) {
        ImageView image = new ImageView(vg.getContext());
        // Expects at least one image; only the first is shown, and it replaces every child of vg.
        image.setImageDrawable(ad.getImages().get(0).getDrawable());
        vg.removeAllViews();
        vg.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void bindAdChoices(ViewGroup vg) {
    }

    @Override
    public void bindRating(RatingBar rb) {
        // Null when the ad has no rating; the bar then keeps its current value.
        Double rating = ad.getStarRating();
        if (rating != null) {
            rb.setRating(rating.floatValue());
        }
    }

    @Override
    public void bindPrice(TextView tv) {
        tv.setText(ad.getPrice());
    }

    @Override
    public void bindStore(TextView tv) {
        tv.setText(ad.getStore());
    }

    @Override
    public void bindCallToAction(TextView tv) {
        tv.setText(ad.getCallToAction());
    }

    @Override
    public void registerView(View view, final NativeAdShowListener listener) {
        // Only a UnifiedNativeAdView gets the ad, but any view gets the click listener, replacing
        // one set before.
        if (view instanceof UnifiedNativeAdView) {
            ((UnifiedNativeAdView) view).setNativeAd(ad);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNativeAdClicked(UnifiedNativeAdWrapper.this);
            }
        });
    }

    /**
     * The ad is loaded already.
     */
    @Override
    public NativeAd load(NativeLoadListener listener) {
        // The listener runs synchronously with result 0, before load returns.
        listener.onResult(this, 0);
        return this;
    }

    @Override
    public ViewGroup getContainer() {
        return adView;
    }

    @Override
    public void setListener(AdRequestContext context) {
    }

    @Override
    public void destroy() {
        ad.destroy();
    }
}
