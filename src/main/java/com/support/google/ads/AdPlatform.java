/*
 * Holds an ordered list of Ad2 objects for one ad type, built from the slots of a config, and
 * loads and shows them as one unit. setup fills the list through the subclass's createAd, keeping
 * only slots whose platform count in RemoteConfig2.keyCounts is 1, and starts a load when the
 * config asks for caching. Loading either fires every ad at once and merges the results, or walks
 * the list one ad at a time, wrapping round, until one loads or every ad has failed. showAd plays
 * the first ready ad and, with preload on, reloads after it closes or fails.
 */
package com.support.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdService;
import com.support.google.RemoteConfig2;

import java.util.ArrayList;

// 管理单一广告列表, ORDER, MERGE
public abstract class AdPlatform implements AdService {
    /**
     * Label used in the log messages.
     */
    protected String tag;
    /**
     * From config.loadAll: true makes loadAds start every ad at once, false loads them one by one.
     */
    protected boolean loadAll;
    /**
     * From config.cache: loads start on setup, on checkAdOrLoad misses and after a show closes or
     * fails only when this is true.
     */
    protected boolean preload;

    protected int typeId;

    /**
     * Order matters: one-by-one loading and showAd both try ads in list order.
     */
    protected ArrayList<Ad2> platforms = new ArrayList<Ad2>();
    protected AdRequestContext consent;
    protected Context appContext;
    /**
     * Next list position for loadNextAd; reset to 0 at the start of each one-by-one pass.
     */
    private int loadIndex;
    /**
     * True while a one-by-one pass runs; a new pass is refused until it clears or 10 seconds pass.
     */
    boolean loadingOne;

    protected abstract Ad2 createAd(Context context, RemoteConfig2.AdConfig.AdSlot bean);

    public AdPlatform(String tag, int format) {
        this.tag = tag;
        typeId = format;
    }

