/*
 * Declares a second tracker. It uses the same init as AnalyticsTracker but its own method names:
 * four-field events, bare names, data maps, purchases, subscriptions, achievements, levels,
 * ratings, checkouts and tutorials, plus user properties and an attach step taking a context.
 */
package com.support.google.tracker;

import android.content.Context;

import com.support.google.RemoteConfig2;

import java.util.Map;

/**
 * A tracker that Analytics creates by name and sends every event to (com.support.firebase.Tracker).
 */
public interface EventTracker {
    void init(Context context, RemoteConfig2.TrackAdConfig config);

    void logEvent(String type, String action, String label, long value);

    void logSimpleEvent(String event);

    void logEventWithData(String event, Map<String, Object> data);

    void logSubscribe(String item_id, String transaction_id, String currency, float price);

    void logPurchase(String item_id, float price, String currency);

    void logUnlockAchievement(String achievement_id);

    void logLevelUp(String level);

    void logRateUs(float star);

    void logCheckout(String currency, boolean priceKnown, float price, String feeName);

    void logTutorialComplete(String content);

    void setUserProperty(String property, String value);

    void attach(Context context);
}
