/*
 * Forwards payment and general stats to the Analytics singleton. Each method is one pass-through
 * call that keeps the argument order, and the class keeps no state beyond its eager singleton.
 */
package com.support.google.stats;

import com.support.google.analytics.Analytics;

/**
 * Payment and other stats, sent through Analytics to every tracker.
 */
public class Statics {
    private static final Statics instance = new Statics();

    public static Statics getInstance() {
        return instance;
    }

    /**
     * AnalyticsTest sends report("payment-fails?", ...) through here and finds it in Firebase as
     * that event with action, label and value fields.
     */
    public void report(String category, String action, String label, int value) {
        Analytics.getInstance().track(category, action, label, value);
    }

    public void startCheckout(String currency, boolean priceKnown, float price, String feeName) {
        Analytics.getInstance().trackCheckout(currency, priceKnown, price, feeName);
    }

    public void recordPayment(String feeName, float price, String currency) {
        Analytics.getInstance().trackPurchase(feeName, price, currency);
    }

    public void recordSubsPay(String feeName, String orderId, String currency, float price) {
        Analytics.getInstance().trackSubscribe(feeName, orderId, currency, price);
    }
}
