package com.support.google.ads;

import static com.support.google.RemoteConfig2.AdConfig.BANNER;
import static com.support.google.RemoteConfig2.AdConfig.FULL;
import static com.support.google.RemoteConfig2.AdConfig.NATIVE;
import static com.support.google.RemoteConfig2.AdConfig.VIDEO;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.client.AdsTest.Calls;
import com.android.client.SdkTestBase;
import com.android.common.EventBus;
import com.android.common.SdkEnv;
import com.support.google.RemoteConfig2;
import com.support.google.SdkBootstrap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.AdNetworks;

/**
 * AdPlatform's load rules, and the adapters' callbacks on the ad network stand-ins, on a started
 * SDK environment. AdPlatform is instrumented so that its clock is Robolectric's.
 */
@Config(instrumentedPackages = "com.support.google.ads")
public class AdPlatformTest extends SdkTestBase {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Keeps only events whose second argument is the page name "p", and records each as "<event
     * id> <objs[0]> <objs[2]>", for example "3 dfp 1".
     */
    private final EventBus.EventListener recorder = (id, objs) -> {
        if ("p".equals(objs[1])) {
            events.add(id + " " + objs[0] + " " + objs[2]);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdNetworks.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkBootstrap.initFull(activity);
        SdkEnv.registerEvent(recorder, AdEvents.shown, AdEvents.clicked, AdEvents.loaded);
    }

    @After
    public void tearDown() {
        // Unregistering stops the recorder of a finished test from receiving events raised in the
        // next one.
        SdkEnv.unregisterEvents(recorder);
        InterstitialAdManager.initAll();
        RewardAdManager.initAll();
        BannerAdManager.initAll();
        IconAdManager.initAll();
    }

    /** Page "p" of the format, with the slots given as JSON, set up on the activity. */
    private AdPage page(int type, boolean loadAll, boolean cache, String slots) throws Exception {
        // For loadAll=true and cache=false this builds {"apps":[{"name":"X"}],"ads":{"<type
        // name>":[{"name":"p","loadAll":true,"cache":false,"slots":[...]}]}}, so the config holds
        // exactly one ad entry, "p".
        RemoteConfig2.load("{\"apps\":[{\"name\":\"X\"}],\"ads\":{\"" + RemoteConfig2.AdConfig.typeName(type) + "\":[{\"name\":\"p\","
                + "\"loadAll\":" + loadAll + ",\"cache\":" + cache + ",\"slots\":[" + slots + "]}]}}");
        RemoteConfig2 config = RemoteConfig2.getInstance();
        // Any type other than FULL, VIDEO or BANNER falls through to the native map and, below, to
        // IconAdManager; the NATIVE tests rely on this.
        Map<String, ? extends RemoteConfig2.AdConfig> ads = type == FULL ? config.fullAds : type == VIDEO ? config.rewardAds
                : type == BANNER ? config.bannerAds : config.nativeAds;
        AdPage page = type == FULL ? InterstitialAdManager.create("p") : type == VIDEO ? RewardAdManager.create("p")
                : type == BANNER ? BannerAdManager.create("p") : IconAdManager.create("p");
        page.load(activity, ads.get("p"), new NoOpConsent());
        return page;
    }

    private AdPage page(int type, String platform, String id) throws Exception {
        // A single slot, with a gameId attribute in every case; the Unity adapter is also built
        // through this helper.
        return page(type, false, false, "{\"platform\":\"" + platform + "\",\"id\":\"" + id + "\",\"attribute\":{\"gameId\":\"1\"}}");
    }

    /**
     * The page's answers arrive through the looper, so idling before joining captures all of them
     * in order. For example, "loadFails loaded" means a failure was reported and then a fill.
     */
    private static String load(AdPlatform page) {
        Calls calls = new Calls();
        page.loadAds(calls);
        idle();
        return String.join(" ", calls.calls);
    }

    private static long ready(AdPlatform page) {
        // Counts the page's adapters that report ready, which shows how many slots a pass actually
        // filled.
        return page.platforms.stream().filter(Ad2::isReady).count();
    }

    @Test
    public void loadAllLoadsEveryAdAndAnswersOnce() throws Exception {
        String two = "{\"platform\":\"dfp\",\"id\":\"a\"},{\"platform\":\"dfp\",\"id\":\"b\"}";
        AdPage page = page(FULL, true, false, two);
        // Two slots both load, but the caller hears a single "loaded".
        assertEquals("loaded", load(page));
        assertEquals(2, ready(page));
        AdNetworks.failLoads = true;
        // Even with two failing slots, the caller gets only one "loadFails".
        assertEquals("loadFails", load(page(VIDEO, true, false, two)));
        // A page whose slots are all unsupported fails at once.
        assertEquals("loadFails", load(page(FULL, true, false, "{\"platform\":\"nope\",\"id\":\"x\"}")));
    }

    @Test
    public void oneByOneStopsAtTheFirstSuccessAndGivesUpASilentPassAfter10s() throws Exception {
        String two = "{\"platform\":\"dfp\",\"id\":\"a\"},{\"platform\":\"dfp\",\"id\":\"b\"}";
        AdPage page = page(VIDEO, false, false, two);
        assertEquals("loaded", load(page));
        // Only the first slot is ready, so the second was never asked once the first filled.
        assertEquals(1, ready(page));
        AdNetworks.failLoads = true;
        assertEquals("loadFails", load(page(VIDEO, false, false, two)));
        // A page whose slots are all unsupported fails each pass, and the next is not refused.
        AdPage none = page(FULL, false, false, "{\"platform\":\"nope\",\"id\":\"x\"}");
        assertEquals("loadFails", load(none));
        // Repeating the call shows that an all-unsupported page does not leave a pass pending.
        assertEquals("loadFails", load(none));

        AdNetworks.failLoads = false;
        page = page(FULL, false, false, two);
        Calls first = new Calls(), refused = new Calls(), after = new Calls();
        page.loadAds(first);
        // No idle runs between the two calls, so the first pass is still pending and the second is
        // refused at once.
        page.loadAds(refused);
        assertEquals(asList("loadFails"), refused.calls);
        // 10001 ms is just past the 10 s limit, so the pending pass is abandoned and a new one may
        // start.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10001));
        page.loadAds(after);
        // Nothing is answered synchronously; the fill comes only when the looper runs.
        assertTrue(after.calls.isEmpty());
        idle();
        assertEquals("loaded", after.calls.get(0));
    }

    @Test
    public void aClosedAdIsReloadedWhenThePageCaches() throws Exception {
        InterstitialAdManager page = (InterstitialAdManager) page(FULL, false, true, "{\"platform\":\"dfp\",\"id\":\"a\"}");
        // loadAds is never called here: the caching page is expected to start filling during
        // page.load, and idle lets that fill complete before show.
        idle();
        Calls calls = new Calls();
        assertTrue(page.show(calls));
        idle();
        // The shown ad is used up, so the page is not ready until the close triggers a reload.
        assertFalse(page.isReady());
        AdNetworks.close();
        idle();
        assertEquals(asList("show", "closed"), calls.calls);
        assertTrue(page.isReady());
    }

    @Test
    public void adaptersTakeAFailedReloadARetryAShowBeforeLoadAndADestroy() throws Exception {
        // A banner whose reload fails is no longer ready.
        AdPage banner = page(BANNER, "dfp", "b");
        assertEquals("loaded", load(banner));
        AdNetworks.failLoads = true;
        // The adapter is reloaded directly with failLoads set, bypassing the page's load rules.
        banner.platforms.get(0).load(new Calls(), false);
        idle();
        assertEquals(0, ready(banner));

        // The Facebook video fails a show before any load, takes a load retried from its failure,
        // and a load after a destroy that stopped the one before.
        Ad2 video = page(VIDEO, "facebook", "fb").platforms.get(0);
        Calls shown = new Calls();
        video.show(shown);
        assertEquals(asList("showFails"), shown.calls);
        // failLoads is still true from the banner step, so the first load fails. The failure
        // callback then clears the flag and retries from inside the callback.
        video.load(new Calls() {
            @Override
            public void onAdLoadFails(Ad2 ad) {
                AdNetworks.failLoads = false;
                ad.load(new Calls(), false);
            }
        }, false);
        idle();
        assertTrue(video.isReady());
        video.load(new Calls(), false);
        video.release();
        // A load is issued right after release, following a load that release cut short; the video
        // must still end up ready.
        video.load(new Calls(), false);
        idle();
        assertTrue(video.isReady());
    }

    @Test
    public void adaptersAnswerThroughTheStandIns() throws Exception {
        // The Unity stand-in keeps its placements: fresh ids start unfilled.
        String unity = "u" + System.nanoTime();
        for (AdPage page : asList(page(FULL, "dfp", "f"), page(VIDEO, "dfp", "v"), page(BANNER, "dfp", "b"),
                page(NATIVE, "dfp", "n"), page(NATIVE, "our", "o"), page(VIDEO, "facebook", "fb"))) {
            assertEquals("loaded", load(page));
            assertEquals(1, ready(page));
        }
        // Unity answers from the placement's readiness; the first ask starts the fill.
        AdPage unityFull = page(FULL, "unity", unity);
        // The fresh placement is unfilled on the first ask, which starts the fill; the
        // interstitial then answers "loaded" within the same pass.
        assertEquals("loadFails loaded", load(unityFull));
        AdPage unityBanner = page(BANNER, "unity", unity + "b");
        assertEquals("loadFails", load(unityBanner));
        // The Unity banner needs a second pass: the first returns "loadFails" while its fill
        // starts.
        assertEquals("loaded", load(unityBanner));
        assertEquals(1, ready(unityBanner));
        // The Facebook video reports no load event.
        assertEquals(asList("3 dfp 1", "3 dfp 2", "3 dfp 3", "3 dfp 4", "3 our 4", "3 unity 1", "3 unity 3"), events);

        // The fresh ids x and y ensure that the Unity placements filled above do not answer ready.
        AdNetworks.failLoads = true;
        for (AdPage page : asList(page(FULL, "dfp", "f"), page(VIDEO, "dfp", "v"), page(BANNER, "dfp", "b"),
                page(NATIVE, "dfp", "n"), page(VIDEO, "facebook", "fb"), page(FULL, "unity", unity + "x"),
                page(BANNER, "unity", unity + "y"))) {
            assertEquals("loadFails", load(page));
        }

        // Unity reports show and click both through the callback and itself: each counts once.
        events.clear();
        AdNetworks.failLoads = false;
        RewardAdManager video = (RewardAdManager) page(VIDEO, "facebook", "fb");
        load(video);
        Calls calls = new Calls();
        video.show(calls);
        idle();
        AdNetworks.click();
        AdNetworks.close();
        // unityFull is still loaded from earlier in the test and shares the same Calls, so its
        // answers follow the video's.
        unityFull.showAd(calls);
        idle();
        AdNetworks.click();
        AdNetworks.close();
        // Only the rewarded video reports "reward false" between click and close; the Unity
        // interstitial goes straight from click to closed.
        assertEquals(asList("show", "click", "reward false", "closed", "show", "click", "closed"), calls.calls);
        assertEquals(asList("1 facebook 2", "2 facebook 2", "1 unity 1", "2 unity 1"), events);
    }
}
