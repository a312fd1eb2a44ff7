package com.support.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * An ad shown as a view of the activity (banners).
 */
public interface AdLifecycle {
    /**
     * Every banner slot's adapter must implement this, because BannerAdManager casts to it.
     */
    View getView();

    default void attach(Activity activity) {
    }

    default void hide() {
    }

    default void onResume(Activity activity) {
    }

    default void onPause() {
    }
}
