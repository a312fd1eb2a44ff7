// Stand-in for Firebase Remote Config: the "server" values are those set with publish(); fetch copies them on the
// main looper (a fetch within cacheExpiration seconds of the last copy reuses it), activateFetched makes the
// fetched copy active, and the getters answer the active value, else the default, else 0/false/0.0/"".
// reset() empties the published values and starts a fresh instance.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.CompletableTask;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static Map<String, Object> published = new HashMap<>();

    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, Object> active = new HashMap<>();
    private Map<String, Object> fetched;
    private long fetchedAt = -1;
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The values the next fetch will find on the server. */
    public static void publish(Map<String, Object> values) {
        published = new HashMap<>(values);
    }

    public static void reset() {
        published = new HashMap<>();
        instance = null;
    }

    public void setDefaults(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }

    /**
     * A fetch never fails here; Firebase can fail one, for example when throttled.
     */
    public Task<Void> fetch(long cacheExpiration) {
        return CompletableTask.later(() -> {
            long now = SystemClock.elapsedRealtime();
            if (fetchedAt < 0 || now - fetchedAt >= cacheExpiration * 1000) {
                fetched = new HashMap<>(published);
                fetchedAt = now;
            }
            return null;
        });
    }

    /** Returns whether there were fetched values not yet activated. */
    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    private String value(String key) {
        Object v = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        String v = value(key);
        return v != null && v.matches("(?i)1|true|t|yes|y|on");
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(value(key));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }
}
