package com.support.google.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.support.google.RemoteConfig2;

import java.util.Map;

/**
 * A page of one ad format: its slots' adapters are made by name from the slots' platforms. Each
 * format's manager keeps its pages by name.
 */
abstract class AdPage extends AdPlatform {
    AdPage(String tag, int format) {
        super(tag, format);
    }

    /**
     * A page of the same name replaces the earlier one in the map.
     */
    static <T extends AdPage> T register(Map<String, T> pages, T page) {
        pages.put(page.tag, page);
        return page;
    }

    /**
     * Releases each page, then empties the map, so get returns null until create runs again.
     */
    static void releaseAll(Map<String, ? extends AdPage> pages) {
        for (AdPage page : pages.values()) {
            page.release();
        }
        pages.clear();
    }

    /**
     * Takes an ad view off its parent.
     */
    public static void detach(View view) {
        // A null view or one with no parent is left as is. A parent must be a ViewGroup.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected Ad2 createAd(Context context, RemoteConfig2.AdConfig.AdSlot bean) {
        // Throws IllegalStateException when the adapter class cannot be made.
        return BaseAdAdapter.create(context, bean, tag);
    }

    public void load(Context context, RemoteConfig2.AdConfig ads, AdRequestContext consent) {
        setup(context, ads, consent);
    }

    public boolean isReady() {
        return hasValidAd();
    }

    /**
     * The first ready ad in slot order, or null.
     */
    Ad2 ready() {
        // Earlier slots win over later ones when both are ready.
        for (Ad2 ad : platforms) {
            if (ad.isReady()) {
                return ad;
            }
        }
        return null;
    }
}
