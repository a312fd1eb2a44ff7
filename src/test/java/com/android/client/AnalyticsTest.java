/*
 * Checks what AndroidSdk's tracking calls deliver to the Firebase and Facebook recorders. Each
 * test launches with both recorders cleared, acts, and compares event strings: firebase(name)
 * renders the last matching event with sorted bundle keys, and facebook() lists the logged events
 * in order. Day counters are tested by rewriting the launch times stored in SdkCache and running
 * onCreate again; payments go through BillingHelper, and the token and referrer go through the
 * test backend.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.android.common.SdkCache;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.support.checkout.billing.BillingHelper;
import com.support.google.analytics.AttributionHelper;
import com.support.google.stats.Statics;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import standin.FacebookAccounts;

public class AnalyticsTest extends SdkTestBase {
    /**
     * One day in ms, 86,400,000; it is long, so activeDaysAgo * DAY is computed in long
     * arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Clears both recorders before start and again after it, so events logged during startup stay
     * out of a test's assertions.
     */
    private static Activity launch() throws Exception {
        reset();
        Activity activity = start(new AndroidSdk.Builder());
        reset();
        return activity;
    }

    private static void reset() {
        FirebaseAnalytics.reset();
        FacebookAccounts.clear();
    }

    /** The last Firebase event of that name as "name {key=value, ...}" (sorted), or the bare name without a bundle. */
    private static String firebase(String name) {
        String found = null;
        // found is overwritten on every match, so the last event of that name wins.
        for (Pair<String, Bundle> e : FirebaseAnalytics.events()) {
            if (e.first.equals(name)) {
                // TreeMap sorts the keys, so the string doesn't depend on the Bundle's order.
                Map<String, Object> shown = new TreeMap<>();
                for (String k : e.second == null ? Set.<String>of() : e.second.keySet()) {
                    shown.put(k, e.second.get(k));
                }
                // A null bundle gives the bare name, as for track("tap"), while an empty one gives
                // "name {}", as for trackAll("all").
                found = e.second == null ? name : name + " " + shown;
            }
        }
        return found;
    }

    private static List<String> facebook() {
        return FacebookAccounts.loggedEvents();
    }

    @Test
    public void eventsReachBothTrackersWithTheirFields() throws Exception {
        launch();
        AndroidSdk.track("level", "boss", "hard", 3);
        AndroidSdk.track("shop", "open");
        AndroidSdk.track("tap");
        AndroidSdk.trackAll("all");

        assertEquals("level {action=boss, label=hard, value=3}", firebase("level"));
        // Omitted fields arrive as label=null and value=0.
        assertEquals("shop {action=open, label=null, value=0}", firebase("shop"));
        assertEquals("tap", firebase("tap"));
        assertEquals("all {}", firebase("all"));
        // Facebook adds _valueToSum, the value as a double (3 becomes 3.0), to each event that has
        // parameters.
        assertEquals(List.of("level {_valueToSum=3.0, action=boss, label=hard, value=3}",
                "shop {_valueToSum=0.0, action=open, label=null, value=0}", "tap", "all {_valueToSum=0.0}"), facebook());
    }

    @Test
    public void mapValuesKeepTheirTypesAndOthersAreDropped() throws Exception {
        launch();
        Map<String, Object> map = new HashMap<>();
        map.put("s", "x");
        map.put("i", 1);
        map.put("l", 2L);
        map.put("d", 1.5);
        map.put("f", 2.5f);
        map.put("value", 7L);
        map.put("b", true);
        AndroidSdk.track("mix", map);

        // The boolean b is dropped, the other values keep their types (f stays 2.5, l stays 2),
        // and Facebook takes _valueToSum from the value key, 7.0.
        assertEquals("mix {d=1.5, f=2.5, i=1, l=2, s=x, value=7}", firebase("mix"));
        assertEquals(List.of("mix {_valueToSum=7.0, d=1.5, f=2.5, i=1, l=2, s=x, value=7}"), facebook());
    }

    @Test
    public void gameProgressRatingAndUserPropertiesReachBothTrackers() throws Exception {
        launch();
        AndroidSdk.logFinishLevel("3");
        AndroidSdk.logFinishAchievement("win");
        AndroidSdk.logFinishTutorial("intro");
        AndroidSdk.rateUs(4f);
        AndroidSdk.setUserProperty("uid", "u1");
        AndroidSdk.setUserProperty("vip", "gold");

        assertEquals("level_up {level=3}", firebase("level_up"));
        assertEquals("unlock_achievement {achievement_id=win}", firebase("unlock_achievement"));
        assertEquals("tutorial_complete {content=intro}", firebase("tutorial_complete"));
        assertEquals("sdk_rate_us {star=4.0}", firebase("sdk_rate_us"));
        // The key uid sets the user id on both trackers instead of a property; other keys become
        // properties.
        assertEquals("u1", FirebaseAnalytics.userId());
        assertEquals(Map.of("vip", "gold"), FirebaseAnalytics.userProperties());
        assertEquals(List.of("fb_mobile_level_achieved {fb_level=3}",
                "fb_mobile_achievement_unlocked {fb_description=win}",
                "fb_mobile_tutorial_completion {fb_content=[], fb_content_id=intro, fb_success=1}",
                "fb_mobile_rate {_valueToSum=4.0, fb_content=[], fb_content_id=Rate, fb_content_type=product, fb_max_rating_value=5}"),
                facebook());
        assertEquals("u1", FacebookAccounts.userId);
        assertEquals("gold", FacebookAccounts.userProperties.getString("vip"));
        assertFalse(FacebookAccounts.userProperties.containsKey("uid"));

        // With no argument, rateUs rates 5.
        AndroidSdk.rateUs();
        assertEquals("sdk_rate_us {star=5.0}", firebase("sdk_rate_us"));
    }

    private static long midnight() {
        // Today's midnight in the default time zone, used as the base for the stored times.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /** A later launch, with the day counters' stored times moved back as given (a negative count keeps them). */
    private static void relaunch(Activity activity, int activeDaysAgo, int retentionDaysAgo) {
        if (activeDaysAgo >= 0) {
            // Stored at a whole number of days before today's midnight, then onCreate reads it as
            // a later launch would.
            SdkCache.cache().saveObject("_ACTIVE_LAUNCH_TIME_", midnight() - activeDaysAgo * DAY);
        }
        if (retentionDaysAgo >= 0) {
            SdkCache.cache().saveObject("_RETENSION_LAUNCH_TIME_", midnight() - retentionDaysAgo * DAY);
        }
        AndroidSdk.onCreate(activity, new AndroidSdk.Builder());
    }

    @Test
    public void activeDaysFollowConsecutiveLaunchesAndRetentionCountsDaysSinceTheFirst() throws Exception {
        Activity activity = launch();
        assertFalse(AndroidSdk.isActiveUser(1));
        assertTrue(AndroidSdk.isRetentionUser(1));

        // Each relaunch with the stored active time at yesterday's midnight extends the streak by
        // one: 0 after launch, then 1, then 2.
        relaunch(activity, 1, -1);
        relaunch(activity, 1, -1);
        assertTrue(AndroidSdk.isActiveUser(2));
        assertFalse(AndroidSdk.isActiveUser(3));
        assertEquals("sdk_active {count=2}", firebase("sdk_active"));

        // A second launch on the same day leaves the streak at 2.
        relaunch(activity, -1, -1);
        assertTrue(AndroidSdk.isActiveUser(2));

        // A three-day gap resets the streak to 0, and the next day's launch starts it again at 1.
        relaunch(activity, 3, -1);
        assertFalse(AndroidSdk.isActiveUser(1));
        relaunch(activity, 1, -1);
        assertTrue(AndroidSdk.isActiveUser(1));

        // Retention counts days back to the stored first-launch time, which later launches don't
        // move: 3 days ago passes 3 and fails 4, and a same-day relaunch still gives 3.
        relaunch(activity, -1, 3);
        assertTrue(AndroidSdk.isRetentionUser(3));
        assertFalse(AndroidSdk.isRetentionUser(4));
        relaunch(activity, -1, -1);
        assertTrue(AndroidSdk.isRetentionUser(3));

        // Clocks went forward last night: yesterday's midnight came 23 hours before today's.
        SdkCache.cache().saveObject("_ACTIVE_LAUNCH_TIME_", midnight() - DAY + 3600 * 1000L);
        // 23 hours back must count as one day and 95 hours as four, where plain division by DAY
        // gives 0 and 3 (95 / 24 = 3.96).
        SdkCache.cache().saveObject("_RETENSION_LAUNCH_TIME_", midnight() - 4 * DAY + 3600 * 1000L);
        AndroidSdk.onCreate(activity, new AndroidSdk.Builder());
        // The streak goes from 1 to 2, and retention reaches 4.
        assertTrue(AndroidSdk.isActiveUser(2));
        assertTrue(AndroidSdk.isRetentionUser(4));
    }

    @Test
    public void paymentStatsReachBothTrackersAndTheFirebaseTokenTheServer() throws Exception {
        BillingHelper.reset();
        // pay(1) ends up buying this one product, as item_id=vip_month shows.
        BillingHelper.register("vip_month", "subs", 4.99, "USD", "VIP", "Monthly VIP");
        BillingHelper.record("vip_month");
        Activity activity = launch();
        await(AndroidSdk::isPaymentValid);
        AndroidSdk.pay(1);
        // Robolectric doesn't start activities, so the intent pay() sent is turned into a real
        // Unity3dPlayerActivity here for the purchase to go on.
        Robolectric.buildActivity(Unity3dPlayerActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        await(() -> firebase("sdk_subscribe") != null);
        // Reported directly, outside the payment flow, to check report's fields.
        Statics.getInstance().report("payment-fails?", "requestCode 1 resultCode 2", "boom", 0);
        assertEquals("begin_checkout {currency=USD, item_id=vip_month, price=4.99, valid=true}", firebase("begin_checkout"));
        // value is 4.99 as a float widened to double, 4.989999771118164, while price reads 4.99.
        assertEquals("ecommerce_purchase {currency=USD, item_id=vip_month, price=4.99, value=4.989999771118164}",
                firebase("ecommerce_purchase"));
        assertTrue(firebase("sdk_subscribe").matches("sdk_subscribe \\{currency=USD, item_id=vip_month, price=4.99, transaction_id=GPA.+}"));
        assertEquals("sdk_pay_count {count=1}", firebase("sdk_pay_count"));
        assertEquals("payment-fails? {action=requestCode 1 resultCode 2, label=boom, value=0}", firebase("payment-fails?"));
        // Only the first word of each Facebook entry is compared, which checks the order of the
        // five events.
        assertEquals(List.of("fb_mobile_initiated_checkout", "sdk_pay_count", "fb_mobile_purchase", "Subscribe", "payment-fails?"),
                facebook().stream().map(e -> e.split(" ")[0]).collect(Collectors.toList()));

        Task<InstanceIdResult> id = FirebaseInstanceId.getInstance().getInstanceId();
        // Lets the Instance ID task finish before its result is read.
        idle();
        String token = id.getResult().getToken();
        // The upload is asynchronous, so await polls until a /token request carries the token.
        await(() -> backend.received("/token").stream().anyMatch(m -> m.contains(token)));
    }

    @Test
    public void resumeFetchesTheDeferredLinkUntilOneCameAndItsUtmFieldsBecomeAttribution() throws Exception {
        Activity activity = launch();
        // Cleared after launch, so only this test's attribution is checked.
        AttributionHelper.getInstance().attributes.clear();
        // Counted first, since launch may already have sent referrers.
        int sent = backend.received("/referrer").size();
        // URL-decoded, the referrer parameter is
        // utm_source=ads&utm_medium=cpc&utm_source=other&foo=bar, which repeats a key and adds a
        // non-utm field.
        FacebookAccounts.deferredAppLink = Uri.parse("https://fb.me/x?a=1&referrer=utm_source%3Dads%26utm_medium%3Dcpc"
                + "%26utm_source%3Dother%26foo%3Dbar");
        // Two fetches start before either answers: only one referrer is sent.
        AndroidSdk.onResume(activity);
        AndroidSdk.onResume(activity);
        await(() -> backend.received("/referrer").size() == sent + 1);
        assertEquals("ads", AttributionHelper.getInstance().attributes.get("utm_source"));
        // The first utm_source wins and foo is dropped; the map sits under fb_referrer, as
        // setAttributes stores a source's map under its name.
        assertEquals(Map.of("utm_source", "ads", "utm_medium", "cpc"), AttributionHelper.getInstance().attributes.get("fb_referrer"));
        AndroidSdk.onResume(activity);
        idle();
        // The sleep gives a third fetch time to reach the backend before the count is checked.
        Thread.sleep(200);
        assertEquals(sent + 1, backend.received("/referrer").size());
    }
}
