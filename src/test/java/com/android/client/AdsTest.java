/*
 * Runs the SDK's ad calls end to end on a Robolectric activity. Each test drives AndroidSdk, lets
 * the main looper work with idle() or idleFor, and steers the networks through AdNetworks (click,
 * close, failLoads). It then checks what each Calls listener heard against the show and click
 * events gathered in events. setUp resets the networks and reloads every page, so each test starts
 * with loaded ads.
 */
package com.android.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.SdkEnv;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.support.google.RemoteConfig2;
import com.support.google.ads.AdEvents;
import com.support.google.ads.AdManager;
import com.support.google.ads.Ad2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdNetworks;

/**
 * The ad jobs through AndroidSdk, with the config's pages on the ad network stand-ins.
 */
public class AdsTest extends SdkTestBase {
    /**
     * The activity started for this test; the native and scroll tests add views to its content
     * frame.
     */
    private Activity activity;
    /**
     * Filled by the listener registered in setUp as "show|click tag channel kind"; each new test
     * instance starts it empty.
     */
    private final List<String> events = new ArrayList<>();

    /** Records what a listener hears, by short names. */
    public static class Calls extends AdListener implements AndroidSdk.HomeAdListener, ClientNativeAd.NativeAdLoadListener,
            ClientNativeAd.NativeAdClickListener, ClientNativeAd.NativeAdScrollListener {
        /**
         * Entries are kept in arrival order, so tests check the sequence as well as each callback.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * The view from the last native load, read back by the native test.
         */
        View view;

        @Override public void onAdLoadSuccess(Ad2 ad) { calls.add("loaded"); }
        @Override public void onAdLoadFails(Ad2 ad) { calls.add("loadFails"); }
        @Override public void onAdShow() { calls.add("show"); }
        @Override public void onAdShowFails() { calls.add("showFails"); }
        @Override public void onAdClosed() { calls.add("closed"); }
        @Override public void onAdClicked() { calls.add("click"); }
        @Override public void onAdReward(boolean result) { calls.add("reward " + result); }
        @Override public void showLoading() { calls.add("showLoading"); }
        @Override public void closeLoading() { calls.add("closeLoading"); }
        /**
         * Records "loaded" just as onAdLoadSuccess does, so native and full-screen loads read the
         * same.
         */
        @Override public void onNativeAdLoadSuccess(View view) { this.view = view; calls.add("loaded"); }
        @Override public void onNativeAdLoadFails() { calls.add("loadFails"); }
        /**
         * The tag is the page name, which gives entries like "click default".
         */
        @Override public void onNativeAdClicked(String tag) { calls.add("click " + tag); }
        @Override public void onNativeAdScrolled(String tag) { calls.add("scroll " + tag); }
    }

    /**
     * Order matters: the networks are reset before the SDK starts, the pages are reloaded and
     * settled, and only then is the event listener added.
     */
    @Before
    public void setUp() throws Exception {
        // AdNetworks keeps static switches such as failLoads, so a value left by an earlier test
        // is cleared before anything loads.
        AdNetworks.reset();
        activity = start(new AndroidSdk.Builder());
        // An earlier test's activity may have started the pages: load them again on this one.
        AdManager.getInstance().preloadAds(activity, true);
        // Lets the reloads finish on the main looper, so tests can check has* straight away.
        idle();
        AndroidSdk.registerAdEventListener(new AdEventListener() {
            @Override public void onAdShow(String tag, String channel, int kind) { events.add("show " + tag + " " + channel + " " + kind); }
            @Override public void onAdClicked(String tag, String channel, int kind) { events.add("click " + tag + " " + channel + " " + kind); }
        });
    }

