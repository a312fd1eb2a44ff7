/*
 * Static ad helpers. onCreate starts AdManager once per activity. onResume posts AdManager's home
 * ad when AdManager says it is due. The native methods build views through AdManager.getIconAdView
 * and put them on SdkEnv's current activity. Views put on screen are kept in onScreen under the
 * kind plus the tag, so a second show under one key closes the view shown before. natives keeps
 * the view behind showNativeAd apart, for clickNativeAd.
 */
package com.android.client;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.common.SdkEnv;
import com.support.google.ads.AdManager;
import com.support.google.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The ads part of AndroidSdk: starts the ads with the game's activity, shows the home ad on return
 * from the home screen, and puts native ads into views.
 */
final class ModuleAds {
    /**
     * Seconds between the ads of the scroll view that showNativeAdScrollView puts on screen.
     */
    static final int SCROLL_INTERVAL = 5;
    /**
     * Held weakly, so an old activity can still be collected. It is compared by identity to skip a
     * repeat onCreate for the same activity.
     */
    private static WeakReference<Activity> created;
    // The views of showNativeAd, for clickNativeAd, and the views put on the activity, by key.
    private static final Map<String, View> natives = new HashMap<>();
    /**
     * Keys start with banner or scroll, so one tag can have a banner and a scroll card on screen
     * at the same time.
     */
    private static final Map<String, View> onScreen = new HashMap<>();

    /**
     * AndroidSdk.onCreate calls this twice; AdManager starts the ads only once per process.
     */
    static void onCreate(Activity activity) {
        // A cleared reference yields null, which never equals activity, so a recreated activity
        // registers again.
        if (created != null && created.get() == activity) {
            return;
        }
        created = new WeakReference<>(activity);
        AdManager.registerHomeKey(activity);
        AdManager.getInstance().initialize(activity);
    }

    static void onStart() {
    }

    static void onStop() {
    }

