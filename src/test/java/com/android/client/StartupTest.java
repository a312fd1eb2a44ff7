package com.android.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StartupTest extends SdkTestBase {
    private static int count(String event) {
        int n = 0;
        for (Pair<String, ?> e : FirebaseAnalytics.events()) {
            n += event.equals(e.first) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void onCreateRunsToItsEndAndTracksTheOpensOnce() throws Exception {
        Field tracked = AndroidSdk.class.getDeclaredField("appOpenTracked");
        tracked.setAccessible(true);
        tracked.set(null, false);
        FirebaseAnalytics.reset();
        List<String> data = new ArrayList<>();
        AndroidSdk.Builder builder = new AndroidSdk.Builder().setSdkResultListener(data::add);

        Activity activity = start(builder);
        AndroidSdk.onCreate(activity, builder);
        idle();

        // Both onCreate calls deliver an empty result.
        assertEquals(List.of("{}", "{}"), data);
        assertEquals(1, count("sdk_app_open"));
        assertEquals(1, count("sdk_first_open"));
    }
}