    /**
     * Looks up the TextView by tag; a missing tag or another view type throws and fails the test.
     */
    private static String text(View view, String tag) {
        return ((TextView) view.findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void interstitialShowsLoadsFallsBackAndShowsTheExitAd() {
        Calls full = new Calls();
        assertTrue(AndroidSdk.hasFull("default"));
        // The fallback is ready, but an unconfigured page can't show it.
        assertFalse(AndroidSdk.hasFull("none"));
        AndroidSdk.showFullAd("default", full);
        idle();
        // click and then close drive the ad on screen, which gives show, click and closed in that
        // order.
        AdNetworks.click();
        AdNetworks.close();
        idle();
        assertEquals(asList("show", "click", "closed"), full.calls);
        assertEquals(asList("show default dfp 1", "click default dfp 1"), events);

        // onQuit shows the exit page's ad with no listener, so only events sees it, as entry 2
        // after the default show and click.
        AndroidSdk.onQuit();
        idle();
        assertEquals("show exit dfp 1", events.get(2));
        // The exit ad cannot load again, so the next exit show falls back; AdPlatform tells the
        // listener of the failed page first.
        AdNetworks.failLoads = true;
        AdNetworks.close();
        idle();
        Calls fallback = new Calls();
        AndroidSdk.showFullAd("exit", fallback);
        idle();
        assertEquals(asList("showFails", "show"), fallback.calls);
        assertEquals("show fallback dfp 1", events.get(3));

        Calls none = new Calls();
        // An unknown page fails both show and load. Loads are switched back on only afterwards so
        // that default can load, and the expected list follows the call order: showFails,
        // loadFails, loaded.
        AndroidSdk.showFullAd("none", none);
        AndroidSdk.loadFullAd("none", none);
        AdNetworks.failLoads = false;
        AndroidSdk.loadFullAd("default", none);
        idle();
        assertEquals(asList("showFails", "loadFails", "loaded"), none.calls);
        // Shown with no listener, so only the event list records it.
        AndroidSdk.showFullAdAsActivity("default");
        idle();
        assertEquals("show default dfp 1", events.get(events.size() - 1));
    }

    @Test
    public void rewardShowsRewardsFallsBackAndReloadsLater() {
        Calls reward = new Calls();
        assertTrue(AndroidSdk.hasRewardAd("default"));
        // Loads fail from before the show, so the ad already loaded still shows, but its reload
        // after closing fails.
        AdNetworks.failLoads = true;
        AndroidSdk.showRewardAd("default", reward);
        idle();
        AdNetworks.click();
        AdNetworks.close();
        idle();
        // AdNetworks.click() leaves no click entry for a reward ad, either here or in events, and
        // the reward comes out false.
        assertEquals(asList("show", "reward false", "closed"), reward.calls);

        // The page's reload failed: the fallback is ready and shown instead.
        assertTrue(AndroidSdk.hasRewardAd("default"));
        AndroidSdk.showRewardAd("default", new Calls());
        idle();
        AdNetworks.close();
        idle();
        // Reward shows carry kind 2, against 1 for interstitials; the second show belongs to the
        // fallback page.
        assertEquals(asList("show default dfp 2", "show fallback dfp 2"), events);

        // With failLoads still set, the fallback is spent and the page can't reload, so nothing is
        // ready.
        assertFalse(AndroidSdk.hasRewardAd("default"));
        AdNetworks.failLoads = false;
        // Five seconds of main-looper time let the page retry its load, which now succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AndroidSdk.hasRewardAd("default"));
    }

    @Test
    public void bannerIsShownOnTheActivityAndRemoved() {
        assertTrue(AndroidSdk.hasBanner("default"));
        // Fetched before showing; it stays the same object through show, close and re-show, so its
        // parent can be checked each time.
        View banner = AndroidSdk.getBannerView("default");
        AndroidSdk.showBanner("default", 1);
        idle();
        assertNotNull(banner.getParent());
        // A click on the banner view itself produces the click event.
        banner.performClick();
        AndroidSdk.closeBanner("default");
        idle();
        assertNull(banner.getParent());
        AndroidSdk.showBanner("default", 2, 1);
        idle();
        // isAttachedToWindow shows that the second form of showBanner also put the banner into the
        // activity's window.
        assertTrue(banner.isAttachedToWindow());
        AndroidSdk.destroyBannerView("default", banner);
        // destroyBannerView detaches the view at once, without idle().
        assertNull(banner.getParent());
        // The destroyed banner is emptied and the page loads another.
        assertEquals(0, ((ViewGroup) banner).getChildCount());
        // The page's replacement load runs here.
        idle();
        View next = AndroidSdk.getBannerView("default");
        assertTrue(next != null && next != banner);
        // The stand-in reports one impression per loaded banner.
        assertEquals(asList("show default dfp 3", "click default dfp 3"), events);
    }

    @Test
    public void nativeAdIsBoundIntoTheLayoutAndClicked() throws Exception {
        assertTrue(AndroidSdk.hasNativeAd("default"));
        Calls load = new Calls();
        // The same Calls serves as both load and click listener. No idle() comes before the check,
        // because a page holding a loaded ad answers at once.
        AndroidSdk.loadNativeAd("default", AndroidSdk.getDefaultNativeLayoutId(false), load, load);
        assertEquals(asList("loaded"), load.calls);
        // The views tagged in the default layout get the title, body, action, icon drawable and
        // one media child.
        assertEquals("Ad /6499/native", text(load.view, "ad_title"));
        assertEquals("Body of ad /6499/native", text(load.view, "ad_body"));
        assertEquals("Install", text(load.view, "ad_action"));
        assertNotNull(((ImageView) load.view.findViewWithTag("ad_icon")).getDrawable());
        assertEquals(1, ((ViewGroup) load.view.findViewWithTag("ad_media")).getChildCount());
        load.view.performClick();
        assertEquals(asList("loaded", "click default"), load.calls);

        // Lets the page load a replacement, which peekNativeAdView then returns already bound.
        idle();
        View peeked = AndroidSdk.peekNativeAdView("default", load);
        assertEquals("Ad /6499/native", text(peeked, "ad_title"));
        activity.addContentView(peeked, new ViewGroup.LayoutParams(100, 100));
        // Destroying removes the view from its parent and leaves the page empty, so a second peek
        // before the looper runs returns null.
        AndroidSdk.destroyNativeAdView("default", peeked);
        assertNull(peeked.getParent());
        assertNull(AndroidSdk.peekNativeAdView("default", load));

        RemoteConfig2.AppEntry app = RemoteConfig2.getInstance().apps.get(0);
        // The title holds quotes and a backslash, so the JSON from showNativeAd parses and reads
        // back equal only if they are escaped.
        app.name = "Puzzle \"Land\" \\ 2";
        assertEquals(app.name, new JSONObject(AndroidSdk.showNativeAd("our")).getString("title"));
        AndroidSdk.clickNativeAd("our");
        // Robolectric records the started activity instead of launching it; the cross-promotion
        // click opens a market link for the app.
        assertEquals("market://details?id=com.example.puzzle", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        AndroidSdk.closeNativeAd("our");
        // Unknown pages give null from showNativeAd and loadFails from reLoadNativeAd, the third
        // entry after loaded and click default.
        assertNull(AndroidSdk.showNativeAd("none"));
        AndroidSdk.reLoadNativeAd("none", peeked, load);
        assertEquals("loadFails", load.calls.get(2));
        // The default load and the later peek each count as a show at kind 4, while destroying
        // adds nothing; the our channel reports as "our our".
        assertEquals(asList("show default dfp 4", "click default dfp 4", "show default dfp 4", "show our our 4", "click our our 4"), events);
    }

    @Test
    public void scrollViewMovesToTheNextAdEveryInterval() {
        Calls calls = new Calls();
        ViewGroup card = (ViewGroup) AndroidSdk.peekNativeAdScrollView("our", 2, calls, calls);
        assertEquals("Puzzle Land", text(card, "ad_title"));
        activity.addContentView(card, new ViewGroup.LayoutParams(-1, -2));
        // After idling for the 2 given above, the card turns from Puzzle Land to Racer, replaces
        // its content (still one child) and reports one scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Racer", text(card, "ad_title"));
        assertEquals(1, card.getChildCount());
        assertEquals(asList("scroll our"), calls.calls);

        ((ViewGroup) card.getParent()).removeView(card);
        // Lets the removal settle before a second scroll view is shown through the activity.
        idle();
        AndroidSdk.showNativeAdScrollView("our", AndroidSdk.getDefaultNativeLayoutId(false), R.layout.native_ad_scroller_view);
        // Found by tag in the content frame, because showNativeAdScrollView returns no view.
        View shown = activity.findViewById(android.R.id.content).findViewWithTag("ad_title");
        assertEquals("Puzzle Land", ((TextView) shown).getText().toString());
        AndroidSdk.hideNativeAdScrollView("our");
        assertFalse(shown.isAttachedToWindow());
        // Cards off screen use no ads; the first card, shown again, goes on scrolling.
        int shows = events.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shows, events.size());
        // Reattached, the card cycles again and reports a second scroll to the same listener.
        activity.addContentView(card, new ViewGroup.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asList("scroll our", "scroll our"), calls.calls);
    }

    @Test
    public void nativeBannerIsShownWithinItsSize() {
        // Width and height go into the banner's layout params, as the width check shows.
        assertTrue(AndroidSdk.showNativeBanner("default", 300, 120, "native_ad_common"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added last to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(300, banner.getLayoutParams().width);
        assertEquals("Ad /6499/native", text(banner, "ad_title"));
        AndroidSdk.hideNativeBanner("default");
        assertNull(banner.getParent());
        idle();
        // A layout name that can't be found returns false instead of showing.
        assertFalse(AndroidSdk.showNativeBanner("default", 10, 20, 300, 120, "no_such_layout"));
        assertTrue(AndroidSdk.showNativeBanner("default", 10, 20, 300, 120, "native_ad_common_large"));
        // An unknown page returns false even with a valid layout.
        assertFalse(AndroidSdk.showNativeBanner("none", 10, 20, 300, 120, "native_ad_common"));
    }

    @Test
    public void homeAdShowsAfterTheHomeKeyOncePerInterval() {
        Calls home = new Calls();
        AndroidSdk.setHomeAdListener(home);
        // No home ad is pending until the user leaves the app with the home key.
        assertFalse(AndroidSdk.hasHomeAd());
        // Android sends ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey when Home is pressed; this
        // broadcast arms the home ad.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(AndroidSdk.hasHomeAd());
        // Returning to the app shows the armed ad.
        AndroidSdk.onResume(activity);
        idle();
        AdNetworks.close();
        idle();
        // The home listener hears only the loading calls around the show, and the show counts as
        // kind 1, like an interstitial.
        assertEquals(asList("showLoading", "closeLoading"), home.calls);
        assertEquals(asList("show default dfp 1"), events);

        // A second home press within the interval doesn't arm it again.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(AndroidSdk.hasHomeAd());
    }

    @Test
    public void adEventsAreTrackedAndCounted() {
        RemoteConfig2 config = RemoteConfig2.getInstance();
        // Read before acting because earlier tests may already have moved these counters, so the
        // check is relative.
        int si = config.siTrack.count, ci = config.ciTrack.count, sv = config.svTrack.count;
        // Clears Firebase's recorded events so that only this test's appear.
        FirebaseAnalytics.reset();
        AndroidSdk.showFullAd("default");
        idle();
        AdNetworks.click();
        AdNetworks.close();
        AndroidSdk.showRewardAd("default", new AdListener());
        idle();
        AdNetworks.close();
        AndroidSdk.showNativeAd("our");
        AndroidSdk.clickNativeAd("our");
        List<String> tracked = new ArrayList<>();
        FirebaseAnalytics.events().forEach(e -> tracked.add(e.first));
        assertTrue(tracked.containsAll(asList("sdk_inter_show", "sdk_inter_click", "sdk_video_show", "sdk_cross_show", "sdk_cross_click")));
        // One interstitial show, one interstitial click and one reward show move siTrack, ciTrack
        // and svTrack by exactly one each, so the cross-promotion show and click touch none of the
        // three.
        assertEquals(asList(si + 1, ci + 1, sv + 1), asList(config.siTrack.count, config.ciTrack.count, config.svTrack.count));

        List<Integer> sent = new ArrayList<>();
        // The listener is registered for moreGame only, and sent keeps every id delivered, so the
        // list shows one moreGame went out.
        SdkEnv.registerEvent((id, objs) -> sent.add(id), AdEvents.moreGame);
        AndroidSdk.moreGame();
        assertEquals(asList(AdEvents.moreGame), sent);
    }

    @Test
    public void gdprWorksWithoutAConsentModule() {
        // With no consent module, hasGDPR stays false both before and after resetGDPR, and the
        // reset doesn't throw.
        assertFalse(AndroidSdk.hasGDPR());
        AndroidSdk.resetGDPR();
        idle();
        assertFalse(AndroidSdk.hasGDPR());
    }

    @Test
    public void deliciousCallsDoNothingAndIconClicksReachTheBuildersListener() throws Exception {
        List<String> clicks = new ArrayList<>();
        // Starts again with a builder that carries the icon click listener.
        start(new AndroidSdk.Builder().setDeliciousIconClickedListener((a, b) -> clicks.add(a + " " + b)));
        AndroidSdk.showDeliciousIconAd(0, 0, 10, 10, "icon");
        AndroidSdk.showDeliciousBannerAd(0, 0, 10, 10, "banner");
        AndroidSdk.showDeliciousVideoAd("video");
        AndroidSdk.closeDeliciousIconAd();
        AndroidSdk.closeDeliciousBannerAd();
        idle();
        // Each show and close above does nothing, so no delicious ad is ever reported ready.
        assertFalse(AndroidSdk.hasDeliciousIconAd() || AndroidSdk.hasDeliciousBannerAd()
                || AndroidSdk.hasDeliciousVideoAd() || AndroidSdk.hasDeliciousAd());
        // Event 400 with two strings reaches the builder's listener as its two arguments, which
        // gives "game icon".
        SdkEnv.sendEvent(400, "game", "icon");
        assertEquals(asList("game icon"), clicks);
    }
}
