package com.support.google.ads;

import android.view.View;
import android.widget.ImageView;

import com.support.google.RemoteConfig2;
import com.support.google.ads.view.NativeViewTags;
import com.support.google.ads.view.icon.IconViewListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The native pages. A view takes the first loaded ad, which is then used up, and the page loads
 * the next.
 */
public final class IconAdManager extends AdPage {
    private static final Map<String, IconAdManager> pages = new HashMap<>();

    public static IconAdManager get(String name) {
        return pages.get(name);
    }

    public static IconAdManager create(String name) {
        return register(pages, new IconAdManager(name));
    }

    public static void initAll() {
        releaseAll(pages);
    }

    private IconAdManager(String name) {
        super(name, RemoteConfig2.AdConfig.NATIVE);
    }

    /**
     * Takes an ad view off its parent so that it can be attached elsewhere.
     */
    public View attachView(View view) {
        // Every slot's adapter must be a BaseNativeAdapter. The view comes off in the first pass,
        // and later passes find no parent.
        for (Ad2 ad : platforms) {
            ((BaseNativeAdapter) ad).detachView(view);
        }
        return view;
    }

    public NativeAd getNativeAd() {
        // The ad stays with its adapter, so the page still counts it as ready.
        BaseNativeAdapter ad = (BaseNativeAdapter) ready();
        return ad != null ? ad.nativeAd : null;
    }

    /**
     * The first loaded ad bound into the layout, or null.
     */
    public View getView(int layout, NativeAd.NativeAdShowListener listener) {
        return show(layout, null, listener);
    }

    /**
     * An icon view of the first loaded ad on the bg colour, or null.
     */
    public View createView(int bg, int fg, int normal, NativeAd.NativeAdShowListener listener, IconViewListener viewListener) {
        ImageView icon = new ImageView(appContext);
        icon.setTag(NativeViewTags.ICON);
        icon.setBackgroundColor(bg);
        // layout 0 is never inflated, because a view is given.
        return show(0, icon, listener);
    }

    /**
     * Loads, then binds the loaded ad into view when one is given.
     */
    public void load(int fixPx, final View view, final NativeAd.NativeAdLoadCallback callback, final NativeAd.NativeAdShowListener listener) {
        loadAds(new Ad2.AdLoadCallback() {
            @Override
            public void onAdLoadSuccess(Ad2 ad) {
                // Binds the first ready ad of any slot, which need not be the one just loaded.
                if (view != null) {
                    show(0, view, listener);
                }
                callback.onNativeAdLoaded();
            }

            @Override
            public void onAdLoadFails(Ad2 ad) {
                callback.onNativeAdLoadFails();
            }
        });
    }

    private View show(int layout, View view, NativeAd.NativeAdShowListener listener) {
        BaseNativeAdapter adapter = (BaseNativeAdapter) ready();
        if (adapter == null) {
            return null;
        }
        NativeAd ad = adapter.nativeAd;
        // Cleared before binding, so the ad is used up even if binding throws, and checkAdOrLoad
        // sees this adapter as empty.
        adapter.nativeAd = null;
        View shown = view != null ? adapter.bindView(ad, view, listener) : adapter.getView(layout, ad, listener);
        // Runs after the ad is taken, so the page can load the next one.
        checkAdOrLoad();
        return shown;
    }
}