    public void setup(Context context, RemoteConfig2.AdConfig config, AdRequestContext consent) {
        // Only the application context is kept, while createAd still receives the context passed
        // in.
        appContext = context.getApplicationContext();
        preload = config.cache;
        this.consent = consent;
        loadAll = config.loadAll;
        for (RemoteConfig2.AdConfig.AdSlot slot : config.slots) {
            // A slot is used only when its platform's count in keyCounts is exactly 1; other slots
            // are logged and skipped.
            if (RemoteConfig2.keyCounts.get(slot.platform) == 1) {
                try {
                    // A throwing createAd is printed and skipped so the remaining slots still
                    // load, and a null result is dropped.
                    Ad2 ad = createAd(context, slot);
                    if (ad != null) {
                        ad.setConsent(consent);
                        platforms.add(ad);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            } else {
                SdkLog.log("Ads#platform " + slot.platform + " is not supported in this device");
            }
        }
        // With caching on, the first load starts right after the list is built, using the callback
        // that only logs.
        if (preload) {
            loadDefault();
        }
    }

    public final boolean hasValidAd() {
        for (Ad2 ad : platforms) {
            if (ad.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any ad is ready; otherwise returns false at once and, when preload is on,
     * posts a load that runs later.
     */
    public boolean checkAdOrLoad() {
        for (Ad2 ad : platforms) {
            if (ad.isReady()) {
                return true;
            }
        }
        Log.d("Ads", "ad not valid, trigger load one");
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                if (preload) {
                    loadAds(dummyLoadCallback);
                }
            }
        });
        return false;
    }

    protected final void loadDefault() {
        loadAds(dummyLoadCallback);
    }

    /**
     * Logs results only, for background loads whose outcome no caller waits on.
     */
    Ad2.AdLoadCallback dummyLoadCallback = new Ad2.AdLoadCallback() {
        @Override
        public void onAdLoadSuccess(Ad2 ad) {
            SdkLog.log("Ads#dummy load success " + ad);
        }

        @Override
        public void onAdLoadFails(Ad2 ad) {
            SdkLog.log("Ads#dummy load fails " + ad);
        }
    };

    /**
     * With loadAll, every ad loads at once and callback gets at most one success: the first
     * already-ready ad or the first to load. With an empty list the callback fails at once.
     */
    public void loadAds(final Ad2.AdLoadCallback callback) {
        if (loadAll) {
            SdkLog.log("Ads#" + tag + " load all start...");
            Ad2.AdLoadCallback merged = new Ad2.AdLoadCallback() {
                private final Boolean lock = true;

                // Counts failures only, so callback fails only when every ad has failed. Example
                // with 3 ads where one loads and two fail: one success is reported, the counter
                // stops at 1 and no failure follows.
                private int remaining = platforms.size();
                boolean done;

                @Override
                public void onAdLoadSuccess(Ad2 ad) {
                    synchronized (lock) {
                        if (!done) {
                            done = true;
                            if (callback != null) {
                                callback.onAdLoadSuccess(ad);
                            }
                        }
                        SdkLog.log("Ads#" + tag + " load all success " + ad);
                    }
                }

                @Override
                public void onAdLoadFails(Ad2 ad) {
                    synchronized (lock) {
                        SdkLog.log("Ads#" + tag + " load all fails " + ad);
                        remaining--;
                        if (remaining <= 0) {
                            if (callback != null) {
                                callback.onAdLoadFails(ad);
                            }
                        }
                    }
                }
            };
            // Already-ready ads report success synchronously here, before the others finish
            // loading.
            for (Ad2 ad : platforms) {
                if (ad.isReady()) {
                    merged.onAdLoadSuccess(ad);
                } else {
                    ad.load(merged, true);
                }
            }
            if (platforms.isEmpty()) {
                merged.onAdLoadFails(null);
            }
        } else {
            loadOneByOne(callback);
        }
    }

    private synchronized void loadOneByOne(final Ad2.AdLoadCallback callback) {
        if (loadingOne) {
            // A pass whose callbacks stopped arriving is abandoned after 10 seconds so loading can
            // restart.
            if (System.currentTimeMillis() - lastLoadTime > 10000) {
                SdkLog.log("Waiting for 10s, but no callback invoked");
                loadingOne = false;
            }
        }
        if (!loadingOne) {
            loadIndex = 0;
            loadingOne = true;
            lastLoadTime = System.currentTimeMillis();
            SdkLog.log("Load one by one, " + tag + " total size: " + platforms.size());
            loadNextAd(new Ad2.AdLoadCallback() {
                // One attempt per ad. Example with 3 ads: failures drop this to 2, 1 and 0, and at
                // 0 the pass ends with callback failing. With no ads it starts at 0, the first
                // failure drops it below 1 and the pass ends.
                int remaining = platforms.size();

                @Override
                public void onAdLoadSuccess(Ad2 ad) {
                    // Any success ends the pass, so a new one can start.
                    loadingOne = false;
                    SdkLog.log("Ads#" + tag + " load one success " + ad);
                    if (callback != null) {
                        callback.onAdLoadSuccess(ad);
                    }
                }

                @Override
                public void onAdLoadFails(Ad2 ad) {
                    SdkLog.log("Ads#" + tag + " load one fails " + remaining + " " + ad);
                    remaining--;
                    if (remaining > 0) {
                        loadNextAd(this);
                    } else {
                        loadingOne = false;
                        if (callback != null) {
                            callback.onAdLoadFails(ad);
                        }
                    }
                }
            });
        } else {
            // A request during a running pass fails at once with a null ad and is not queued.
            SdkLog.log("Ads#" + tag + " is loading... ignore... 1");
            if (callback != null) {
                callback.onAdLoadFails(null);
            }
        }
    }

    private long lastLoadTime = 0;

    /**
     * With no ads at all, the pass fails at once. The index advances before load, so a callback
     * that fires synchronously already sees the next position.
     */
    private void loadNextAd(Ad2.AdLoadCallback callback) {
        if (loadIndex < platforms.size()) {
            Ad2 ad = platforms.get(loadIndex);
            SdkLog.log("Ad Class " + ad.getClass().getName() + ", loadOneIndex: " + loadIndex);
            if (ad.isReady()) {
                // do not load internal
                SdkLog.log("Ads#" + tag + " valid, load success...");
                if (callback != null) {
                    callback.onAdLoadSuccess(ad);
                }
                // For a ready ad the success callback runs before the index moves.
                loadIndex = nextIndex(loadIndex, platforms.size());
            } else {
                SdkLog.log("Ads#" + tag + " load one start...");
                // load internal
                loadIndex = nextIndex(loadIndex, platforms.size());
                ad.load(callback, false);
            }
        } else if (callback != null) {
            callback.onAdLoadFails(null);
        }
    }

    protected final boolean showAd(final Ad2.AdShowCallback callback) {
        // Shows the first ready ad in list order; other ready ads stay for later calls.
        for (Ad2 ad : platforms) {
            if (ad.isReady()) {
                ad.show(new Ad2.AdShowCallback() {
                    @Override
                    public void onAdShow() {
                        // The wrapper tells the ad itself about the show and the click before
                        // passing each event on.
                        ad.onShown();
                        if (callback != null) {
                            callback.onAdShow();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (preload) {
                            Log.d("Ads", "AdClosed, load other ad");
                            loadDefault();
                        }
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        ad.onClicked();
                        if (callback != null) {
                            callback.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShowFails() {
                        if (preload) {
                            loadDefault();
                        }
                        if (callback != null) {
                            callback.onAdShowFails();
                        }
                    }

                    @Override
                    public void onAdReward(boolean result) {
                        if(callback != null){
                            callback.onAdReward(result);
                        }
                    }
                });
                // The fade transition goes to the current activity right after show is called;
                // true means a show was started, not that it displayed.
                Activity activity = SdkEnv.getActivity();
                if (activity != null) {
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                return true;
            }
        }
        // With no ready ad, a reload starts when preload is on and the failure is reported
        // synchronously.
        if (preload) {
            loadAds(dummyLoadCallback);
        }
        if (callback != null) {
            callback.onAdShowFails();
        }
        return false;
    }

    @Override
    public void release() {
        // Each ad is released before the list is emptied; afterwards hasValidAd returns false and
        // an all-at-once load fails at once until setup adds ads again.
        for (Ad2 ad : platforms) {
            ad.release();
        }
        try {
            platforms.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps to 0 at the end of the list: with total 3, 0 gives 1, 1 gives 2 and 2 gives 0.
     */
    private static int nextIndex(int value, int total) {
        value++;
        if (value >= total) {
            value = 0;
        }
        return value;
    }
}
