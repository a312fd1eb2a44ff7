/*
 * One shared instance fans each call out to the trackers that init builds from the remote config's
 * tracker map. Every tracking method loops first over the EventTracker list, then over the
 * AnalyticsTracker list, calling the matching method on each with the same arguments. The created
 * set lets init run again without building a tracker twice. Before init, or when no tracker could
 * be built, every call does nothing.
 */
package com.support.google.analytics;

import android.app.Activity;
import android.content.Context;

import com.support.google.RemoteConfig2;
import com.support.google.tracker.EventTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends every event to each tracker that the config names, through the interface that tracker
 * implements.
 */
public class Analytics {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final Analytics instance = new Analytics();
    /**
     * Config keys whose tracker was built and added; a key missing here is tried again on the next
     * init.
     */
    private final Set<String> created = new HashSet<>();
    /**
     * Filled only by init, in the order the trackers were built.
     */
    private final List<EventTracker> eventTrackers = new ArrayList<>();
    private final List<AnalyticsTracker> analyticsTrackers = new ArrayList<>();

    public static Analytics getInstance() {
        return instance;
    }

    /**
     * Creates each configured tracker (com.support.<name>.Tracker) once; runs on every onCreate.
     */
    public void init(Context context) {
        for (Map.Entry<String, RemoteConfig2.TrackAdConfig> entry : RemoteConfig2.getInstance().trackers.entrySet()) {
            if (created.contains(entry.getKey())) {
                continue;
            }
            try {
                // The key x names the class com.support.x.Tracker, which newInstance builds
                // through its no-argument constructor.
                Object tracker = Class.forName("com.support." + entry.getKey() + ".Tracker").newInstance();
                // Anything that is not an EventTracker is cast to AnalyticsTracker; a class that
                // is neither throws ClassCastException, which the catch below prints.
                if (tracker instanceof EventTracker) {
                    ((EventTracker) tracker).init(context, entry.getValue());
                    eventTrackers.add((EventTracker) tracker);
                } else {
                    ((AnalyticsTracker) tracker).init(context, entry.getValue());
                    analyticsTrackers.add((AnalyticsTracker) tracker);
                }
                // Reached only when the tracker's init returned and the tracker was added, so a
                // throwing init leaves the key out of created.
                created.add(entry.getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only AnalyticsTracker instances hear of resumes.
     */
    public void resume(Activity activity) {
        for (AnalyticsTracker t : analyticsTrackers) {
            t.onResume(activity);
        }
    }

    public void track(String name, String id, String tag, int count) {
        for (EventTracker t : eventTrackers) {
            t.logEvent(name, id, tag, count);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.trackEvent(name, id, tag, count);
        }
    }

    /**
     * tag goes in as the id argument, with a null tag and a count of 0.
     */
    public void trackEvent(String name, String tag) {
        track(name, tag, null, 0);
    }

    public void track(String name, Map<String, Object> value) {
        for (EventTracker t : eventTrackers) {
            t.logEventWithData(name, value);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.trackEventWithParams(name, value);
        }
    }

    public void trackEvent(String name, Map<String, Object> value) {
        track(name, value);
    }

    /**
     * The name-only form maps to logSimpleEvent on EventTracker but to logEvent on
     * AnalyticsTracker, a different method from the four-argument EventTracker.logEvent used
     * above.
     */
    public void track(String name) {
        for (EventTracker t : eventTrackers) {
            t.logSimpleEvent(name);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.logEvent(name);
        }
    }

    public void rate(float value) {
        for (EventTracker t : eventTrackers) {
            t.logRateUs(value);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.trackRate(value);
        }
    }

    public void finishLevel(String level) {
        for (EventTracker t : eventTrackers) {
            t.logLevelUp(level);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.trackLevel(level);
        }
    }

    public void finishAchievement(String achievement) {
        for (EventTracker t : eventTrackers) {
            t.logUnlockAchievement(achievement);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.unlockAchievement(achievement);
        }
    }

    public void finishTutorial(String name) {
        for (EventTracker t : eventTrackers) {
            t.logTutorialComplete(name);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.trackTutorialComplete(name);
        }
    }

    /** The key "uid" sets the user id in each tracker. */
    public void setProperty(String key, String value) {
        for (EventTracker t : eventTrackers) {
            t.setUserProperty(key, value);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.setUserData(key, value);
        }
    }

    /**
     * priceKnown and price reach both tracker kinds unchanged.
     */
    public void trackCheckout(String currency, boolean priceKnown, float price, String feeName) {
        for (EventTracker t : eventTrackers) {
            t.logCheckout(currency, priceKnown, price, feeName);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.trackCheckout(currency, priceKnown, price, feeName);
        }
    }

    public void trackPurchase(String feeName, float price, String currency) {
        for (EventTracker t : eventTrackers) {
            t.logPurchase(feeName, price, currency);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.trackPurchase(feeName, price, currency);
        }
    }

    /**
     * Arguments run feeName, orderId, currency, price, an order unlike trackPurchase's feeName,
     * price, currency; both tracker kinds receive them in this order.
     */
    public void trackSubscribe(String feeName, String orderId, String currency, float price) {
        for (EventTracker t : eventTrackers) {
            t.logSubscribe(feeName, orderId, currency, price);
        }
        for (AnalyticsTracker t : analyticsTrackers) {
            t.trackSubscribe(feeName, orderId, currency, price);
        }
    }
}
