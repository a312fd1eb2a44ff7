package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.support.google.RemoteConfig2;
import com.support.google.SdkBootstrap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Backend;

public class CoreJobsTest extends SdkTestBase {
    /**
     * Collects the callbacks of the listeners made in builder, in arrival order; tests clear it
     * before the step they check.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * A fresh builder for each start. Each of its listeners appends one tagged line: a result adds
     * "data <json>", key 43 succeeding with path p adds "43 p", and a failed key 8 adds "8
     * failed".
     */
    private AndroidSdk.Builder builder() {
        return new AndroidSdk.Builder()
                .setSdkResultListener(json -> got.add("data " + json))
                .setNetworkChangeListener(on -> got.add("network " + on))
                .setUrlListener(new UrlListener() {
                    public void onSuccess(int key, String path) {
                        got.add(key + " " + path);
                    }

                    public void onFailure(int key) {
                        got.add(key + " failed");
                    }
                });
    }

    /**
     * Parses the last body posted to path and returns its "message" object. If nothing was posted,
     * get(-1) throws, so callers wait for the post first.
     */
    private static JSONObject lastMessage(String path) throws Exception {
        List<String> posted = backend.received(path);
        return new JSONObject(posted.get(posted.size() - 1)).getJSONObject("message");
    }

    @Test
    public void environmentAndConnectivityReceiverFollowTheActivity() throws Exception {
        Activity activity = start(builder());
        assertEquals("com.android.client", AndroidSdk.getConfig(10));
        assertEquals("1.0", AndroidSdk.getConfig(9));
        assertEquals("1001", AndroidSdk.getConfig(1));
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), AndroidSdk.getConfig(4));
        assertEquals(AndroidSdk.getConfig(11), SdkEnv.getUUID());
        // An unknown key gives an empty string. Asking about a package that does not exist gives
        // "0" or "0.0" instead of failing.
        assertEquals("", AndroidSdk.getConfig(99));
        assertEquals("0", AndroidSdk.getConfig("no.such.app", 8));
        assertEquals("0.0", AndroidSdk.getConfig("no.such.app", 9));

        // The same broadcast is sent before and after onDestroy. The first must reach the network
        // listener; after onDestroy, nothing may reach any listener.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.sendBroadcast(change);
        idle();
        // The reported flag is compared with isNetworkConnected rather than a constant, since
        // Robolectric's network state decides it.
        assertTrue(got.contains("network " + AndroidSdk.isNetworkConnected()));
        AndroidSdk.onDestroy();
        got.clear();
        activity.sendBroadcast(change);
        idle();
        assertTrue(got.isEmpty());
    }

    @Test
    public void newIntentExtrasBecomeJson() throws Exception {
        start(builder());
        got.clear();
        // Each extra becomes a JSON member with its own type, so count stays the number 3. A null
        // intent still reports, as an empty object.
        Intent intent = new Intent().putExtra("gift", "gold").putExtra("count", 3);
        AndroidSdk.onNewIntent(intent);
        AndroidSdk.onNewIntent(null);
        // substring(5) strips the "data " tag the result listener adds.
        JSONObject json = new JSONObject(got.get(0).substring(5));
        assertEquals("gold", json.getString("gift"));
        assertEquals(3, json.getInt("count"));
        assertEquals("data {}", got.get(1));
    }

    @Test
    public void paramsEncodeAndDecode() throws Exception {
        start(builder());
        // Only the round trip is checked: the encoding must differ from the input and decode back
        // to it.
        String encoded = AndroidSdk.encodeParams("uuid-1234");
        assertNotEquals("uuid-1234", encoded);
        assertEquals("uuid-1234", AndroidSdk.decodeParams(encoded));
    }

    @Test
    public void remoteConfigGivesDefaultsThenFetchedValuesAndFallsBack() throws Exception {
        SdkBootstrap.remoteConfig = null;
        FirebaseRemoteConfig.reset();
        FirebaseRemoteConfig.publish(Map.of("level_cap", 70));
        start(builder());
        assertEquals("hello", AndroidSdk.getRemoteConfigString("welcome"));
        assertEquals(0.5, AndroidSdk.getRemoteConfigDouble("ratio"), 0);
        assertTrue(AndroidSdk.getRemoteConfigBoolean("feature_on"));
        // Polled because the fetched value lands asynchronously.
        await(() -> AndroidSdk.getRemoteConfigLong("level_cap") == 70);

        // With the config gone, every getter falls back: Integer.MIN_VALUE for the int, long and
        // double ones, false for the boolean, and an empty string for the text.
        SdkBootstrap.remoteConfig = null;
        assertEquals(Integer.MIN_VALUE, AndroidSdk.getRemoteConfigInt("level_cap"));
        assertEquals(Integer.MIN_VALUE, AndroidSdk.getRemoteConfigLong("level_cap"));
        assertEquals(Integer.MIN_VALUE, AndroidSdk.getRemoteConfigDouble("ratio"), 0);
        assertFalse(AndroidSdk.getRemoteConfigBoolean("feature_on"));
        assertEquals("", AndroidSdk.getRemoteConfigString("welcome"));
    }

    @Test
    public void pushReachesTheServerWithItsTimeRuleAndCancelFollows() throws Exception {
        start(builder());
        // Counts are taken relative to before, because the static backend lives across tests and
        // may hold earlier posts.
        int before = backend.received("/push").size();
        long now = System.currentTimeMillis();
        // A delay of 60 is posted as an absolute pushTime of now plus 60000 ms. The check brackets
        // it between the time before the call and the time after it, each plus 60 s. The key is
        // the UUID joined to the id with "_".
        AndroidSdk.pushLocalMessage("g1", "Title", "Come back", 60, 5, true, "ding", "{}");
        await(() -> backend.received("/push").size() == before + 1);
        JSONObject message = lastMessage("/push");
        assertEquals(SdkEnv.getUUID() + "_g1", message.getString("key"));
        assertEquals(SdkEnv.getUUID(), message.getString("uuids"));
        assertEquals("Come back", message.getString("content"));
        assertEquals(0, message.getInt("iosBadge"));
        long at = message.getLong("pushTime");
        assertTrue(at >= now + 60000 && at <= System.currentTimeMillis() + 60000);

        // Here 2000000000 is a time in seconds and is sent unchanged in milliseconds,
        // 2000000000000.
        AndroidSdk.pushMessage("g2", "T", "M", 2000000000L, true, null, null, "news", 1, false, null, null);
        await(() -> backend.received("/push").size() == before + 2);
        assertEquals(2000000000000L, lastMessage("/push").getLong("pushTime"));

        // Cancel posts the same UUID_g1 key to /cancel that the first push used.
        AndroidSdk.cancelMessage("g1");
        await(() -> !backend.received("/cancel").isEmpty());
        assertEquals(SdkEnv.getUUID() + "_g1", lastMessage("/cancel").getString("key"));

        // With the push section removed from the remote config, pushMessage posts nothing. The
        // fixed sleep gives a stray request time to arrive before the count is checked.
        RemoteConfig2.getInstance().push = null;
        AndroidSdk.pushMessage("g3", "T", "M", 60, true, null, null, null, 0, false, null, null);
        Thread.sleep(200);
        assertEquals(before + 2, backend.received("/push").size());
    }

    @Test
    public void refreshExtraDataReportsChangedUntouchedAndFailedSyncs() throws Exception {
        start(builder());
        List<String> results = new ArrayList<>();
        UrlListener listener = new UrlListener() {
            public void onSuccess(int key, String extra) {
                results.add(key + " " + extra);
            }

            public void onFailure(int key) {
                results.add(key + " failed");
            }
        };
        // The shipped config is read from the assets. One JSON-escaped value, the quoted spring
        // event object, is replaced by "summer", so serving the edited text changes the extra
        // data.
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets/sdk_config.json")), StandardCharsets.UTF_8);
        String changed = text.replace("{\\\"event\\\":\\\"spring\\\"}", "summer");
        backend.serveConfig(changed);
        AndroidSdk.setUserTag("whale");
        // A sync reports key -1 with the new extra data. It also posts the user tag set just
        // before to /sync, and stores the whole served text in the cache under _SYNC_CONFIG_.
        AndroidSdk.refreshExtraData(listener);
        await(() -> results.size() == 1);
        assertEquals("-1 summer", results.get(0));
        assertEquals("summer", AndroidSdk.getExtraData());
        assertEquals("whale", lastMessage("/sync").getString("tag"));
        assertEquals(changed, SdkCache.cache().getString("_SYNC_CONFIG_", null));

        // A second sync over unchanged text still reports the current extra data under -1.
        AndroidSdk.refreshExtraData(listener);
        await(() -> results.size() == 2);
        assertEquals("-1 summer", results.get(1));

        // With the backend stopped, the sync reports "-1 failed". Nulling the field makes the next
        // start launch a fresh backend.
        backend.stop();
        backend = null;
        AndroidSdk.refreshExtraData(listener);
        await(() -> results.size() == 3);
        assertEquals("-1 failed", results.get(2));
        // Puts the shipped text back in the cache so later tests do not read "summer".
        SdkCache.cache().saveObject("_SYNC_CONFIG_", text);
    }

    @Test
    public void urlsAreCachedFromTheServer() throws Exception {
        start(builder());
        backend.serveFile("level.txt", "level one".getBytes(StandardCharsets.UTF_8));
        String url = "http://localhost:18321/files/level.txt";
        // Nothing is cached yet, so the first call returns null.
        assertNull(AndroidSdk.cacheUrl(url));
        // Asked while that load runs: key 43 hears when it ends.
        AndroidSdk.cacheUrl(43, url);
        // Both conditions are needed: the load must have ended and the cached path must be known.
        await(() -> !AndroidSdk.isCachingUrl(url) && AndroidSdk.cacheUrl(url, false) != null);
        await(() -> got.contains("43 " + AndroidSdk.cacheUrl(url)));
        assertEquals("level one", new String(Files.readAllBytes(Paths.get(AndroidSdk.cacheUrl(url))), StandardCharsets.UTF_8));

        got.clear();
        // Once cached, key 7 is answered with the stored path, and a missing file answers key 8
        // with a failure. The two callbacks can arrive in either order, hence contains.
        AndroidSdk.cacheUrl(7, url);
        AndroidSdk.cacheUrl(8, "http://localhost:18321/files/missing.txt");
        await(() -> got.size() == 2);
        assertTrue(got.contains("7 " + AndroidSdk.cacheUrl(url)));
        assertTrue(got.contains("8 failed"));
    }

    @Test
    public void tasksAreScheduledWithStableRequestCodesAndCancelled() throws Exception {
        start(builder());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // An existing class name serves as the trigger. An unknown one makes scheduleTask return
        // false, as the last line shows.
        String trigger = Activity.class.getName();
        // Request codes are kept in the cache per trigger plus extra: "daily" gets 1 and "weekly"
        // gets 2. Rescheduling "daily" reuses 1, replacing its alarm, so two alarms remain.
        assertTrue(AndroidSdk.scheduleTask(2000000000, trigger, "daily"));
        assertTrue(AndroidSdk.scheduleTask(2000000100, trigger, "weekly"));
        assertTrue(AndroidSdk.scheduleTask(2000000200, trigger, "daily"));
        assertEquals(1, SdkCache.cache().getInt(trigger + "daily", -1));
        assertEquals(2, SdkCache.cache().getInt(trigger + "weekly", -1));
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Times are in seconds, so 2000000100 becomes 2000000100000 ms. The next alarm is weekly's
        // because daily's first time was replaced by 2000000200.
        assertEquals(2000000100000L, alarm.getTriggerAtMs());
        assertEquals("weekly", shadowOf(alarm.operation).getSavedIntent().getStringExtra("extra"));

        assertTrue(AndroidSdk.cancelTask(trigger, "weekly"));
        // After weekly is cancelled, daily's alarm at 2000000200000 ms is next.
        assertEquals(2000000200000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertFalse(AndroidSdk.scheduleTask(2000000000, "no.such.Trigger", "x"));
    }

    @Test
    public void installReferrerIsSavedAndSentOnce() throws Exception {
        Activity activity = start(builder());
        Application app = RuntimeEnvironment.getApplication();
        // The referrer broadcast is addressed to the app's own package, and its value ends up
        // cached under "referrer".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=friend"));
        idle();
        assertEquals("utm_source=friend", SdkCache.cache().getString("referrer", null));
        // The backend is down at the first resume: a later resume sends the referrer, once.
        backend.stop();
        AndroidSdk.onResume(activity);
        Thread.sleep(200);
        // The backend is restarted on the same port. onResume is repeated inside the poll because
        // the send is attempted on resume.
        backend = Backend.start(18321);
        await(() -> {
            AndroidSdk.onResume(activity);
            return backend.received("/referrer").size() > 0;
        });
        // One more resume, plus a pause for stray requests, shows the referrer is posted exactly
        // once.
        AndroidSdk.onResume(activity);
        Thread.sleep(200);
        assertEquals(1, backend.received("/referrer").size());
        assertEquals("utm_source=friend", lastMessage("/referrer").getString("referrer"));
    }

    @Test
    public void utilitiesStartTheirIntentsAndDialogs() throws Exception {
        Activity activity = start(builder());
        Application app = RuntimeEnvironment.getApplication();
        // Each helper starts its intent through the application, and getNextStartedActivity reads
        // them back one by one.
        AndroidSdk.support("help@example.com", "Stuck");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Stuck", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        AndroidSdk.shareMessage("Play with me", false);
        assertEquals("Play with me", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        AndroidSdk.rateUs();
        assertEquals("market://details?id=com.android.client", shadowOf(app).getNextStartedActivity().getDataString());
        AndroidSdk.clickUrl("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(app).getNextStartedActivity().getDataString());
        AndroidSdk.toast("Saved");
        AndroidSdk.alert("Title", "Body");
        // Runs the posted UI work so the toast and dialog exist before they are checked.
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Under Robolectric, neither a notch nor other music is reported.
        assertFalse(AndroidSdk.hasNotch());
        assertFalse(AndroidSdk.isOtherMusicOn());

        Activity next = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // The new activity becomes the SDK's current one. The lifecycle calls after it are only
        // required not to throw.
        AndroidSdk.onResumeWithoutTransition(next);
        assertEquals(next, SdkEnv.getActivity());
        AndroidSdk.onPause();
        AndroidSdk.onStop();
        AndroidSdk.onStart();
        AndroidSdk.onActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(activity);
    }
}
