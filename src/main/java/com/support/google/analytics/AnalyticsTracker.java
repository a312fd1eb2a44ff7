/*
 * Declares what a tracker must do: take the context and the track-ad config at init, then record
 * events in several shapes (category, action, label and value; a bare name; a parameter map),
 * dedicated purchase, subscription, checkout, level, rating, achievement and tutorial events, plus
 * user data and a resume hook.
 */
package com.support.google.analytics;

import android.content.Context;

import com.support.google.RemoteConfig2;

import java.util.Map;

/**
 * A tracker that Analytics creates by name and sends every event to (com.support.facebook.Tracker).
 */
public interface AnalyticsTracker {
    void init(Context context, RemoteConfig2.TrackAdConfig config);

    void trackEvent(String name, String category, String label, long value);

    void logEvent(String event);

    void onResume(Context context);

    void trackEventWithParams(String key, Map<String, Object> map);

    void setUserData(String key, String value);

    void trackPurchase(String productID, float price, String currency);

    void unlockAchievement(String description);

    void trackSubscribe(String productID, String orderID, String currency, float price);

    void trackLevel(String level);

    void trackRate(float rating);

    void trackTutorialComplete(String contentId);

    void trackCheckout(String currency, boolean priceKnown, float price, String contentId);
}
