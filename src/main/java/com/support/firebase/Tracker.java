/*
 * Sends app events to Firebase Analytics. init creates the analytics instance and enables
 * collection. It also requests the instance ID token asynchronously; when the token arrives, init
 * stores it with the project id in SdkEnv and asks ServerSync to send it. Every log method packs
 * its arguments into a Bundle under fixed keys and passes it to logEvent with a custom or
 * predefined event name. init must run before any log method or setUserProperty, because they all
 * read the analytics field it sets. logEvent, logSimpleEvent and logEventWithData catch exceptions
 * from logEvent; the other methods let them propagate.
 */
package com.support.firebase;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.support.google.ServerSync;
import com.support.google.RemoteConfig2;
import com.support.google.tracker.EventTracker;

import java.util.Map;

public class Tracker implements EventTracker {
    /**
     * Assigned only in init; it stays null until init has run.
     */
    private FirebaseAnalytics analytics;

    @Override
    public void init(Context context, RemoteConfig2.TrackAdConfig config) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);

        // The listener runs later, so no token is stored in SdkEnv for some time after init
        // returns.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // If the task failed, getResult throws and this catch absorbs it. The failure
                // listener then logs the cause on its own.
                try {
                    String token = task.getResult().getToken();
                    FirebaseOptions options = FirebaseApp.getInstance().getOptions();
                    String projectId = options.getProjectId();
                    // The token and project id are stored in SdkEnv before ServerSync.sendToken is
                    // called.
                    SdkEnv.setFireBaseToken(token, projectId);
                    SdkLog.log("mf is created " + token + "\n projectId " + projectId);

                    ServerSync.getInstance().sendToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                SdkLog.log("mf is fail " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    @Override
    public void logEvent(String type, String action, String label, long value) {
        // The event name is type, and the three arguments always travel under the keys action,
        // label and value.
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putLong("value", value);
        try {
            analytics.logEvent(type, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logSimpleEvent(String event) {
        try {
            // Passing a null bundle logs the event with no parameters.
            analytics.logEvent(event, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventWithData(String event, Map<String, Object> data) {
        Bundle bundle = new Bundle();
        // Each entry is copied according to its runtime type, and only String, Integer, Long,
        // Double and Float values are kept. Any other value, including null or a Boolean, is
        // logged and dropped, and the rest of the event is still sent. For example, {score=5,
        // ok=true} sends score as an int and drops ok. data itself must not be null.
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object value = e.getValue();
            if (value instanceof String) {
                bundle.putString(e.getKey(), (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(e.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(e.getKey(), (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(e.getKey(), (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(e.getKey(), (Float) value);
            } else {
                SdkLog.log("Error: unsupported event: " + event + " with data " + e.getKey() + " : " + e.getValue());
            }
        }

        try {
            analytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logSubscribe(String item_id, String transaction_id, String currency, float price) {
        Bundle bundle = new Bundle();

        // The transaction id is the only field that differs from logPurchase's bundle, and this
        // event goes out under a custom name instead of a predefined one.
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id);

        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putFloat(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        analytics.logEvent("sdk_subscribe", bundle);
    }

    @Override
    public void logPurchase(String item_id, float price, String currency) {
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putFloat(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        // The float price is stored twice: once as PRICE, and once widened to a double as VALUE.
        // For example, 0.99f becomes 0.9900000095367432 under VALUE.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);

        analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

    @Override
    public void logUnlockAchievement(String achievement_id) {
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievement_id);

        analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
    }

    @Override
    public void logLevelUp(String level) {
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.LEVEL, level);

        analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }

    @Override
    public void logRateUs(float star) {
        Bundle bundle = new Bundle();

        bundle.putFloat("star", star);

        // The rating float is sent as is under "star"; its range is not checked.
        analytics.logEvent("sdk_rate_us", bundle);
    }


    public void logAdClick(int type, String pos, String plt, String fst) {
        Bundle bundle = new Bundle();

        // typeName converts the numeric ad type to a name. The name goes under both "ad_type" and
        // "type", pos goes under both "ad_pos" and "tag", and the raw number goes under "adType",
        // so readers of either key set see the same values.
        bundle.putString("ad_type", RemoteConfig2.AdConfig.typeName(type));
        bundle.putString("ad_pos", pos);
        bundle.putString("platform", plt);
        bundle.putString("fst", fst);
        bundle.putString("tag", pos);
        bundle.putString("type", RemoteConfig2.AdConfig.typeName(type));
        bundle.putInt("adType", type);

        analytics.logEvent("sdk_ad_click", bundle);

    }

    /**
     * Builds the same bundle as logAdClick and differs only in the event name, so the two key sets
     * must be changed together.
     */
    public void logAdShow(int type, String pos, String plt, String fst) {
        Bundle bundle = new Bundle();

        bundle.putString("ad_type", RemoteConfig2.AdConfig.typeName(type));
        bundle.putString("ad_pos", pos);
        bundle.putString("platform", plt);
        bundle.putString("fst", fst);
        bundle.putString("tag", pos);
        bundle.putString("type", RemoteConfig2.AdConfig.typeName(type));
        bundle.putInt("adType", type);

        analytics.logEvent("sdk_ad_show", bundle);
    }

    @Override
    public void logCheckout(String currency, boolean priceKnown, float price, String feeName) {
        Bundle bundle = new Bundle();

        // "valid" records whether the price is known. The price is sent whether or not it is
        // known.
        bundle.putBoolean("valid", priceKnown);
        bundle.putString("currency", currency);
        bundle.putFloat(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, feeName);

        analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    @Override
    public void logTutorialComplete(String content) {
        Bundle bundle = new Bundle();

        bundle.putString("content", content);

        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
    }

    @Override
    public void setUserProperty(String property, String value) {
        // The property name "uid" is routed to setUserId instead of becoming a user property;
        // every other name is stored with setUserProperty. property must not be null.
        if (property.equals("uid")) {
            analytics.setUserId(value);
        } else {
            analytics.setUserProperty(property, value);
        }
    }

    /**
     * Intentionally empty; this tracker needs no per-context attachment.
     */
    @Override
    public void attach(Context context) {
    }
}
