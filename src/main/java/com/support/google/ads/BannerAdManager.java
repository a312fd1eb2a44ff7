package com.support.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.android.common.SdkEnv;
import com.support.google.RemoteConfig2;

import java.util.HashMap;
import java.util.Map;

/**
 * The banner pages: a page shows the view of its first loaded banner on the current activity.
 */
public final class BannerAdManager extends AdPage {
    /**
     * Shared by all banner pages and keyed by page name. initAll releases and empties it.
     */
    private static final Map<String, BannerAdManager> pages = new HashMap<>();
    private View shown;

    public static BannerAdManager get(String name) {
        return pages.get(name);
    }

    public static BannerAdManager create(String name) {
        return register(pages, new BannerAdManager(name));
    }

    public static void initAll() {
        releaseAll(pages);
    }

    private BannerAdManager(String name) {
        super(name, RemoteConfig2.AdConfig.BANNER);
    }

    /**
     * Takes the view off its parent, so that it can be attached again.
     */
    public static void attach(View view) {
        detach(view);
    }

    /**
     * The view of the first loaded banner, or null.
     */
    public View getView() {
        Ad2 ad = ready();
        // A banner adapter that does not implement AdLifecycle makes this cast throw.
        return ad != null ? ((AdLifecycle) ad).getView() : null;
    }

    /**
     * pos 1 puts the banner at the top, any other at the bottom, centred; a non-zero ani fades it
     * in.
     */
    public void show(int pos, int ani) {
        View view = getView();
        Activity activity = SdkEnv.getActivity();
        // Without a loaded banner and a current activity nothing changes, and the banner already
        // shown stays.
        if (view == null || activity == null) {
            return;
        }
        // Only one banner per page shows, so the earlier view comes off first.
        close();
        // addContentView throws for a view that still has a parent, so the view may have to come
        // off another one.
        detach(view);
        int gravity = Gravity.CENTER_HORIZONTAL | (pos == 1 ? Gravity.TOP : Gravity.BOTTOM);
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        if (ani != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        }
        shown = view;
    }

    /**
     * Takes the view off its parent and destroys the banner that shows it; a cached page loads
     * another.
     */
    public void destroy(View view) {
        detach(view);
        for (Ad2 ad : platforms) {
            // Compares by identity, so every ad holding this exact view is released.
            if (((AdLifecycle) ad).getView() == view) {
                ad.release();
            }
        }
        checkAdOrLoad();
    }

    public void close() {
        // When nothing is shown, detach skips the null view.
        detach(shown);
        shown = null;
    }
}
