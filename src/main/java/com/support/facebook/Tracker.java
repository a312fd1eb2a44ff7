/*
 * Reports analytics to Facebook App Events and, once per install, captures a deferred app link's
 * referrer for attribution. init starts the SDK asynchronously, and only its callback creates the
 * logger. Until then every logger call throws a NullPointerException, which each tracking method
 * catches and prints instead of passing on. Most tracking methods build a Bundle of parameters and
 * log one named event, some with a numeric value to sum. fetchInstallReferrer extracts utm
 * parameters for AttributionHelper, caches the referrer in SdkCache and sends it to ServerSync.
 */
package com.support.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.common.SdkCache;
import com.android.common.SdkLog;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.AppEventsLoggerImpl;
import com.facebook.applinks.AppLinkData;
import com.support.google.RemoteConfig2;
import com.support.google.ServerSync;
import com.support.google.analytics.AnalyticsTracker;
import com.support.google.analytics.AttributionHelper;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class Tracker implements AnalyticsTracker {
    /**
     * Null until the SDK init callback runs; it is created with the tracking config's id.
     */
    private AppEventsLogger logger;
    /**
     * Set only after an app link has been fully processed; a fetch that finds no link leaves it
     * false, so later calls try again.
     */
    private boolean referrerHandled;
    @Override
    public void init(final Context context, final RemoteConfig2.TrackAdConfig config) {
        FacebookSdk.p();
        // When SdkLog is in debug mode, APP_EVENTS logging behavior is enabled before
        // initialization, so it applies to events logged from the start.
        if (SdkLog.debug()) {
            FacebookSdk.d();
            FacebookSdk.a(LoggingBehavior.APP_EVENTS);
        }
        // The callback creates the logger and starts another referrer fetch; the fetch below
        // starts right away without waiting for initialization.
        FacebookSdk.sdkInitialize(context, new FacebookSdk.InitializeCallback() {
            @Override
            public final void onInitialized() {
                SdkLog.log("Tracker#fb inited");
                logger = AppEventsLogger.newLogger(context, config.id);
                fetchInstallReferrer(context);
            }
        });
        fetchInstallReferrer(context);
    }

    @Override
    public void trackEvent(String name, String category, String label, long value) {
        Bundle params = new Bundle();
        params.putString("action", category);
        params.putString("label", label);
        params.putLong("value", value);
        try {
            logger.logEvent(name, value, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String event) {
        try {
            logger.a.a(event, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Context context) {
        fetchInstallReferrer(context);
    }

    /**
     * Runs from init, from the SDK init callback and from every onResume, so it may start several
     * fetches; referrerHandled and the cached key stop further fetches once a referrer has been
     * stored, and referrerHandled stops a fetch already started from handling it again.
     */
    private void fetchInstallReferrer(final Context context) {
        if (!referrerHandled && !SdkCache.cache().hasObject("com.facebook.vending.INSTALL_REFERRER")) {
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData applink) {
                    if (applink != null && !referrerHandled) {
                        String referrer = applink.a.toString();
                        referrer = URLDecoder.decode(referrer);
                        referrer = referrer.substring(referrer.indexOf("&") + 1);
                        // Only these five utm keys are copied; each is removed once matched, so
                        // when a key repeats, the first value wins.
                        final Map<String, Boolean> utmKeys = new HashMap<>();
                        utmKeys.put("utm_source", Boolean.TRUE);
                        utmKeys.put("utm_medium", Boolean.TRUE);
                        utmKeys.put("utm_term", Boolean.TRUE);
                        utmKeys.put("utm_content", Boolean.TRUE);
                        utmKeys.put("utm_campaign", Boolean.TRUE);
                        Map<String, Object> attributes = new HashMap<>();
                        // The text after "referrer=" is split on '&'; for the example this gives
                        // ["utm_source=fb", "utm_medium=cpc"]. When "referrer=" is absent, indexOf
                        // returns -1, so the first 8 characters are skipped instead.
                        String[] pairs = referrer.substring(referrer.indexOf("referrer=") + 9).split("&");
                        // A referrer with a single pair yields no attributes, but the empty map is
                        // still stored and the referrer is still saved and sent below.
                        if (pairs.length > 1) {
                            for (String pair : pairs) {
                                String[] keyValue = pair.split("=");
                                // A pair like "utm_source=" splits into one element and is
                                // skipped; with "k=a=b" only "a" is kept as the value.
                                if (keyValue.length > 1) {
                                    String key = keyValue[0];
                                    String value = keyValue[1];
                                    if (utmKeys.containsKey(key)) {
                                        attributes.put(key, value);
                                        AttributionHelper.getInstance().setAttribute(key, value);
                                        utmKeys.remove(key);
                                    }
                                }
                            }
                        }
                        AttributionHelper.getInstance().setAttributes("fb_referrer", attributes);
                        // The cached string is the referrer after the first '&' was stripped, not
                        // the extracted pairs; its presence stops fetches even when
                        // referrerHandled is false.
                        SdkCache.cache().saveObject("com.facebook.vending.INSTALL_REFERRER", referrer);
                        ServerSync.getInstance().sendReferrer(referrer);
                        // Set last, so an exception in the steps above leaves the referrer
                        // unhandled and a later fetch can retry.
                        referrerHandled = true;
                    }
                }
            });
        }
    }

    @Override
    public void trackEventWithParams(String key, Map<String, Object> map) {
        // Copies only String, Integer, Long, Double and Float entries; anything else, including
        // null values, is logged and dropped. A numeric "value" entry also becomes the amount to
        // sum, else 0: {"value": 3, "level": "5"} logs value 3.0 with both parameters.
        Bundle params = new Bundle();
        double value = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object data = entry.getValue();
            if (data instanceof String) {
                params.putString(entry.getKey(), (String) data);
            } else if (data instanceof Integer) {
                params.putInt(entry.getKey(), (Integer) data);
                if (entry.getKey().equals("value")) {
                    value = (Integer) data;
                }
            } else if (data instanceof Long) {
                params.putLong(entry.getKey(), (Long) data);
                if (entry.getKey().equals("value")) {
                    value = (Long) data;
                }
            } else if (data instanceof Double) {
                params.putDouble(entry.getKey(), (Double) data);
                if (entry.getKey().equals("value")) {
                    value = (Double) data;
                }
            } else if (data instanceof Float) {
                params.putFloat(entry.getKey(), (Float) data);
                if (entry.getKey().equals("value")) {
                    value = (Float) data;
                }
            } else {
                SdkLog.log("Error: unsupported event: " + key + " with data " + entry.getKey() + " : " + data);
            }
        }
        try {
            logger.logEvent(key, value, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserData(String key, String value) {
        // key must be non-null. "uid" is handed to AppEventsLogger's static setter and never sent
        // as a user property.
        if (key.equals("uid")) {
            AppEventsLogger.a(value);
            return;
        }
        Bundle params = new Bundle();
        params.putString(key, value);
        // Every other key is sent as a one-entry user property update; the empty callback means
        // the response, including any error, is ignored.
        AppEventsLogger.updateUserProperties(params, new GraphRequest.Callback() {
            @Override
            public final void onCompleted(GraphResponse response) {
            }
        });
    }

    @Override
    public void trackPurchase(String productID, float price, String currency) {
        try {
            Bundle params = new Bundle();
            params.putString("fb_content_id", productID);
            // The float is widened to double first, so 0.99f becomes 0.9900000095367432 in the
            // BigDecimal.
            BigDecimal amount = BigDecimal.valueOf(price);
            // Throws IllegalArgumentException for an unknown currency code; the catch below then
            // drops the purchase without logging it.
            Currency currencyInstance = Currency.getInstance(currency);
            AppEventsLoggerImpl loggerImpl = logger.a;
            // Warn when purchases are also logged automatically by the SDK
            if (com.facebook.appevents.c.d.b()) {
                Log.w(AppEventsLoggerImpl.a,
                        "You are logging purchase events while auto-logging of in-app purchase is enabled in the SDK. Make sure you don't log duplicate events");
            }
            loggerImpl.logPurchase(amount, currencyInstance, params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unlockAchievement(String description) {
        try {
            Bundle params = new Bundle();
            params.putString("fb_description", description);
            logger.logEvent("fb_mobile_achievement_unlocked", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackSubscribe(String productID, String orderID, String currency, float price) {
        try {
            Bundle params = new Bundle();
            // The currency is passed as a plain string parameter, unvalidated, and the price is
            // the amount to sum.
            params.putString("fb_content_id", productID);
            params.putString("fb_order_id", orderID);
            params.putString("fb_currency", currency);
            logger.logEvent("Subscribe", price, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackLevel(String level) {
        try {
            Bundle params = new Bundle();
            // The level string is passed as the single parameter, with no value to sum.
            params.putString("fb_level", level);
            logger.logEvent("fb_mobile_level_achieved", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackRate(float rating) {
        try {
            // The rating is the amount to sum, against a fixed maximum of 5.
            Bundle params = new Bundle();
            params.putString("fb_content_type", "product");
            params.putString("fb_content", "[]");
            params.putString("fb_content_id", "Rate");
            params.putInt("fb_max_rating_value", 5);
            logger.logEvent("fb_mobile_rate", rating, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same four parameters as logAdImpression under the event name "AdClick";
     * RemoteConfig2.AdConfig.typeName turns the numeric ad type into the ad_type string.
     */
    public void logAdClick(int type, String location, String slotName, String suffix) {
        try {
            Bundle params = new Bundle();
            params.putString("ad_pos", location);
            params.putString("platform", slotName);
            params.putString("fst", suffix);
            params.putString("ad_type", RemoteConfig2.AdConfig.typeName(type));
            logger.logEvent("AdClick", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identical to logAdClick except for the event name "AdImpression".
     */
    public void logAdImpression(int type, String location, String slotName, String suffix) {
        try {
            Bundle params = new Bundle();
            params.putString("ad_pos", location);
            params.putString("platform", slotName);
            params.putString("fst", suffix);
            params.putString("ad_type", RemoteConfig2.AdConfig.typeName(type));
            logger.logEvent("AdImpression", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackTutorialComplete(String contentId) {
        try {
            // fb_success is sent as the string "1", not as an int, and no value to sum is
            // attached.
            Bundle params = new Bundle();
            params.putString("fb_content_id", contentId);
            params.putString("fb_content", "[]");
            params.putString("fb_success", "1");
            logger.logEvent("fb_mobile_tutorial_completion", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackCheckout(String currency, boolean priceKnown, float price, String contentId) {
        try {
            Bundle params = new Bundle();
            // Always reports exactly one item, and uses price as the amount to sum.
            params.putString("fb_content_id", contentId);
            params.putString("fb_content_type", "product");
            params.putString("fb_content", "[]");
            params.putInt("fb_num_items", 1);
            // Sends 1 when the store's price is known, else 0, as an int rather than a boolean.
            params.putInt("fb_payment_info_available", priceKnown ? 1 : 0);
            params.putString("fb_currency", currency);
            logger.logEvent("fb_mobile_initiated_checkout", price, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
