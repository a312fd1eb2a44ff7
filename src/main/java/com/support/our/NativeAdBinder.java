/*
 * Adapts a remote-config app entry to the NativeAd interface, so that a promoted app can be shown
 * through the same calls as a network native ad. The text fields are copied straight from the
 * entry, and the icon and banner images load from URIs that SdkCache builds from prefixed keys.
 * registerView reports a show and makes the root view, plus any child tagged "ad_action", open the
 * store link, report a click and notify the caller. unregisterView removes those listeners through
 * a weak reference, so it only has an effect after registerView. load finishes at once, because
 * the data is already present.
 */
package com.support.our;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.RemoteConfig2;
import com.support.google.ads.AdRequestContext;
import com.support.google.ads.NativeAd;
import com.support.google.stats.Statics;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public final class NativeAdBinder implements NativeAd {
    String placementId;
    /**
     * Entry supplying every value this binder shows or reports; the constructor sets it and
     * nothing here replaces it.
     */
    RemoteConfig2.AppEntry adData;
    /**
     * Kept weak so the binder does not hold the ad view alive; registerView sets it and
     * unregisterView clears it.
     */
    WeakReference<View> viewRef;
    public NativeAdBinder(String placementId, RemoteConfig2.AppEntry appEntry) {
        this.placementId = placementId;
        this.adData = appEntry;
    }

    /**
     * Values are quoted as JSON strings, so a quote or backslash in a field stays in its value.
     */
    @Override
    public final String toJson() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"icon\":").append(JSONObject.quote(adData.icon)).append(",");
        sb.append("\"title\":").append(JSONObject.quote(adData.name)).append(",");
        sb.append("\"desc\":").append(JSONObject.quote(adData.desc)).append(",");
        sb.append("\"action\":").append(JSONObject.quote(adData.action)).append(",");
        // The last pair has no trailing comma, so the output is one valid object, e.g.
        // {"icon":"a.png",...,"image":"b.png"}.
        sb.append("\"image\":").append(JSONObject.quote(adData.banner));
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final void bindTitle(TextView tv) {
        tv.setText(adData.name);
    }

    @Override
    public final void bindSubtitle(TextView tv) {
        // The subtitle and the body both show summary; desc only appears in toJson.
        tv.setText(adData.summary);
    }

    @Override
    public final void bindBody(TextView tv) {
        tv.setText(adData.summary);
    }

    @Override
    public final void bindIcon(ImageView iv) {
        // Builds the cache key from the icon value, e.g. icon "a.png" gives key "icona.png", and
        // turns the returned string into a Uri.
        String iconPath = SdkCache.cache().makeUri("icon"+adData.icon,false);
        iv.setImageURI(Uri.parse(iconPath));
    }

    @Override
    public final void bindMediaView(ViewGroup vg) {
        ImageView imageView = new ImageView(vg.getContext());
        // The cached banner replaces every child of the container and fills it in both dimensions.
        String bannerPath = SdkCache.cache().makeUri("banner"+adData.banner,false);
        imageView.setImageURI(Uri.parse(bannerPath));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        vg.removeAllViews();
        vg.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public final void bindAdChoices(ViewGroup vg) {

    }

    @Override
    public final void bindRating(RatingBar rb) {
    }

    @Override
    public final void bindExtraText(TextView tv) {

    }

    @Override
    public final void bindCallToAction(TextView tv) {
        tv.setText(adData.action);
    }

    @Override
    public final void registerView(View view, NativeAdShowListener listener) {
        // Remembered so unregisterView can later remove the listeners set below.
        viewRef = new WeakReference<>(view);
        //展示统计
        Statics.getInstance().report("native", "show", adData.appId+adData.packageName, 1);
        // One listener instance serves both the root view and the action view, so a click on
        // either opens the store, reports and notifies in the same way.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SdkEnv.openPlayStore(adData.getStoreLink(), "nativeAd");
                //点击统计
                Statics.getInstance().report("native","click",adData.appId+adData.packageName, 1);
                if(listener != null){
                    listener.onNativeAdClicked(NativeAdBinder.this);
                }
            }
        };
        view.setOnClickListener(clickListener);
        // If no child carries the "ad_action" tag, only the root view takes clicks.
        View actionView = view.findViewWithTag("ad_action");
        if (actionView != null) {
            actionView.setOnClickListener(clickListener);
        }
    }

    @Override
    public final void unregisterView() {
        // Does nothing when registerView never ran or the view has already been collected.
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setOnClickListener(null);
            View actionView = viewRef.get().findViewWithTag("ad_action");
            if (actionView != null) {
                actionView.setOnClickListener(null);
            }
            viewRef.clear();
            // Nulling the reference makes a second unregisterView call do nothing.
            viewRef = null;
        }
    }




    @Override
    public final NativeAd load(final NativeLoadListener listener) {
        // Reports the result with code 0 on the caller's thread before returning; listener must
        // not be null here.
        listener.onResult(this,0);
        return this;
    }

    @Override
    public final ViewGroup getContainer() {
        return null;
    }

    @Override
    public final void setListener(AdRequestContext adContext) {
    }
}
