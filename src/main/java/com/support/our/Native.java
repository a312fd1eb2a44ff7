package com.support.our;

import android.content.Context;

import com.android.common.SdkCache;
import com.support.google.RemoteConfig2;
import com.support.google.ads.BaseNativeAdapter;
import com.support.google.ads.NativeAd;

import java.util.List;

/**
 * The cross-promotion channel's native adapter: each load offers the config's next app. The apps'
 * icons and banners are cached under the names NativeAdBinder reads them by.
 */
public class Native extends BaseNativeAdapter {
    private int next;

    @Override
    public void init(Context context, RemoteConfig2.AdConfig.AdSlot adSlot) {
        super.init(context, adSlot);
        for (RemoteConfig2.AppEntry app : RemoteConfig2.getInstance().apps) {
            // The prefixes give an app's icon and banner separate cache entries even when both
            // URLs are equal.
            SdkCache.cache().cacheUrl(-1, "icon" + app.icon, app.icon, false, null);
            SdkCache.cache().cacheUrl(-1, "banner" + app.banner, app.banner, false, null);
        }
    }

    @Override
    public NativeAd createNativeAd() {
        List<RemoteConfig2.AppEntry> apps = RemoteConfig2.getInstance().apps;
        // Round robin over the apps: with 3 apps, loads take 0, 1, 2, 0, ... The apps list must
        // not be empty here.
        return new NativeAdBinder(slot.id, apps.get(next++ % apps.size()));
    }
}