    static void onPause() {
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    static void onResume(Activity activity) {
        AdManager ads = AdManager.getInstance();
        // The loading indicator is shown first. The home ad is then posted through SdkEnv instead
        // of being shown inside this call.
        if (ads.shouldShowHomeAd()) {
            if (ads.loadingListener != null) {
                ads.loadingListener.showLoading();
            }
            // ads.new makes a ShowHomeAd inner instance bound to this AdManager.
            SdkEnv.post(ads.new ShowHomeAd());
        }
    }

    static View peekNativeAdViewWithLayout(String tag, int layoutResId, ClientNativeAd.NativeAdClickListener clickListener) {
        // clicks returns null for a null listener, so the view is then built without a click hook.
        return AdManager.getIconAdView(tag, layoutResId, clicks(tag, clickListener));
    }

    /**
     * A card that shows one native ad and, while it is on screen, the next one every interval
     * seconds; it goes on checking each interval, so a card that is shown again scrolls again.
     */
    static View peekNativeAdScrollViewWithLayout(final String tag, final int interval, final int layoutResId, int cardLayoutResId,
                                                 final ClientNativeAd.NativeAdClickListener clickListener, final ClientNativeAd.NativeAdScrollListener scrollListener) {
        // Without a first ad no card is made and no timer starts.
        View first = peekNativeAdViewWithLayout(tag, layoutResId, clickListener);
        if (first == null) {
            return null;
        }
        // The card layout's root must be a ViewGroup, or this cast fails.
        final ViewGroup card = (ViewGroup) inflate(cardLayoutResId);
        card.addView(first);
        card.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A card that is off the window asks for no new ad, and when no next ad comes back
                // the current one stays.
                View next = card.isAttachedToWindow() ? peekNativeAdViewWithLayout(tag, layoutResId, clickListener) : null;
                if (next != null) {
                    card.removeAllViews();
                    card.addView(next);
                    if (scrollListener != null) {
                        scrollListener.onNativeAdScrolled(tag);
                    }
                }
                // The delay is computed as a long, so interval 5 becomes 5000 ms.
                card.postDelayed(this, interval * 1000L);
            }
        }, interval * 1000L);
        return card;
    }

    static void showNativeAdScrollView(String tag, int layoutResId, int cardLayoutResId) {
        // No click or scroll listener is given, and SCROLL_INTERVAL turns the card every 5000 ms.
        View card = peekNativeAdScrollViewWithLayout(tag, SCROLL_INTERVAL, layoutResId, cardLayoutResId, null, null);
        if (card != null) {
            // The card takes the full width and its own height, pinned to the bottom edge.
            show(tag, "scroll" + tag, card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    static void hideNativeAdScrollView(String tag) {
        // Removes the card from onScreen and passes it to AdManager.closeIconAdView; a tag with
        // nothing shown passes null.
        hide(tag, "scroll" + tag);
    }

    /**
     * The JSON of the first loaded ad, whose view clickNativeAd clicks, or null without one.
     */
    static String showNativeAd(String tag) {
        // The ad is read only for its JSON. The view is built separately and may be null, in which
        // case clickNativeAd does nothing.
        NativeAd ad = AdManager.getNativeAd(tag);
        if (ad == null) {
            return null;
        }
        // Stored with the common native layout and no click listener; a later call for the same
        // tag replaces the view.
        natives.put(tag, peekNativeAdViewWithLayout(tag, R.layout.native_ad_common, null));
        return ad.toJson();
    }

    static void closeNativeAd(String tag) {
        // Only forgets the view kept for clickNativeAd; nothing is taken off the screen.
        natives.remove(tag);
    }

    static void clickNativeAd(String tag) {
        View view = natives.get(tag);
        if (view != null) {
            view.performClick();
        }
    }

    /**
     * Bottom centre, in a box of the size given.
     */
    static boolean showNativeBanner(String tag, String layoutName, int maxWidth, int maxHeight) {
        // For example, 320 and 50 give a 320 by 50 box centred along the bottom edge.
        return showNativeBanner(tag, layoutName, new FrameLayout.LayoutParams(maxWidth, maxHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    static boolean showNativeBanner(String tag, int x, int y, int maxWidth, int maxHeight, String layoutName) {
        // x and y become left and top margins, measured from the top-left corner of the content
        // frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxWidth, maxHeight, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        return showNativeBanner(tag, layoutName, params);
    }

    private static boolean showNativeBanner(String tag, String layoutName, FrameLayout.LayoutParams params) {
        Activity activity = SdkEnv.getActivity();
        // getIdentifier returns 0 when the app's package has no layout of that name; then no ad is
        // asked for and false comes back.
        int layout = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
        View view = layout != 0 ? peekNativeAdViewWithLayout(tag, layout, null) : null;
        if (view == null) {
            return false;
        }
        // Replaces any banner already shown for this tag.
        show(tag, "banner" + tag, view, params);
        return true;
    }

    static void hideNativeBanner(String tag) {
        hide(tag, "banner" + tag);
    }

    static void loadNativeAd(String tag, int layoutResId, ClientNativeAd.NativeAdLoadListener loadListener, ClientNativeAd.NativeAdClickListener clickListener) {
        // A fresh view is inflated on each call, while reLoadNativeAd can refill a view the caller
        // already has.
        reLoadNativeAd(tag, inflate(layoutResId), loadListener, clickListener);
    }

    /**
     * Loads and binds the ad into view, which the load listener then gets.
     */
    static void reLoadNativeAd(String tag, final View view, final ClientNativeAd.NativeAdLoadListener loadListener, ClientNativeAd.NativeAdClickListener clickListener) {
        // loadListener is called without a null check, so callers must pass one.
        AdManager.loadIconAdToView(tag, view, new NativeAd.NativeAdLoadCallback() {
            @Override
            public void onNativeAdLoaded() {
                loadListener.onNativeAdLoadSuccess(view);
            }

            @Override
            public void onNativeAdLoadFails() {
                loadListener.onNativeAdLoadFails();
            }
        }, clicks(tag, clickListener));
    }

    private static View inflate(int layoutResId) {
        // Inflated with no parent, so the root's layout params are dropped and the view stays
        // unattached until it is added.
        return LayoutInflater.from(SdkEnv.getActivity()).inflate(layoutResId, null);
    }

    private static NativeAd.NativeAdShowListener clicks(final String tag, final ClientNativeAd.NativeAdClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new NativeAd.NativeAdShowListener() {
            @Override
            public void onNativeAdClicked(NativeAd ad) {
                listener.onNativeAdClicked(tag);
            }
        };
    }

    private static void show(String tag, String key, View view, FrameLayout.LayoutParams params) {
        // Closing first keeps at most one view per key, both on screen and in onScreen.
        hide(tag, key);
        // addContentView lays the view over the activity's content with the given params.
        SdkEnv.getActivity().addContentView(view, params);
        onScreen.put(key, view);
    }

    private static void hide(String tag, String key) {
        // remove yields the previous view or null, and that value goes to closeIconAdView.
        AdManager.closeIconAdView(tag, onScreen.remove(key));
    }
}
