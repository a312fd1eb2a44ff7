package com.support.google.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * A loaded native ad: its assets are bound into the views of a layout, and the view is registered
 * for clicks. Members that only some ads have do nothing by default.
 */
public interface NativeAd {
    void bindTitle(TextView tv);

    void bindBody(TextView tv);

    void bindIcon(ImageView iv);

    void bindMediaView(ViewGroup vg);

    void bindAdChoices(ViewGroup vg);

    void bindRating(RatingBar rb);

    void bindCallToAction(TextView tv);

    /**
     * BaseNativeAdapter calls this once per binding and counts the binding as the impression.
     */
    void registerView(View view, NativeAdShowListener listener);

    /**
     * The result comes through the listener. BaseNativeAdapter ignores the returned value.
     */
    NativeAd load(NativeLoadListener listener);

    /**
     * The view the ad must be shown in, or null when any view does.
     */
    ViewGroup getContainer();

    /**
     * BaseNativeAdapter calls this with the page's consent before load.
     */
    void setListener(AdRequestContext context);

    default String toJson() {
        return "{}";
    }

    default String getTitle() {
        return null;
    }

    default void bindSubtitle(TextView tv) {
    }

    default void bindExtraText(TextView tv) {
    }

    default void bindPrice(TextView tv) {
    }

    default void bindStore(TextView tv) {
    }

    default void unregisterView() {
    }

    default void destroy() {
    }

    interface NativeAdShowListener {
        void onNativeAdClicked(NativeAd ad);
    }

    interface NativeAdLoadCallback {
        void onNativeAdLoaded();

        void onNativeAdLoadFails();
    }

    interface NativeLoadListener {
        /**
         * code 0 is success, 2 failure.
         */
        void onResult(NativeAd ad, int code);
    }
}
