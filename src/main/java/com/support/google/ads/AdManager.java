/*
 * Acts as the single entry point that builds and drives per-page ad managers for reward, banner,
 * interstitial and native icon ads. initialize runs its setup once: it loads a master handler by
 * reflection, then preloadAds creates a consent object and a manager for each enabled config in
 * RemoteConfig2 and starts its load. Later show, ready and view calls look up the manager by page
 * name, and full-screen and reward shows retry with the page named fallback. The home-ad methods
 * walk the synced group order and use a seconds timestamp in SdkCache as a cooldown. The inner
 * Runnables wrap these calls, or master's calls, for running elsewhere.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdService;
import com.support.google.RemoteConfig2;
import com.support.google.ads.view.icon.IconViewListener;

public final class AdManager implements AdService {
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach it.
     */
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
    }

    /**
     * Set by initMaster through reflection and left null when the class cannot be found or
     * created; the Show and Close runnables call it directly.
     */
    public MasterHandler master;

    /**
     * Receives closeLoading when the home ad started by ShowHomeAd closes or fails to show.
     */
    public Ad2.LoadingListener loadingListener;

    /**
     * Created lazily by preloadAds through initConsent and handed to every manager's load; once
     * initConsent has run it is not null, since any failure installs NoOpConsent.
     */
    public AdRequestContext consent;

    /**
     * Read and set under synchronized(this) in initialize, so only one caller gets to run the
     * setup.
     */
    private boolean started;
    public boolean inited;

    public boolean enabled;
    public boolean autoLoad;
    public boolean ready;

    /**
     * Receives the reward pages that isRewardAvailable finds not ready, with the fallback not
     * ready either.
     */
    private ReloadScheduler reloader = new ReloadScheduler();

    private void initConsent(Context context) {
        try {
            SdkLog.log("Consent#create: gdpr");
            // The class must exist and extend AdRequestContext; otherwise forName or asSubclass
            // throws and the catch installs NoOpConsent.
            Class<? extends AdRequestContext> consentClass = Class.forName("com.support.gdpr.Consent")
                    .asSubclass(AdRequestContext.class);
            AdRequestContext consentObject = consentClass.newInstance();
            // init runs before the field is assigned, so if init throws, the field gets the no-op
            // consent instead of a half-set object.
            consentObject.init(context, RemoteConfig2.getInstance().gdpr);
            consent = consentObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            consent = new NoOpConsent();
        }
    }

    /**
     * Returns null when no banner manager is registered under the name.
     */
    public static View getBannerView(final String name) {
        BannerAdManager manager = BannerAdManager.get(name);
        if (manager != null) {
            return manager.getView();
        }
        return null;
    }

    public static void attachBannerView(final String name, final View view) {
        BannerAdManager manager = BannerAdManager.get(name);
        if (manager != null) {
            // The name only gates the call; attach is static and receives the view alone.
            BannerAdManager.attach(view);
        }
    }

    /**
     * Takes the view off its parent and destroys the named page's banner that shows it.
     */
    public static void destroyBannerView(final String name, final View view) {
        BannerAdManager manager = BannerAdManager.get(name);
        if (manager != null) {
            manager.destroy(view);
        }
    }

    public final void showFullAd(final String page, final Ad2.AdShowCallback listener) {
        // The lookup and show run in a task posted with SdkEnv.post, so this method returns before
        // the outcome is known and the result reaches only listener.
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#show full " + page);
                boolean success = false;
                InterstitialAdManager manager = InterstitialAdManager.get(page);
                if (manager != null) {
                    success = manager.show(listener);
                    //尝试播放备用
                    if (!success) {
                        /*** 全屏广告备用逻辑 */
                        manager = InterstitialAdManager.get("fallback");
                        if (manager != null) {
                            success = manager.show(listener);
                        }
                    }
                }
                // onAdShowFails fires once, after the page and, where tried, the fallback both
                // failed to show, and is skipped when listener is null.
                if (!success) {
                    if (listener != null) {
                        listener.onAdShowFails();
                    }
                }
            }
        });
    }

    public final void showVideoAd(final String page, final Ad2.AdShowCallback listener) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                SdkLog.log("AdMaster#show video " + page);
                boolean success = false;
                RewardAdManager manager = RewardAdManager.get(page);
                if (manager != null) {
                    success = manager.show(listener);

                    if (!success) {
                        SdkLog.log("Reward ad " + page + " not available, will try to show the fallback");

                        /*** 激励广告备用逻辑 */
                        manager = RewardAdManager.get("fallback");
                        if (manager != null) {
                            success = manager.show(listener);

                            if (success) {
                                SdkLog.log("Reward ad " + page + " fallback show successfully");
                            }
                        }
                    }
                }
                if (!success) {
                    if (listener != null) {
                        listener.onAdShowFails();
                    }
                }
            }
        });
    }

    /**
     * Example: page not ready and fallback ready returns true with no reload; page and fallback
     * both not ready schedules a reload of the page and returns false; an unconfigured page
     * returns false without touching the fallback.
     */
    public final boolean isRewardAvailable(String page) {
        RewardAdManager manager = RewardAdManager.get(page);
        if (manager == null) {
            SdkLog.log("AdMaster", "video ad " + page + " not configured");
            return false;
        }

        boolean result = manager.isReady();
        if (result) {
            SdkLog.log("AdMaster", "reward ad available");
        } else {
            SdkLog.log("AdMaster", "reward ad NOT available, will check the fallback reload");
            RewardAdManager fallback = RewardAdManager.get("fallback");
            if (fallback != null && fallback.isReady()) {
                SdkLog.log("AdMaster", "Fallback reward is  available, result reward");
                return true;
            }
            // Only the page is scheduled, never the fallback.
            reloader.schedule(page);
        }
        return result;
    }

    public static boolean isIconAdReady(String page) {
        IconAdManager manager = IconAdManager.get(page);
        if (manager != null) {
            return manager.isReady();
        }
        return false;
    }

    public static View getIconAdView(final String name, int layout, NativeAd.NativeAdShowListener listener) {
        IconAdManager manager = IconAdManager.get(name);
        if (manager != null) {
            return manager.getView(layout, listener);
        }
        return null;
    }

    /**
     * bg, fg and normal are passed through unchanged to IconAdManager.createView; an unknown name
     * gives null.
     */
    public static View createIconAdView(
            final String name,
            int bg, int fg, int normal,
            NativeAd.NativeAdShowListener listener,
            IconViewListener viewListener) {
        IconAdManager manager = IconAdManager.get(name);
        if (manager != null) {
            return manager.createView(bg, fg, normal, listener, viewListener);
        }
        return null;
    }

    public static void closeIconAdView(final String name, final View view) {
        IconAdManager manager = IconAdManager.get(name);
        if (manager != null) {
            // As with banners, the name only gates the static detach of the view.
            IconAdManager.detach(view);
        }
    }

    // Load all ad pages
    public final void preloadAds(Context context, boolean video) {
        RemoteConfig2 remote = RemoteConfig2.getInstance();
        // Consent is created on the first call only and the same object is handed to every manager
        // loaded afterwards.
        if (consent == null) {
            initConsent(context);
        }
        // Reward ads load only when video is true and the context is an Activity; banners and
        // native ads load for any context.
        if (video && (context instanceof Activity)) {
            RewardAdManager.initAll();
            for (RemoteConfig2.AdConfig ads : remote.rewardAds.values()) {
                if (ads.enabled) {
                    RewardAdManager manager = RewardAdManager.create(ads.name);
                    manager.load(context, ads, consent);
                }
            }
        }
        // Each ad kind calls initAll before creating managers from its enabled configs; disabled
        // configs are skipped.
        BannerAdManager.initAll();
        if (remote.bannerAds != null && remote.bannerAds.size() > 0) {
            for (RemoteConfig2.AdConfig ads : remote.bannerAds.values()) {
                if (ads.enabled) {
                    BannerAdManager manager = BannerAdManager.create(ads.name);
                    manager.load(context, ads, consent);
                }
            }
        }
        // full ad is only activity support now
        InterstitialAdManager.initAll();
        // Interstitials also need an Activity but, unlike reward ads, do not depend on the video
        // flag.
        if (remote.fullAds != null && remote.fullAds.size() > 0 && (context instanceof Activity)) {
            for (RemoteConfig2.AdConfig ads : remote.fullAds.values()) {
                if (ads.enabled) {
                    InterstitialAdManager manager = InterstitialAdManager.create(ads.name);
                    manager.load(context, ads, consent);
                }
            }
        }
        IconAdManager.initAll();
        for (RemoteConfig2.NativeAdConfig ads : remote.nativeAds.values()) {
            if (ads.enabled) {
                IconAdManager manager = IconAdManager.create(ads.name);
                //loading native view
                manager.load(context, ads, consent);
            }
        }
    }

    //初始化模块
    private void initMaster() {
        // Reflection is attempted only while master is null; errors are printed and swallowed,
        // leaving master null.
        if (master == null) {
            try {
                SdkLog.log("delicious#create: master");
                Class<? extends MasterHandler> masterClass = Class.forName("com.support.delicious.Master")
                        .asSubclass(MasterHandler.class);
                master = masterClass.newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only the first call runs the setup. The flag is set under the lock but the work runs outside
     * it, so a second caller can return before loading finishes. Reward ads load too when the
     * context is an Activity.
     */
    public final void initialize(final Context context) {
        boolean run = false;
        synchronized (this) {
            if (!started) {
                started = true;
                run = true;
            }
        }
        if (run) {
            initMaster();
            preloadAds(context, true);
        }
    }

    @Override
    public final void release() {


    }

    public static void registerHomeKey(Activity activity) {
        SdkEnv.registerHomeKey(activity);
    }

    public static void unregisterHomeKey(Activity activity) {
        SdkEnv.unregisterHomeKey(activity);
    }

    /**
     * Returns true only on the home screen, once the remote group is ready, the cooldown has
     * passed and some entry in the group is ready.
     */
    public final boolean shouldShowHomeAd() {
        if (SdkEnv.isHome() && RemoteConfig2.getInstance().isGroupReady()) {
            // The last home-ad time is kept as int seconds, read as 0 when absent. Example: saved
            // 1000, group.time 60 and now 1050 give 50, which is below 60, so nothing counts as
            // ready until now reaches 1060.
            long time = SdkCache.cache().getInt("AD_HOME_TIME", 0);
            RemoteConfig2.GroupOrder group = RemoteConfig2.getInstance().syncGroup;
            long now = System.currentTimeMillis() / 1000;
            if (now - time >= group.time) {
                // orders and ids are read by the same index; entries other than full or video are
                // skipped, and the first ready entry ends the scan.
                for (int i = 0; i < group.orders.length; i++) {
                    String page = group.ids[i];
                    if ("full".equals(group.orders[i])) {
                        if (isFullAdReady(page)) {
                            return true;
                        }
                    } else if ("video".equals(group.orders[i])) {
                        // A reward entry found not ready can schedule a reload of its page as a
                        // side effect of this check.
                        if (isRewardAvailable(page)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike shouldShowHomeAd, this checks neither the home state nor the cooldown; it takes the
     * first ready entry in the same group order.
     */
    public final void showHomeAd(final Ad2.AdShowCallback listener) {
        boolean success = false;
        RemoteConfig2.GroupOrder group = RemoteConfig2.getInstance().syncGroup;
        for (int i = 0; i < group.orders.length; i++) {
            final String page = group.ids[i];
            if ("full".equals(group.orders[i])) {
                if (isFullAdReady(page)) {
                    showFullAd(page, listener);
                    success = true;
                    long now = System.currentTimeMillis() / 1000;
                    // The time is saved when the show is posted, before showFullAd runs, as int
                    // seconds to match the getInt read in shouldShowHomeAd.
                    SdkCache.cache().saveObject("AD_HOME_TIME", (int) now);
                    break;
                }
            } else if ("video".equals(group.orders[i])) {
                if (isRewardAvailable(page)) {
                    showVideoAd(page, listener);
                    success = true;
                    long now = System.currentTimeMillis() / 1000;
                    SdkCache.cache().saveObject("AD_HOME_TIME", (int) now);
                    break;
                }
            }
        }
        // Failure is reported here synchronously, while a chosen entry reports through the posted
        // show.
        if (!success) {
            listener.onAdShowFails();
        }
    }

    public static View attachIconAdView(final String page, final View view) {
        IconAdManager manager = IconAdManager.get(page);
        if (manager != null) {
            return manager.attachView(view);
        }
        return null;
    }

    /**
     * fixPx is passed with a null view, whereas loadIconAdToView passes 0 with its target view; an
     * unknown name fails the load callback at once.
     */
    public static void loadIconAd(final String name, int fixPx, final NativeAd.NativeAdLoadCallback listener, NativeAd.NativeAdShowListener showListener) {
        IconAdManager manager = IconAdManager.get(name);
        if (manager != null) {
            manager.load(fixPx, null, listener, showListener);
        } else {
            listener.onNativeAdLoadFails();
        }
    }

    public static void loadIconAdToView(final String name, View view, final NativeAd.NativeAdLoadCallback listener, NativeAd.NativeAdShowListener showListener) {
        IconAdManager manager = IconAdManager.get(name);
        if (manager != null) {
            manager.load(0, view, listener, showListener);
        } else {
            listener.onNativeAdLoadFails();
        }
    }

    public static NativeAd getNativeAd(final String name) {
        IconAdManager manager = IconAdManager.get(name);
        if (manager != null) {
            return manager.getNativeAd();
        }
        return null;
    }

    public static boolean isBannerAdReady(String page) {
        BannerAdManager manager = BannerAdManager.get(page);
        if (manager != null) {
            return manager.isReady();
        }
        return false;
    }

    // As in showFullAd, an unconfigured page is not ready and the fallback is only consulted when
    // the page is configured
    public static boolean isFullAdReady(String page) {
        InterstitialAdManager manager = InterstitialAdManager.get(page);
        if (manager == null) {
            return false;
        }
        if (manager.isReady()) {
            return true;
        }
        manager = InterstitialAdManager.get("fallback");
        return manager != null && manager.isReady();
    }

    /**
     * Closes the named banner when run; an unknown name does nothing.
     */
    public final class CloseBannerAd implements Runnable {
        final String name;

        public CloseBannerAd(String name) {
            this.name = name;
        }

        @Override
        public final void run() {
            SdkLog.log("AdMaster#close banner");
            BannerAdManager mgr = BannerAdManager.get(name);
            if (mgr != null) {
                mgr.close();
            }
        }
    }

    /**
     * Passes the position, the size and the name to master's icon ad. master is not null-checked
     * here, so it must be set before this runs.
     */
    public final class ShowIcon implements Runnable {
        final int left;
        final int top;
        final int width;
        final int height;
        final String name;

        public ShowIcon(int left, int top, int width, int height, String name) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.name = name;
        }

        @Override
        public final void run() {
            AdManager.this.master.showDeliciousIconAd(this.left, this.top, this.width, this.height, this.name);
        }
    }

    /**
     * Closes master's icon ad, so it too relies on master having been loaded.
     */
    public final class CloseIcon implements Runnable {
        @Override
        public final void run() {
            AdManager.this.master.closeDeliciousIconAd();
        }
    }

    /**
     * Passes the position, the size and the name to master's banner ad. master is not null-checked
     * here, so it must be set before this runs.
     */
    public final class ShowBanner implements Runnable {
        final int left;
        final int top;
        final int width;
        final int height;
        final String name;

        public ShowBanner(int left, int top, int width, int height, String name) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.name = name;
        }

        @Override
        public final void run() {
            AdManager.this.master.showDeliciousBannerAd(this.left, this.top, this.width, this.height, this.name);
        }
    }

    public final class CloseBanner implements Runnable {
        @Override
        public final void run() {
            AdManager.this.master.closeDeliciousBannerAd();
        }
    }

    /**
     * Shows master's video ad under the given name, with no local lookup or fallback.
     */
    public final class ShowVideo implements Runnable {
        final String name;

        public ShowVideo(String name) {
            this.name = name;
        }

        @Override
        public final void run() {
            AdManager.this.master.showDeliciousVideoAd(this.name);
        }
    }

    /**
     * Shows the named banner at pos with animation 0; ShowBannerAdAt does the same with a chosen
     * animation.
     */
    public final class ShowBannerAd implements Runnable {
        final String name;
        final int pos;

        public ShowBannerAd(String name, int pos) {
            this.name = name;
            this.pos = pos;
        }

        @Override
        public final void run() {
            SdkLog.log("AdMaster#show banner " + name + " pos " + pos);
            BannerAdManager mgr = BannerAdManager.get(name);
            if (mgr != null) {
                mgr.show(pos, 0);
            }
        }
    }

    public final class ShowBannerAdAt implements Runnable {
        final String name;
        final int ani;
        final int pos;

        /**
         * Arguments arrive as name, pos, ani, while show takes pos then ani.
         */
        public ShowBannerAdAt(String name, int pos, int ani) {
            this.name = name;
            this.pos = pos;
            this.ani = ani;
        }

        @Override
        public final void run() {
            SdkLog.log("AdMaster#show banner " + name + " pos " + pos + " ani " + ani);
            BannerAdManager mgr = BannerAdManager.get(name);
            if (mgr != null) {
                mgr.show(pos, ani);
            }
        }
    }

    /**
     * Shows the page's interstitial as showFullAd does, with its fallback.
     */
    public final class ShowFullAdAsActivity implements Runnable {
        final String name;

        public ShowFullAdAsActivity(String name) {
            this.name = name;
        }

        @Override
        public final void run() {
            AdManager.this.showFullAd(name, null);
        }
    }

    /**
     * Releases the consent object currently held; the field keeps that object, so a later
     * preloadAds does not create a new one.
     */
    public final class ResetConsent implements Runnable {
        @Override
        public final void run() {
            AdManager.this.consent.release();
        }
    }

    /**
     * Shows the home ad and closes the loading indicator on close or on failure, since
     * onAdShowFails routes to onAdClosed.
     */
    public final class ShowHomeAd implements Runnable {
        @Override
        public final void run() {
            AdManager.this.showHomeAd(new Ad2.AdShowCallback() {
                @Override
                public final void onAdShow() {
                }

                @Override
                public final void onAdShowFails() {
                    onAdClosed();
                }

                @Override
                public final void onAdClosed() {
                    if (AdManager.this.loadingListener != null) {
                        AdManager.this.loadingListener.closeLoading();
                    }
                }

                @Override
                public final void onAdClicked() {
                }

                @Override
                public final void onAdReward(boolean result) {
                }
            });
        }
    }

    /**
     * Loads the named interstitial with listener; an unknown name reports onAdLoadFails(null), and
     * a null listener is skipped.
     */
    public final class LoadFullAd implements Runnable {
        final String name;
        final Ad2.AdLoadCallback listener;

        public LoadFullAd(String name, Ad2.AdLoadCallback listener) {
            this.name = name;
            this.listener = listener;
        }

        @Override
        public final void run() {
            SdkLog.log("AdMaster#load full " + name);
            InterstitialAdManager mgr = InterstitialAdManager.get(name);
            if (mgr != null) {
                mgr.load(listener);
                return;
            }
            if (listener != null) {
                listener.onAdLoadFails(null);
            }
        }
    }
}
