// Stand-in for Firebase Analytics: keeps, in process, the events logged while collection is enabled (in order,
// name and Bundle), the user id and the user properties. Tests read them with events(), userId(),
// userProperties() and isCollectionEnabled(), and empty them with reset().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    public static class Param {
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String ITEM_ID = "item_id";
        public static final String VALUE = "value";
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String LEVEL = "level";
    }

    public static class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String LEVEL_UP = "level_up";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static final Map<String, String> properties = new HashMap<>();
    private static String userId;
    private static boolean enabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        FirebaseAnalytics.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept here; Firebase drops event names it rejects, such as reserved ones.
        if (enabled) events.add(Pair.create(name, params));
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        // Names and values of any length are kept; Firebase rejects ones over its limits.
        properties.put(name, value);
    }

    /** The logged events in order: first is the name, second the Bundle (may be null). */
    public static List<Pair<String, Bundle>> events() {
        return events;
    }

    public static String userId() {
        return userId;
    }

    public static Map<String, String> userProperties() {
        return properties;
    }

    public static boolean isCollectionEnabled() {
        return enabled;
    }

    /** No events, user id or properties; collection enabled. */
    public static void reset() {
        events.clear();
        properties.clear();
        userId = null;
        enabled = true;
    }
}
