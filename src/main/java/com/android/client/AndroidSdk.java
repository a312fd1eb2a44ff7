/*
 * Exposes one static facade through which a host game sets up the SDK, forwards activity lifecycle
 * calls, and reaches ads, payments, social and game login, analytics, push messages, URL caching
 * and alarm scheduling. The full onCreate(Activity, Builder) is the entry point most features
 * depend on. It stores the Builder and a weak activity reference in static fields, starts the
 * bootstrap, ad and payment modules, and loads user-center providers by class name. It also
 * registers event-bus listeners and a connectivity receiver, and records launch-based tracking.
 * Later calls mostly delegate to singletons such as AdManager, UserCenterManager, Analytics,
 * ServerSync and SdkCache, posting UI-bound work through SdkEnv.post. Results come back through
 * listeners held on the stored Builder and the public userCenterListener field.
 */
package com.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.common.ClockMaster;
import com.android.common.EventBus;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.SdkBootstrap;
import com.support.google.SdkMarker;
import com.support.google.RemoteConfig2;
import com.support.google.ServerSync;
import com.support.google.payment.PaymentSystem;
import com.support.google.ads.AdEvents;
import com.support.google.ads.AdManager;
import com.support.google.ads.Ad2;
import com.support.google.analytics.Analytics;
import com.support.google.gamecenter.GameCenter;
import com.support.google.sns.SnsListener;
import com.support.google.sns.SnsProvider;
import com.support.google.user.UserCenterManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every field and method is static, so all activities in the process
 * share one Builder, one activity reference, one connectivity receiver and one set of event-bus
 * registrations, and each new call replaces what the previous one stored.
 */
public class AndroidSdk {
    ///--------------------------------------------------------
    /// General
    ///--------------------------------------------------------
    public static void onCreate(Activity activity) {
        // Delegates with an empty Builder, so no listeners are set and isApp stays false; with no
        // sdkResultListener, onNewIntent then returns without reporting notification data.
        onCreate(activity, new Builder());
    }

    /**
     * Full initialization; its order matters because later steps read what earlier ones set.
     * SdkBootstrap.init runs before RemoteConfig2 fields such as debug, sns, push and the track
     * counters are read, and the builder is stored before onNewIntent and the receiver read it.
     * Calling it again replaces the stored Builder and activity reference and re-registers the ad
     * listener, while user-center providers that already exist are kept rather than recreated.
     */
    public static void onCreate(Activity activity, final Builder config) {
        SdkBootstrap.initFull(activity);

        ModuleAds.onCreate(activity);

        // One BuilderListener is created on the first full onCreate and reused afterwards; only
        // the Builder it points at is swapped on each call.
        if (builderListener == null) {
            builderListener = new BuilderListener();
        }
        builder = config;
        builderListener.setBuilder(config);
        activityRef = new WeakReference<>(activity);
        // Passes the Builder's isApp flag, which is false unless setIsApp(true) was called on it.
        SdkBootstrap.setSdkEnabled(config.isApp);

        SdkBootstrap.init(activity, builderListener);
        // Debug logging is only ever switched on here, never off, so a false remote value leaves
        // the current SdkLog setting as it was.
        boolean debug = RemoteConfig2.getInstance().debug;
        if (debug) {
            SdkLog.setDebug(debug);
        }

        // Registers either the Builder's ad listener or a fresh default AdEventListener;
        // registerAdEventListener unregisters whichever listener an earlier call left on the event
        // bus.
        if (config.adEventListener != null) {
            registerAdEventListener(config.adEventListener);
        } else {
            registerAdEventListener(new AdEventListener());
        }
        ModuleAds.onCreate(activity);

        // Payment module callbacks are relayed to the Builder's paymentListener only when one was
        // set; on error the base class handling runs first, then the relay.
        ModulePay.onCreate(activity, new PaymentSystemListener() {
            @Override
            public void onPaymentSystemValid() {
                if (config.paymentListener != null) {
                    config.paymentListener.onPaymentSystemValid();
                }
            }

            @Override
            public void onPaymentSystemError(int error, String errorString) {
                super.onPaymentSystemError(error, errorString);
                if (config.paymentListener != null) {
                    config.paymentListener.onPaymentSystemError(error, errorString);
                }
            }
        });

        // Fan-out callback shared by the dynamically loaded provider and by
        // UserCenterManager.listener. Each result goes first to the public static
        // userCenterListener, read at the moment the result arrives, then to the
        // userCenterListener of the Builder captured when this onCreate ran, each only if it is
        // not null.
        final SnsListener generalCallback = new SnsListener() {
            @Override
            public void onReceiveLoginResult(boolean succeed) {
                if (userCenterListener != null) {
                    userCenterListener.onReceiveLoginResult(succeed);
                }
                if (config.userCenterListener != null) {
                    config.userCenterListener.onReceiveLoginResult(succeed);
                }
            }

            @Override
            public void onReceiveFriends(String friendsJson) {
                if (userCenterListener != null) {
                    userCenterListener.onReceiveFriends(friendsJson);
                }
                if (config.userCenterListener != null) {
                    config.userCenterListener.onReceiveFriends(friendsJson);
                }
            }

            @Override
            public void onReceiveInviteResult(boolean invoked) {
                if (userCenterListener != null) {
                    userCenterListener.onReceiveInviteResult(invoked);
                }

                if (config.userCenterListener != null) {
                    config.userCenterListener.onReceiveInviteResult(invoked);
                }
            }

            @Override
            public void onReceiveChallengeResult(int status) {
                if (userCenterListener != null) {
                    userCenterListener.onReceiveChallengeResult(status);
                }

                if (config.userCenterListener != null) {
                    config.userCenterListener.onReceiveChallengeResult(status);
                }
            }

            @Override
            public void onReceiveLikeResult(boolean liked) {
                if (userCenterListener != null) {
                    userCenterListener.onReceiveLikeResult(liked);
                }

                if (config.userCenterListener != null) {
                    config.userCenterListener.onReceiveLikeResult(liked);
                }
            }
        };

        // Dynamic loader
        UserCenterManager usm = UserCenterManager.getInstance();
        // A social provider is created at most once per process, on the first full onCreate whose
        // remote config has an sns section; its class name comes from sns.api, e.g. an api value
        // of "abc" yields com.support.user.abc.UCenter.
        if (usm.userCenter == null) {
            RemoteConfig2.SnsConfig sns = RemoteConfig2.getInstance().sns;
            if (sns != null) {
                SnsProvider userCenter = null;
                final String factoryClass = "com.support.user.%s.UCenter";
                String factory = String.format(factoryClass, sns.api);
                // Any failure in class lookup, the subclass cast, instantiation or init is printed
                // and leaves usm.userCenter null, which sends login, invite, challenge, like, me
                // and friends down their fallback branches.
                try {
                    Class<?> theClass = Class.forName(factory);
                    userCenter = theClass.asSubclass(SnsProvider.class).newInstance();
                    userCenter.init(activity, sns);
                    userCenter.setListener(generalCallback);
                    usm.userCenter = userCenter;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With the fixed name the formatted class is com.support.ga.UCenter; as with the social
        // provider it is created only once, and any failure leaves googleLogin null so every
        // googleLogin wrapper further down reports onFails.
        final String googleLoginName = "ga"; // google account
        if (usm.googleLogin == null) {
            GameCenter googleLogin = null;
            final String factoryClass = "com.support.%s.UCenter";
            String factory = String.format(factoryClass, googleLoginName);
            try {
                Class<?> theClass = Class.forName(factory);
                googleLogin = theClass.asSubclass(GameCenter.class).newInstance();
                googleLogin.onCreate(activity);
                usm.googleLogin = googleLogin;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Installed after loading so that the fallback results sent by login, invite, challenge
        // and like, which call um.listener directly, reach the same fan-out callback as provider
        // results.
        usm.listener = generalCallback;
        if (usm.userCenter != null) {
            // A provider kept from an earlier onCreate is rebound here, so its results flow
            // through the callback built in this call and reach the current Builder's listener.
            usm.userCenter.setListener(generalCallback);
        }

        // Notification data from the launch intent
        onNewIntent(activity.getIntent());

        // Signals the builder listener that setup is done before any launch tracking runs.
        builderListener.onInitialized();

        // Analytics
        if (!appOpenTracked) {
            // appOpenTracked is static, so sdk_app_open and the opTrack counter fire once per
            // process even when a recreated activity runs full onCreate again.
            appOpenTracked = true;
            trackAll("sdk_app_open");
            if (RemoteConfig2.getInstance().opTrack != null) {
                RemoteConfig2.getInstance().opTrack.track();
            }
        }
        // All three run on every full onCreate; firstTimeLaunch is guarded by a cached flag, while
        // activeLaunch and retentionLaunch compare today's local midnight with midnights stored in
        // SdkCache.
        firstTimeLaunch();
        activeLaunch();
        retentionLaunch();

        // Registers the static receiver on this activity; onDestroy later unregisters it through
        // SdkEnv.getActivity(), catching any exception that call raises.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Retention counter: the first launch stores today's local midnight and tracks once with no
     * count set here; later launches set count from the days elapsed since that first midnight and
     * track again. isRetentionUser reads the count afterwards.
     */
    private static void retentionLaunch() {
        if (RemoteConfig2.getInstance().retentionTrack != null) {
            long last = SdkCache.cache().getLong("_RETENSION_LAUNCH_TIME_", 0);
            Calendar calendar = Calendar.getInstance();
            // Clearing the time fields to local midnight makes every launch on the same calendar
            // day produce the same value, so two launches on one day give a delta of 0.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            long now = calendar.getTimeInMillis();
            long delta = now - last;
            // Zero is the getLong default, so a missing cache entry is what marks the first
            // launch.
            if (last == 0) { // first time
                RemoteConfig2.getInstance().retentionTrack.track();
                SdkCache.cache().saveObject("_RETENSION_LAUNCH_TIME_", now);
                return;
            }
            // Whole days between today's local midnight and the first-seen midnight, e.g. 3 days
            // apart gives delta 259200000 ms, days 3, count 2; rounding keeps a day that a clock
            // change made 23 or 25 hours long. The stored time is never updated after the first
            // launch.
            int days = (int) Math.round(delta / (3600 * 24 * 1000.0));
            // Count is days minus one, so a second launch on the first day gives days 0 and count
            // -1, and a launch four days later gives days 4 and count 3.
            RemoteConfig2.getInstance().retentionTrack.count = days - 1;
            RemoteConfig2.getInstance().retentionTrack.track();
        }
    }

    /**
     * Consecutive-day counter: a launch exactly one day after the stored midnight tracks and moves
     * the stored midnight to today; a gap of more than one day runs the reset branch; a delta of 0
     * on the same day, or a negative delta after the clock moved back, changes nothing. On the
     * very first launch the stored value is 0, so the delta spans tens of thousands of days and
     * the reset branch runs.
     */
    private static void activeLaunch() {
        if (RemoteConfig2.getInstance().activeTrack != null) {
            long last = SdkCache.cache().getLong("_ACTIVE_LAUNCH_TIME_", 0);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            long now = calendar.getTimeInMillis();
            // Days between the midnights, rounded so that a 23- or 25-hour day across a clock
            // change still counts as one.
            long delta = Math.round((now - last) / (3600 * 24 * 1000.0));
            if (delta == 1) { // normal circumstance
                RemoteConfig2.getInstance().activeTrack.track();
                SdkCache.cache().saveObject("_ACTIVE_LAUNCH_TIME_", now);
            } else if (delta > 1) {
                // Resets both the in-memory count and the value cached under the counter's own key
                // before tracking, then stores today so the next day's launch gives delta 1.
                RemoteConfig2.getInstance().activeTrack.count = -1;
                SdkCache.cache().saveObject(RemoteConfig2.getInstance().activeTrack.getKey(), 0);
                RemoteConfig2.getInstance().activeTrack.track();
                SdkCache.cache().saveObject("_ACTIVE_LAUNCH_TIME_", now);
            }
        }

    }

    /**
     * Tracks sdk_first_open once per install data: the flag is saved before tracking, and only the
     * key's presence is checked, never its value.
     */
    private static void firstTimeLaunch() {
        if (!SdkCache.cache().hasObject("_FIRST_START_")) {
            SdkCache.cache().saveObject("_FIRST_START_", true);
            trackAll("sdk_first_open");
        }
    }

    /**
     * Hands the listener straight to AdManager's loadingListener, replacing any earlier one;
     * passing null clears it.
     */
    public static void setHomeAdListener(HomeAdListener listener) {
        AdManager.getInstance().loadingListener = listener;
    }

    /**
     * Reports the intent's extras as a JSON object string to the Builder's sdkResultListener,
     * returning early before full onCreate or when no listener is set. Each extra is stored under
     * its own key; a value that JSONObject.put rejects is printed and skipped while the rest are
     * kept. A null intent or an intent without extras is reported as "{}", so the listener is
     * always called once past the early return.
     */
    public static void onNewIntent(Intent intent) {
        if (builder == null || builder.sdkResultListener == null) {
            return;
        }

        JSONObject json = null;

        boolean found = false;
        if (intent != null) {
            SdkLog.log("Debug:intent " + intent);
            Bundle extra = intent.getExtras();
            if (extra != null) {
                found = true;
                SdkLog.log("Debug:extra " + extra);
                json = new JSONObject();
                for (String k : extra.keySet()) {
                    Object v = extra.get(k);
                    try {
                        json.put(k, v);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                SdkLog.log("Debug:extra null");
            }
        } else {
            SdkLog.log("Debug:intent null");
        }

        // found is set only in the branch that creates json, so toString is never reached on a
        // null json.
        String result = found ? json.toString() : "{}";
        builder.sdkResultListener.onReceiveNotificationData(result);
    }

    ///--------------------------------------------------------
    /// General
    ///--------------------------------------------------------

    public static void onCreate(Context context) {
        // Context-only setup that performs just SdkBootstrap.initBasic, without storing a Builder
        // or activity; methods that read builder or activityRef therefore still see null
        // afterwards.
        SdkBootstrap.initBasic(context);
    }

    /**
     * Thin wrappers over SdkBootstrap's encrypt and decrypt; the result format is defined there.
     */
    public static String encodeParams(String uuid) {
        return SdkBootstrap.encrypt(uuid);
    }

    public static String decodeParams(String key) {
        return SdkBootstrap.decrypt(key);
    }

    /**
     * Replaces any earlier registration so at most one icon-click listener is subscribed to event
     * 400; payload slots 0 and 1 are cast to strings and passed to clicked in that order.
     */
    public static void registerDeliciousIconClickedListener(DeliciousIconClickedListener listener) {
        Log.d("AndroidSdk", "registerDeliciousIconClickedListener");
        if (deliciousIconRegistration != null) {
            SdkEnv.unregisterEvents(deliciousIconRegistration);
        }
        deliciousIconRegistration = new EventBus.EventListener() {
            @Override
            public void onReceiveEvent(int eventId, Object... objs) {
                Log.d("AndroidSdk", "Receiving event: " + eventId);
                switch (eventId) {
                    case 400: {
                        if (listener != null) {
                            listener.clicked((String) objs[0], (String) objs[1]);
                        }
                    }
                    break;
                }
            }
        };
        SdkEnv.registerEvent(deliciousIconRegistration, 400);
    }

    /**
     * Replaces any previous ad registration with a new event-bus listener that relays loaded,
     * shown and clicked events to listener and records show and click analytics per ad kind.
     */
    public static void registerAdEventListener(AdEventListener listener) {
        if (adEventRegistration != null) {
            SdkEnv.unregisterEvents(adEventRegistration);
        }
        adEventRegistration = new EventBus.EventListener() {
            final String firstOpenTime = SdkEnv.firstOpenTime();
            private HashMap<String, Boolean> crossTags = new HashMap<>();

            private void track(RemoteConfig2.TrackCounter counter) {
                if (counter != null) {
                    counter.track();
                }
            }

            @Override
            public void onReceiveEvent(int eventId, Object... objs) {
                // The cross-promotion channel set is filled lazily on the first event; a channel
                // named exactly "our" or "delicious" counts as cross, any other channel does not.
                if (crossTags.size() == 0) {
                    crossTags.put("our", true);
                    crossTags.put("delicious", true);
                }

                // The payload layout is channel at index 0, tag at 1 and the ad kind as an Integer
                // at 2; these casts run for every event id subscribed below, before the switch.
                int kind = (Integer) objs[2];
                String tag = (String) objs[1];
                String channel = (String) objs[0];

                boolean isCross = crossTags.containsKey(channel);
                switch (eventId) {
                    case AdEvents.loaded: {
                        if (listener != null) {
                            listener.onAdLoaded(tag, channel, kind);
                        }
                    }
                    break;
                    case AdEvents.shown: {
                        listener.onAdShow(tag, channel, kind);

                        // Cross-promotion shows are tracked only as sdk_cross_show and return
                        // early, so they never advance siTrack or svTrack or produce a per-kind
                        // event.
                        if (isCross) {
                            trackAll("sdk_cross_show");
                            return;
                        }
                        // For other channels the kind picks both the counter and the event name;
                        // banners have an event but no counter, and kinds other than FULL, VIDEO
                        // or BANNER are not tracked at all.
                        if (kind == RemoteConfig2.AdConfig.FULL) {
                            track(RemoteConfig2.getInstance().siTrack);
                            trackAll("sdk_inter_show");
                        } else if (kind == RemoteConfig2.AdConfig.VIDEO) {
                            track(RemoteConfig2.getInstance().svTrack);
                            trackAll("sdk_video_show");
                        } else if (kind == RemoteConfig2.AdConfig.BANNER) {
                            trackAll("sdk_banner_show");
                        }
                    }
                    break;
                    case AdEvents.clicked: {
                        listener.onAdClicked(tag, channel, kind);
                        // Clicks follow the same split as shows, with ciTrack and cvTrack as the
                        // counters and sdk_cross_click for cross channels.
                        if (isCross) {
                            trackAll("sdk_cross_click");
                            return;
                        }
                        if (kind == RemoteConfig2.AdConfig.FULL) {
                            track(RemoteConfig2.getInstance().ciTrack);
                            trackAll("sdk_inter_click");
                        } else if (kind == RemoteConfig2.AdConfig.VIDEO) {
                            track(RemoteConfig2.getInstance().cvTrack);
                            trackAll("sdk_video_click");
                        } else if (kind == RemoteConfig2.AdConfig.BANNER) {
                            trackAll("sdk_banner_click");
                        }
                    }
                    break;
                }
            }
        };

        // Only the three ad events are subscribed, matching the switch cases.
        SdkEnv.registerEvent(adEventRegistration, AdEvents.clicked, AdEvents.shown, AdEvents.loaded);
    }

    /**
     * Builds a push request and queues it on ServerSync's executor, returning early when
     * RemoteConfig2 has no push section. pts is in seconds and is read two ways: a positive value
     * below the current epoch second is a delay from now, anything else is taken as an absolute
     * epoch second and only scaled to milliseconds.
     */
    public static void pushMessage(String groupUuid, String title, String message, long pts, boolean useTimeZone, String facebookIds, String uuids, String topic, int iosBadge, boolean sound, String soundName, String extra) {
        long finalTimeStamp = pts;
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        // For example pts 60 becomes the current time in milliseconds plus 60000, while pts 0
        // stays 0 and a value at or above the current epoch second is simply multiplied by 1000.
        if (pts > 0 && pts < currentTimeStamp) {
            finalTimeStamp = System.currentTimeMillis() + pts * 1000;
        } else {
            finalTimeStamp = pts * 1000;
        }

        ServerSync ss = ServerSync.getInstance();

        String pushUrl = null;
        RemoteConfig2.PushConfig pc = RemoteConfig2.getInstance().push;
        if (pc != null) {
            pushUrl = pc.pushUrl;
        } else {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            JSONObject message2 = new JSONObject();
            RemoteConfig2 config = RemoteConfig2.getInstance();

            // Push uuid
            if (groupUuid != null) {
                // The key joins this device's UUID and groupUuid with an underscore, so groupUuid
                // "daily" gives the UUID followed by "_daily"; without a groupUuid no key field is
                // sent at all.
                message2.put("key", SdkEnv.getUUID() + "_" + groupUuid);
            }

            // Missing recipients, topic and data are sent as empty strings so these fields are
            // always present in the message.
            message2.put("facebookIds", facebookIds != null ? facebookIds : "");
            message2.put("uuids", uuids != null ? uuids : "");
            message2.put("receive_appid", String.valueOf(config.appId));
            message2.put("receive_pkg", SdkEnv.env().packageName);
            message2.put("receive_topic", topic != null ? topic : "");
            message2.put("data", extra != null ? extra : "");
            message2.put("iosBadge", iosBadge);
            message2.put("sound", sound);
            message2.put("soundName", soundName);
            message2.put("project", SdkEnv.env().fcmProjectId);

            // Global
            message2.put("title", title);
            message2.put("content", message);
            message2.put("pushTime", finalTimeStamp);

            message2.put("useLocalTimeZone", useTimeZone);
            // Uses the raw offset in whole hours, dropping any half-hour part and ignoring
            // daylight saving: an offset of 5:30 gives 5, one of minus 3:30 gives -3 because
            // integer division truncates toward zero.
            int zone = TimeZone.getDefault().getRawOffset() / 3600 / 1000;
            // Positive zones get an explicit plus sign, e.g. "+8"; zero is sent as "0" and
            // negative zones already carry their minus sign.
            if (zone > 0) {
                message2.put("sendTimeZone", "+" + zone);
            } else {
                message2.put("sendTimeZone", String.valueOf(zone));
            }
            message2.put("languageCode", SdkEnv.env().language);
            message2.put("countryCode", SdkEnv.env().country);
            message2.put("versionName", SdkEnv.env().versionName);

            json.put("method", "push");
            json.put("message", message2);
            // The whole request object is encoded by ServerSync.encodePayload and sent as the
            // single form field named data.
            String data = ServerSync.encodePayload(json.toString());
            HashMap<String, String> out = new HashMap<>();
            out.put("data", data);

            // Sending is asynchronous on ServerSync's executor; this method returns before the
            // request completes and reports no outcome to the caller.
            ss.executor.execute(ss.new SendData(pushUrl, out));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets only this device by passing its own UUID as uuids, with local time-zone handling
     * off, no facebookIds or topic, and iosBadge sent as 0 whatever value is given; delaySeconds
     * goes through pushMessage's delay-versus-timestamp rule.
     */
    public static void pushLocalMessage(String groupUuid, String title, String message, long delaySeconds, int iosBadge, boolean sound, String soundName, String data) {
        pushMessage(groupUuid, title, message, delaySeconds, false, null, SdkEnv.getUUID(), null, 0, sound, soundName, data);
    }

    /**
     * Cancels by group id through ServerSync.sendCancel; cancelMessage makes the same call.
     */
    public static void cancelLocalMessage(String groupUuid) {
        ServerSync.getInstance().sendCancel(groupUuid);
    }

    public static void cancelMessage(String groupUuid) {
        cancelLocalMessage(groupUuid);
    }

    /**
     * Start and stop are forwarded to the ad module first, then the payment module.
     */
    public static void onStart() {
        SdkLog.log("Debug:start");
        ModuleAds.onStart();
        ModulePay.onStart();
    }

    public static void onStop() {
        SdkLog.log("Debug:stop");
        ModuleAds.onStop();
        ModulePay.onStop();
    }

    /**
     * Uses the activity SdkEnv currently holds, since this callback takes no activity parameter.
     */
    public static void onPause() {
        SdkLog.log("Debug:pause");
        SdkBootstrap.pauseIronSource(SdkEnv.getActivity());
        ModuleAds.onPause();
        ModulePay.onPause();
    }

    /**
     * Refreshes the weak activity reference that alert and refreshExtraData read, resumes every
     * module with this activity, schedules a referrer lookup, and ends by overriding the activity
     * transition with a fade.
     */
    public static void onResume(Activity activity) {
        SdkLog.log("Debug:resume");
        activityRef = new WeakReference<>(activity);
        SdkBootstrap.resumeIronSource(activity);

        SdkEnv.onResume(activity);
        ModuleAds.onResume(activity);
        ModulePay.onResume(activity);
        UserCenterManager.getInstance().resume(activity);
        Analytics.getInstance().resume(activity);
        ServerSync.getInstance().scheduleReferrerLookup();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same work as onResume without the transition override; here UserCenterManager resumes last,
     * after analytics and the referrer lookup.
     */
    public static void onResumeWithoutTransition(Activity activity) {
        SdkLog.log("Debug:resume without transition");
        activityRef = new WeakReference<>(activity);
        SdkBootstrap.resumeIronSource(activity);

        SdkEnv.onResume(activity);
        ModuleAds.onResume(activity);
        ModulePay.onResume(activity);
        Analytics.getInstance().resume(activity);
        ServerSync.getInstance().scheduleReferrerLookup();
        UserCenterManager.getInstance().resume(activity);
    }

    /**
     * Only unregisters the connectivity receiver; an exception, such as for a receiver that was
     * never registered on this activity, is printed and swallowed.
     */
    public static void onDestroy() {
        try {
            Activity activity = SdkEnv.getActivity();
            if (activity != null && connectivityReceiver != null) {
                activity.unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the result to each component that may have started an activity for a result: the
     * social provider and googleLogin when present, then the ad and payment modules.
     */
    public static void onActivityResult(int req, int result, Intent data) {
        UserCenterManager usm = UserCenterManager.getInstance();
        if (usm.userCenter != null) {
            usm.userCenter.onActivityResult(req, result, data);
        }

        if (usm.googleLogin != null) {
            usm.googleLogin.onActivityResult(req, result, data);
        }

        ModuleAds.onActivityResult(req, result, data);
        ModulePay.onActivityResult(req, result, data);
    }

    public static void setUserTag(String tag) {
        ServerSync.saveUserTag(tag);
    }

    ///--------------------------------------------------------
    /// Remote config
    ///--------------------------------------------------------
    public static int getRemoteConfigInt(String key) {
        if (SdkBootstrap.remoteConfig == null) {
            return Integer.MIN_VALUE;
        }
        return SdkBootstrap.remoteConfig.getInt(key);
    }

    public static long getRemoteConfigLong(String key) {
        if (SdkBootstrap.remoteConfig == null) {
            return Integer.MIN_VALUE;
        }
        return SdkBootstrap.remoteConfig.getLong(key);
    }

    public static double getRemoteConfigDouble(String key) {
        if (SdkBootstrap.remoteConfig == null) {
            return Integer.MIN_VALUE;
        }
        return SdkBootstrap.remoteConfig.getDouble(key);
    }

    public static boolean getRemoteConfigBoolean(String key) {
        if (SdkBootstrap.remoteConfig == null) {
            return false;
        }
        return SdkBootstrap.remoteConfig.getBoolean(key);
    }

    public static String getRemoteConfigString(String key) {
        if (SdkBootstrap.remoteConfig == null) {
            return "";
        }
        return SdkBootstrap.remoteConfig.getString(key);
    }

    ///--------------------------------------------------------
    /// Activity
    ///--------------------------------------------------------
    public static void keepAlive(Context context, Class<?> playerActivityClass) {
        // Only instantiates com.support.alive.Alive by reflection as an SdkMarker subclass; a
        // missing class, failed cast or constructor failure is printed and ignored.
        try {
            String className = "com.support.alive.Alive";
            SdkLog.log("Alive#create: " + className);
            Class<?> theClass = Class.forName(className);
            theClass.asSubclass(SdkMarker.class).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same reflective creation as keepAlive and reports nothing back.
     */
    public static void keepAliveWithMusic(Context context, boolean on) {
        try {
            String className = "com.support.alive.Alive";
            SdkLog.log("Alive#create: " + className);
            Class<?> theClass = Class.forName(className);
            theClass.asSubclass(SdkMarker.class).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///--------------------------------------------------------
    /// Ads
    ///--------------------------------------------------------
    public static boolean hasBanner(String tag) {
        // Readiness checks call AdManager directly on the caller's thread; hasFull also logs each
        // result under the AndroidSdk tag.
        return AdManager.isBannerAdReady(tag);
    }

    public static boolean hasFull(String tag) {
        boolean result = AdManager.isFullAdReady(tag);
        Log.d("AndroidSdk", "hasFull(), tag: " + tag + " ==> " + result);
        return result;
    }

    // Huawei's answer decides if available; otherwise OPPO's feature flag, then FtFeature.
    public static boolean hasNotch() {
        // Each probe catches Exception and Error, so a missing class or method moves on to the
        // next probe; if the first class exists its answer is final even when false, and only a
        // failure of the last probe returns false.
        Context context = SdkEnv.context();
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (Boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception | Error e) {
            e.printStackTrace();
            try {
                if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                    return true;
                }
            } catch (Exception | Error e1) {
                e1.printStackTrace();
            }
            try {
                ClassLoader cl = context.getClassLoader();
                Class ftFeature = cl.loadClass("com.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                return (Boolean) get.invoke(ftFeature, 0x00000020);
            } catch (Exception | Error e1) {
                e1.printStackTrace();
                return false;
            }
        }
    }

    public static boolean hasGDPR() {
        // Reads consent state directly, whereas resetGDPR posts a ResetConsent task that runs
        // later through SdkEnv.post.
        return AdManager.getInstance().consent.hasConsent();
    }

    public static void resetGDPR() {
        AdManager ads = AdManager.getInstance();
        SdkEnv.post(ads.new ResetConsent());
    }

    public static void showBanner(String tag, int kind) {
        // Banner show and close calls are posted as AdManager tasks, so the banner changes after
        // this call returns; the webIndex overload uses the ShowBannerAdAt task instead.
        AdManager ads = AdManager.getInstance();
        SdkEnv.post(ads.new ShowBannerAd(tag, kind));
    }

    public static void showBanner(String tag, int webIndex, int kind) {
        AdManager ads = AdManager.getInstance();
        SdkEnv.post(ads.new ShowBannerAdAt(tag, webIndex, kind));
    }

    public static void closeBanner(String tag) {
        AdManager ads = AdManager.getInstance();
        SdkEnv.post(ads.new CloseBannerAd(tag));
    }

    public static View getBannerView(String tag) {
        // Unlike the posted banner calls, getting and destroying a banner view call AdManager
        // directly within this call.
        return AdManager.getBannerView(tag);
    }

    public static void destroyBannerView(String tag, View bannerView) {
        AdManager.destroyBannerView(tag, bannerView);
    }

    public static void moreGame() {
        // Only emits the moreGame event on the SdkEnv event bus; whatever subscribed to that event
        // does the work.
        SdkEnv.sendEvent(AdEvents.moreGame);
    }

    public static void showFullAd(String tag) {
        // Supplies a new default AdListener when the caller gives none.
        showFullAd(tag, new AdListener());
    }

    public static void showFullAd(String tag, AdListener listener) {
        // Calls AdManager within this call, whereas showFullAdAsActivity and loadFullAd post their
        // work through SdkEnv.post.
        AdManager.getInstance().showFullAd(tag, listener);
    }

    public static void showFullAdAsActivity(String tag) {
        AdManager ads = AdManager.getInstance();
        SdkEnv.post(ads.new ShowFullAdAsActivity(tag));
    }

    public static void loadFullAd(String tag, AdListener listener) {
        AdManager ads = AdManager.getInstance();
        SdkEnv.post(ads.new LoadFullAd(tag, listener));
    }

    ///--------------------------------------------------------
    /// Ads
    ///--------------------------------------------------------
    public static void showRewardAd(String tag, AdListener listener) {
        // Reward ads are shown through AdManager's video path; hasRewardAd logs every result it
        // returns.
        AdManager.getInstance().showVideoAd(tag, listener);
    }

    public static boolean hasRewardAd(String tag) {
        boolean result = AdManager.getInstance().isRewardAvailable(tag);
        Log.d("AndroidSdk", "hasRewardAd, tag: " + tag + ", result: " + result);
        return result;
    }

    ///--------------------------------------------------------
    /// Ads
    ///--------------------------------------------------------
    public static boolean hasNativeAd(String tag) {
        return AdManager.isIconAdReady(tag);
    }

    public static int getDefaultNativeLayoutId(boolean hasWindow) {
        // Picks the large common layout when hasWindow is true; peekNativeAdView always uses that
        // large layout.
        return hasWindow ? R.layout.native_ad_common_large : R.layout.native_ad_common;
    }

    public static View peekNativeAdView(String tag, ClientNativeAd.NativeAdClickListener clickListener) {
        return peekNativeAdViewWithLayout(tag, R.layout.native_ad_common_large, clickListener);
    }

    public static View peekNativeAdViewWithLayout(String tag, int layoutResId, ClientNativeAd.NativeAdClickListener clickListener) {
        return ModuleAds.peekNativeAdViewWithLayout(tag, layoutResId, clickListener);
    }

    public static View peekNativeAdScrollView(String tag, int interval, ClientNativeAd.NativeAdClickListener clickListener) {
        // The scroll-view overloads fill in the common item layout, the scroller card layout and a
        // null scroll listener where the caller gives none, then all end in ModuleAds.
        return peekNativeAdScrollViewWithLayout(tag, interval, R.layout.native_ad_common, R.layout.native_ad_scroller_view, clickListener, null);
    }

    public static View peekNativeAdScrollView(String tag, int interval, ClientNativeAd.NativeAdClickListener clickListener, ClientNativeAd.NativeAdScrollListener scrollListener) {
        return peekNativeAdScrollViewWithLayout(tag, interval, R.layout.native_ad_common, R.layout.native_ad_scroller_view, clickListener, scrollListener);
    }

    public static View peekNativeAdScrollViewWithLayout(String tag, int interval, int layoutResId, ClientNativeAd.NativeAdClickListener clickListener, ClientNativeAd.NativeAdScrollListener scrollListener) {
        return peekNativeAdScrollViewWithLayout(tag, interval, layoutResId, R.layout.native_ad_scroller_view, clickListener, scrollListener);
    }

    public static View peekNativeAdScrollViewWithLayout(String tag, int interval, int layoutResId, int cardLayoutResId, ClientNativeAd.NativeAdClickListener clickListener, ClientNativeAd.NativeAdScrollListener scrollListener) {
        return ModuleAds.peekNativeAdScrollViewWithLayout(tag, interval, layoutResId, cardLayoutResId, clickListener, scrollListener);
    }

    public static void showNativeAdScrollView(String tag, int layoutResId, int cardLayoutResId) {
        ModuleAds.showNativeAdScrollView(tag, layoutResId, cardLayoutResId);
    }

    public static void hideNativeAdScrollView(String tag) {
        ModuleAds.hideNativeAdScrollView(tag);
    }

    public static String showNativeAd(String tag) {
        return ModuleAds.showNativeAd(tag);
    }

    public static void closeNativeAd(String tag) {
        ModuleAds.closeNativeAd(tag);
    }

    public static void clickNativeAd(String tag) {
        ModuleAds.clickNativeAd(tag);
    }

    public static void clickUrl(String url) {
        SdkEnv.openBrowser(url);
    }

    ///--------------------------------------------------------
    /// Ads XLib
    ///--------------------------------------------------------
    public static boolean showNativeBanner(String tag, int maxWidth, int maxHeight, String layoutName) {
        // This overload passes layoutName before the size to ModuleAds, while the positioned
        // overload keeps the caller's order.
        return ModuleAds.showNativeBanner(tag, layoutName, maxWidth, maxHeight);
    }

    public static boolean showNativeBanner(String tag, int x, int y, int maxWidth, int maxHeight, String layoutName) {
        return ModuleAds.showNativeBanner(tag, x, y, maxWidth, maxHeight, layoutName);
    }

    public static void hideNativeBanner(String tag) {
        ModuleAds.hideNativeBanner(tag);
    }

    /**
     * Reports whether any audio stream is currently playing music; any exception or error on the
     * way, including a null AudioManager, yields false.
     */
    public static boolean isOtherMusicOn() {
        try {
            AudioManager manager = (AudioManager) SdkEnv.context().getSystemService(Context.AUDIO_SERVICE);
            return manager.isMusicActive();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void destroyNativeAdView(String tag, View view) {
        AdManager.closeIconAdView(tag, view);
    }

    ///--------------------------------------------------------
    /// Ads
    ///--------------------------------------------------------
    public static void loadNativeAd(String tag, int layoutResId, ClientNativeAd.NativeAdLoadListener loadListener) {
        // The overloads without a click listener pass null for it to ModuleAds.
        ModuleAds.loadNativeAd(tag, layoutResId, loadListener, null);
    }

    public static void reLoadNativeAd(String tag, View view, ClientNativeAd.NativeAdLoadListener loadListener) {
        ModuleAds.reLoadNativeAd(tag, view, loadListener, null);
    }

    public static void loadNativeAd(String tag, int layoutResId, ClientNativeAd.NativeAdLoadListener loadListener, ClientNativeAd.NativeAdClickListener clickListener) {
        ModuleAds.loadNativeAd(tag, layoutResId, loadListener, clickListener);
    }

    public static void reLoadNativeAd(String tag, View view, ClientNativeAd.NativeAdLoadListener loadListener, ClientNativeAd.NativeAdClickListener clickListener) {
        ModuleAds.reLoadNativeAd(tag, view, loadListener, clickListener);
    }

    ///--------------------------------------------------------
    /// Analytics Umeng
    ///--------------------------------------------------------
    /*
     * o Collection id;
     * o Event id;
     * o Tag;
     * o Extra;
     * o Count.
     * */
    public static void track(String name, String id, String tag, int count) {
        Analytics.getInstance().track(name, id, tag, count);
    }

    public static void track(String name, String tag) {
        Analytics.getInstance().trackEvent(name, tag);
    }

    public static void track(String name, Map<String, Object> value) {
        Analytics.getInstance().track(name, value);
    }

    public static void track(String name) {
        Analytics.getInstance().track(name);
    }

    public static void trackAll(String name) {
        // Used internally for all the sdk_ events; sends the name with an empty raw HashMap as the
        // parameter map.
        Analytics.getInstance().trackEvent(name, new HashMap());
    }
    ///--------------------------------------------------------
    /// Payment
    ///--------------------------------------------------------
    public static boolean isPaymentValid() {
        return ModulePay.isValid();
    }

    public static SKUDetail getSKUDetail(int pos) {
        // Returns null when the payment module has no SKU for pos; otherwise wraps the module's
        // SkuInfo in a new SKUDetail.
        PaymentSystem.SkuInfo skuInfo = ModulePay.getDetail(pos);
        if (skuInfo == null) {
            return null;
        }
        return new SKUDetail(skuInfo);
    }

    public static void pay(int pos) {
        // Reads the stored Builder's paymentListener on each call, so it relies on full onCreate
        // having stored a Builder.
        pay(pos, builder.paymentListener);
    }

    public static void pay(int pos, final PaymentSystemListener callback) {
        SdkLog.log("pay " + pos);
        // Purchases go through Unity3dPlayerActivity.launch with the slot number; the wrapper
        // forwards success, failure and cancel to callback only when callback is not null.
        Unity3dPlayerActivity.launch(SdkEnv.context(), pos, new PaymentSystemListener() {
            @Override
            public void onPaymentSuccess(int position) {
                if (callback != null) {
                    callback.onPaymentSuccess(position);
                }
            }

            @Override
            public void onPaymentFail(int position) {
                if (callback != null) {
                    callback.onPaymentFail(position);
                }
            }

            @Override
            public void onPaymentCanceled(int position) {
                if (callback != null) {
                    callback.onPaymentCanceled(position);
                }
            }
        });
    }

    public static void query(int pos) {
        query(pos, builder.paymentListener);
    }

    public static void query(int pos, final PaymentSystemListener callback) {
        // The query wrapper overrides only success and failure, forwarding each to callback when
        // it is not null.
        ModulePay.query(pos, new PaymentSystemListener() {
            @Override
            public void onPaymentSuccess(int position) {
                if (callback != null) {
                    callback.onPaymentSuccess(position);
                }
            }

            @Override
            public void onPaymentFail(int position) {
                if (callback != null) {
                    callback.onPaymentFail(position);
                }
            }
        });
    }

    public static String getPrices() {
        return ModulePay.getPrices();
    }

    ///--------------------------------------------------------
    /// Share
    ///--------------------------------------------------------
    public static void share() {
        // share() hands off to SdkBootstrap.shareApp, while shareMessage goes to SdkEnv.
        SdkBootstrap.shareApp();
    }

    public static void share(String message) {
        // Message and video sharing launch Unity3dPlayerActivity's user-center screen with action
        // 5 for a message and 6 for a video path; shareVideo_ is the direct provider call and
        // returns false when no provider was loaded.
        Unity3dPlayerActivity.launchUserCenter(SdkEnv.context(), 5, message);
    }

    public static void shareMessage(String message, boolean important) {
        SdkEnv.shareMessage(message, important);
    }

    public static void shareVideo(String path) {
        Unity3dPlayerActivity.launchUserCenter(SdkEnv.context(), 6, path);
    }

    static boolean shareVideo_(final String path) {
        UserCenterManager usm = UserCenterManager.getInstance();
        if (usm.userCenter != null) {
            return usm.userCenter.shareVideo(path);
        }
        return false;
    }

    public static boolean shareBitmap(Bitmap bitmap) {
        return UserCenterManager.getInstance().shareBitmap(bitmap);
    }

    public static boolean shareBitmap(String imagePath) {
        // Decodes the file, shares it and recycles the bitmap; when decodeFile returns null the
        // exception that follows is caught and the method returns false.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            boolean result = shareBitmap(bitmap);
            bitmap.recycle();
            return result;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }

    ///--------------------------------------------------------
    /// Others
    ///--------------------------------------------------------
    public static void support(String to, String subject) {
        SdkEnv.support(to, subject);
    }

    public static void refreshExtraData(final UrlListener listener) {
        // Asks ServerSync to sync and reports to listener with key -1: success and untouched both
        // call onSuccess with the extra string, failure calls onFailure. Only on success are ads
        // preloaded again, posted through SdkEnv.post rather than run inline, and onSuccess is
        // reported right after posting, before the preload may have run.
        ServerSync.getInstance().syncServer(new ServerSync.SyncCallback() {
            @Override
            public void onSuccess(String extra) {
                SdkEnv.post(new Runnable() {
                    @Override
                    public void run() {
                        createAds();
                    }
                });
                listener.onSuccess(-1, extra);
            }

            // Prefers the live activity for preloading and falls back to the application context
            // when the weak reference was never set or its activity has been collected; preload
            // failures are printed and dropped.
            private void createAds() {
                try {
                    if (activityRef != null) {
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            AdManager.getInstance().preloadAds(activity, true);
                        } else {
                            AdManager.getInstance().preloadAds(SdkEnv.context(), true);
                        }
                    } else {
                        AdManager.getInstance().preloadAds(SdkEnv.context(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String extra) {
                listener.onFailure(-1);
            }

            @Override
            public void onUntouched(String extra) {
                listener.onSuccess(-1, extra);
            }
        });
    }

    public static void rateUs() {
        // Both forms open the rating flow through SdkEnv and report a rating to analytics, 5.0
        // when no value is given.
        SdkEnv.rateUs();
        Analytics.getInstance().rate(5.0f);
    }

    public static void rateUs(float value) {
        SdkEnv.rateUs();
        Analytics.getInstance().rate(value);
    }

    public static void toast(String text) {
        SdkEnv.toast(text);
    }

    public static String getExtraData() {
        return RemoteConfig2.getInstance().getExtraData();
    }

    public static void onQuit() {
        // Shows the ad tagged exit; the process ends with System.exit(0) only when that ad fails
        // to show, and the other callbacks keep AdListener's default behaviour.
        AdManager.getInstance().showFullAd("exit", new AdListener() {
            @Override
            public void onAdShowFails() {
                System.exit(0);
            }
        });
    }

    public static boolean hasHomeAd() {
        // hasHomeAd asks AdManager whether a home ad should be shown, and showHomeAd passes the
        // listener straight through.
        return AdManager.getInstance().shouldShowHomeAd();
    }

    public static void showHomeAd(AdListener listener) {
        AdManager.getInstance().showHomeAd(listener);
    }

    ///--------------------------------------------------------
    /// UserController
    ///--------------------------------------------------------
    public static SnsListener userCenterListener;

    /**
     * The social methods share one pattern: with a loaded provider the action is posted as a
     * UserCenterManager task, and without one login, invite, challenge and like report a negative
     * result at once to um.listener (false, or status 0). logout does nothing without a provider,
     * and me and friends return "{}" and "[]".
     */
    public static void login() {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.userCenter != null) {
            SdkEnv.post(um.new Login());
        } else {
            if (um.listener != null) {
                um.listener.onReceiveLoginResult(false);
            }
        }
    }

    public static void logout() {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.userCenter != null) {
            SdkEnv.post(um.new Logout());
        }
    }

    public static boolean isLogin() {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.userCenter != null) {
            // Asks the provider within this call rather than posting, and reports false when no
            // provider was loaded.
            return um.userCenter.isLoggedIn();
        } else {
            return false;
        }
    }

    public static void invite() {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.userCenter != null) {
            SdkEnv.post(um.new Invite());
        } else {
            if (um.listener != null) {
                um.listener.onReceiveInviteResult(false);
            }
        }
    }

    public static void challenge(String users, String message) {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.userCenter != null) {
            SdkEnv.post(um.new Challenge(users, message));
        } else {
            if (um.listener != null) {
                um.listener.onReceiveChallengeResult(0);
            }
        }
    }

    public static String me() {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.userCenter != null) {
            return um.userCenter.getSelf();
        } else {
            return "{}";
        }
    }

    public static String friends() {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.userCenter != null) {
            return um.userCenter.getFriends();
        } else {
            return "[]";
        }
    }

    public static void like() {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.userCenter != null) {
            SdkEnv.post(um.new Like());
        } else {
            if (um.listener != null) {
                um.listener.onReceiveLikeResult(false);
            }
        }
    }

    ///--------------------------------------------------------
    /// Other
    ///--------------------------------------------------------
    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on connectivity changes; connected is true only when an active network
            // exists and reports itself connected, and the value goes to the Builder's
            // networkChangeListener if one was set. Exceptions from the system service are printed
            // and dropped.
            String action = intent.getAction();
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    boolean connected = info != null && info.isConnected();
                    Log.d("AndroidSDK", "Detect network to " + connected);
                    if (builder != null && builder.networkChangeListener != null) {
                        builder.networkChangeListener.onReceive(connected);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    ///--------------------------------------------------------
    /// Network
    ///--------------------------------------------------------
    public static boolean isNetworkConnected() {
        // Polls SdkEnv for the current state, independent of the receiver's change notifications.
        return SdkEnv.isNetworkConnected();
    }

    public static String cacheUrl(String url) {
        // The one-argument form is cacheUrl(url, false); the reload flag and the returned string
        // are handled by SdkCache.
        return SdkCache.cache().cacheUrl(url, false);
    }

    public static String cacheUrl(String url, boolean reload) {
        return SdkCache.cache().cacheUrl(url, reload);
    }

    public static boolean isCachingUrl(String url) {
        return SdkCache.cache().isLoading(url);
    }

    public static void cacheUrl(int key, String url) {
        // Results go to the Builder's urlListener read when the callback arrives, carrying the
        // caller's key, so a Builder has to be stored by then.
        SdkCache.cache().cacheUrl(key, url, false, new SdkCache.CacheCallback() {
            @Override
            public void onSuccess(int key, String path) {
                if (builder.urlListener != null) {
                    builder.urlListener.onSuccess(key, path);
                }
            }

            @Override
            public void onFailure(int key) {
                if (builder.urlListener != null) {
                    builder.urlListener.onFailure(key);
                }

            }
        });
    }

    ///--------------------------------------------------------
    /// Other
    ///--------------------------------------------------------
    public static void cacheUrl(String url, boolean reload, UrlListener listener) {
        // Uses key -1 and hands results to the given listener instead of the Builder's.
        SdkCache.cache().cacheUrl(-1, url, reload, new SdkCache.CacheCallback() {
            @Override
            public void onSuccess(int key, String path) {
                listener.onSuccess(key, path);
            }

            @Override
            public void onFailure(int key) {
                listener.onFailure(key);
            }
        });
    }

    public static String getConfig(int key) {
        // Maps a numeric key to a config or environment value as a string: 1 appId, 2 the sns
        // leaderboard URL ("" without sns), 3 apiVersion, 4 and 5 screen width and height, 6
        // language, 7 country, 8 versionCode, 9 versionName, 10 packageName, 11 device UUID; any
        // other key gives "". For example getConfig(4) on a screen 1080 pixels wide returns
        // "1080".
        switch (key) {
            case 1:
                return String.valueOf(RemoteConfig2.getInstance().appId);
            case 2: {
                if (RemoteConfig2.getInstance().sns != null) {
                    return RemoteConfig2.getInstance().sns.leaderBoardUrl;
                }
                return "";
            }
            case 3:
                return String.valueOf(RemoteConfig2.getInstance().apiVersion);
            case 4:
                return String.valueOf(SdkEnv.env().screenWidth);
            case 5:
                return String.valueOf(SdkEnv.env().screenHeight);
            case 6:
                return SdkEnv.env().language;
            case 7:
                return SdkEnv.env().country;
            case 8:
                return String.valueOf(SdkEnv.env().versionCode);
            case 9:
                return SdkEnv.env().versionName;
            case 10:
                return SdkEnv.env().packageName;
            case 11:
                return SdkEnv.getUUID();
            default:
                return "";
        }
    }

    public static String getConfig(String packageName, int key) {
        // Looks up another installed package: key 8 gives its versionCode and 9 its versionName,
        // with "0" and "0.0" when the package is missing or the lookup fails; other keys give "".
        switch (key) {
            case 8:
                try {
                    PackageInfo info = SdkEnv.env().context.getPackageManager().getPackageInfo(packageName, 0);
                    return String.valueOf(info.versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0";
            case 9:
                try {
                    PackageInfo info = SdkEnv.env().context.getPackageManager().getPackageInfo(packageName, 0);
                    return String.valueOf(info.versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0.0";
            default:
                return "";
        }
    }

    public static void alert(String title, String content) {
        // Posted through SdkEnv.post; the dialog is shown only if the stored activity is still
        // alive at that point, otherwise the message is dropped.
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                if (activityRef != null && activityRef.get() != null) {
                    new AlertDialog.Builder(activityRef.get())
                            .setTitle(title)
                            .setMessage(content)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                }
            }
        });
    }

    ///--------------------------------------------------------
    /// Delicious
    ///--------------------------------------------------------

    public static void showDeliciousIconAd(int left, int top, int width, int height, String tag) {
        SdkLog.log("x " + left + " y " + top + " w " + width + " h " + height);
        // Every delicious call needs AdManager.master: without it show and close do nothing and
        // the has-checks return false. Show and close are posted as AdManager tasks, while the
        // has-checks ask master within the call.
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            SdkEnv.post(ads.new ShowIcon(left, top, width, height, tag));
        }
    }

    public static boolean hasDeliciousIconAd() {
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            return ads.master.hasDeliciousIconAd();
        }
        return false;
    }

    public static void closeDeliciousIconAd() {
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            SdkEnv.post(ads.new CloseIcon());
        }
    }

    public static void showDeliciousBannerAd(int left, int top, int width, int height, String tag) {
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            SdkEnv.post(ads.new ShowBanner(left, top, width, height, tag));
        }
    }

    public static boolean hasDeliciousBannerAd() {
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            return ads.master.hasDeliciousBannerAd();
        }
        return false;
    }

    public static void closeDeliciousBannerAd() {
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            SdkEnv.post(ads.new CloseBanner());
        }
    }

    public static boolean hasDeliciousVideoAd() {
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            return ads.master.hasDeliciousVideoAd();
        }
        return false;
    }

    public static void showDeliciousVideoAd(String tag) {
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            SdkEnv.post(ads.new ShowVideo(tag));
        }
    }

    public static boolean hasDeliciousAd() {
        AdManager ads = AdManager.getInstance();
        if (ads.master != null) {
            return ads.master.hasDeliciousAd();
        }
        return false;
    }

    ///--------------------------------------------------------
    /// Analytics
    ///--------------------------------------------------------
    public static void onKill(Activity activity) {
    }

    public static void UM_setPlayerLevel(int l) {
    }

    public static void UM_onEvent(String key) {
    }

    public static void UM_onEvent(String key, String tag) {
    }

    public static void UM_onEvent(String key, Map<String, String> params) {
    }

    public static void UM_onEventValue(String key, Map<String, String> params, int ms) {
    }

    public static void UM_onPageStart(String name) {
    }

    public static void UM_onPageEnd(String name) {
    }

    public static void UM_startLevel(String level) {
    }

    public static void UM_failLevel(String level) {
    }

    public static void UM_finishLevel(String level) {
    }

    public static void UM_pay(double amount, String item, int count, double wave) {
    }

    public static void UM_buy(String name, int amount, double price) {
    }

    public static void UM_use(String name, int amount, double price) {
    }

    public static void UM_bonus(String name, int amount, double price, int channel) {
    }

    public static void logFinishLevel(String level) {
        // Level, achievement and tutorial completions and user properties go straight to the
        // Analytics singleton.
        Analytics.getInstance().finishLevel(level);
    }

    public static void logFinishAchievement(String achievement) {
        Analytics.getInstance().finishAchievement(achievement);
    }

    public static void logFinishTutorial(String name) {
        Analytics.getInstance().finishTutorial(name);
    }

    public static void setUserProperty(String key, String value) {
        Analytics.getInstance().setProperty(key, value);
    }

    ///--------------------------------------------------------
    /// Google Login
    ///--------------------------------------------------------
    public static void silentLoginGoogle(final GoogleListener callback) {
        // Each googleLogin wrapper turns the caller's GoogleListener into a GameCenter.Callback
        // that forwards only when the listener is not null; without a googleLogin object the
        // wrapper's onFails runs at once, before the method returns.
        UserCenterManager um = UserCenterManager.getInstance();
        GameCenter.Callback innerCallback = new GameCenter.Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFails() {
                if (callback != null) {
                    callback.onFails();
                }
            }
        };
        if (um.googleLogin != null) {
            um.googleLogin.signIn(innerCallback);
        } else {
            innerCallback.onFails();
        }
    }

    /**
     * Same wrapping as silentLoginGoogle, but calls login instead of signIn.
     */
    public static void loginGoogle(final GoogleListener callback) {
        UserCenterManager um = UserCenterManager.getInstance();
        GameCenter.Callback innerCallback = new GameCenter.Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFails() {
                if (callback != null) {
                    callback.onFails();
                }
            }
        };
        if (um.googleLogin != null) {
            um.googleLogin.login(innerCallback);
        } else {
            innerCallback.onFails();
        }
    }

    public static void logoutGoogle(final GoogleListener callback) {
        UserCenterManager um = UserCenterManager.getInstance();
        GameCenter.Callback innerCallback = new GameCenter.Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFails() {
                if (callback != null) {
                    callback.onFails();
                }
            }
        };
        if (um.googleLogin != null) {
            um.googleLogin.logout(innerCallback);
        } else {
            innerCallback.onFails();
        }
    }

    public static boolean isGoogleLogin() {
        UserCenterManager um = UserCenterManager.getInstance();
        // False when googleLogin was never created, otherwise its own signed-in state.
        return um.googleLogin != null && um.googleLogin.isSignedIn();
    }

    public static void updateGoogleAchievement(String achievement, int steps, final GoogleListener callback) {
        UserCenterManager um = UserCenterManager.getInstance();
        GameCenter.Callback innerCallback = new GameCenter.Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFails() {
                if (callback != null) {
                    callback.onFails();
                }
            }
        };
        if (um.googleLogin != null) {
            um.googleLogin.unlockAchievement(achievement, steps, innerCallback);
        } else {
            innerCallback.onFails();
        }
    }

    public static void updateGoogleLeaderBoard(String leaderBoard, long scores, final GoogleListener callback) {
        UserCenterManager um = UserCenterManager.getInstance();
        GameCenter.Callback innerCallback = new GameCenter.Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFails() {
                if (callback != null) {
                    callback.onFails();
                }
            }
        };
        if (um.googleLogin != null) {
            um.googleLogin.submitScore(leaderBoard, scores, innerCallback);
        } else {
            innerCallback.onFails();
        }
    }

    public static boolean isActiveUser(int minDays) {
        // Compares the active-day count that activeLaunch and the counter maintain with minDays;
        // without an activeTrack config only minDays 1 is true.
        if (RemoteConfig2.getInstance().activeTrack != null) {
            return RemoteConfig2.getInstance().activeTrack.count >= minDays;
        }
        return minDays == 1;
    }

    public static boolean isRetentionUser(int minDays) {
        // Compares the retention count with minDays; retentionLaunch sets it to days since first
        // launch minus one before tracking, e.g. 3 four days later, and without a retentionTrack
        // config only minDays 1 is true.
        if (RemoteConfig2.getInstance().retentionTrack != null) {
            return RemoteConfig2.getInstance().retentionTrack.count >= minDays;
        }
        return minDays == 1;
    }

    public static void showGoogleAchievements() {
        // Both display calls do nothing when googleLogin was never created.
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.googleLogin != null) {
            um.googleLogin.showAchievements();
        }
    }

    public static void showGoogleLeaderBoards(String... leaderBoard) {
        UserCenterManager um = UserCenterManager.getInstance();
        if (um.googleLogin != null) {
            um.googleLogin.showLeaderboards(leaderBoard);
        }
    }

    public static boolean isGoogleSupport() {
        UserCenterManager um = UserCenterManager.getInstance();
        return um.googleLogin != null && um.googleLogin.isAvailable();
    }

    ///--------------------------------------------------------
    /// Schedulers
    ///--------------------------------------------------------
    public static boolean scheduleTask(int seconds, String triggerClass, String extra) {
        // Schedules an activity launch of triggerClass carrying extra at an absolute epoch time in
        // seconds. Each triggerClass and extra pair keeps one request code in SdkCache, so
        // rescheduling the same pair rebuilds the same PendingIntent and FLAG_CANCEL_CURRENT
        // replaces the earlier one.
        try {
            int requestCode = SdkCache.cache().getInt(triggerClass + extra, -1);
            if (requestCode == -1) {
                // New codes come from a shared counter taken modulo 255: the first is 1, then 2 up
                // to 254, then 0, after which they repeat, so two pairs registered 255 apart share
                // a code.
                requestCode = (SdkCache.cache().getInt("JobSchedule", 0) + 1) % 0xFF;
                SdkCache.cache().saveObject("JobSchedule", requestCode);
                SdkCache.cache().saveObject(triggerClass + extra, requestCode);
            }

            // A triggerClass that cannot be loaded throws here; the catch prints it, toasts the
            // message when SdkLog debug is on, and returns false.
            Intent intent = new Intent(SdkEnv.context(), Class.forName(triggerClass));
            intent.putExtra("extra", extra);
            PendingIntent pi = PendingIntent.getActivity(SdkEnv.context(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The long multiply keeps large values exact: seconds of 3,000,000 gives 3,000,000,000
            // ms, which exceeds the int maximum of 2,147,483,647.
            ClockMaster.startClock(SdkEnv.context(), new Date(seconds * 1000L), pi);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (SdkLog.debug()) {
                toast("schedule task fails " + e.getMessage());
            }
            return false;
        }
    }

    public static boolean cancelTask(String triggerClass, String extra) {
        try {
            // An unknown pair falls back to request code 0, which scheduleTask hands out only once
            // its counter wraps.
            int requestCode = SdkCache.cache().getInt(triggerClass + extra, 0);
            // Rebuilds the same Intent, extra and request code as scheduleTask so the resulting
            // PendingIntent matches the scheduled one and ClockMaster can cancel it.
            Intent intent = new Intent(SdkEnv.context(), Class.forName(triggerClass));
            intent.putExtra("extra", extra);
            PendingIntent pi = PendingIntent.getActivity(SdkEnv.context(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            ClockMaster.cancelClock(SdkEnv.context(), pi);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (SdkLog.debug()) {
                toast("cancel task fails " + e.getMessage());
            }
            return false;
        }
    }

    ///--------------------------------------------------------
    /// Inner Class
    ///--------------------------------------------------------
    public static class Builder {
        /**
         * Listeners and flags read by AndroidSdk once full onCreate stores this Builder; each
         * setter returns the same Builder for chaining, and unset listeners stay null, which the
         * code reading them either checks for or replaces with a default.
         */
        PaymentSystemListener paymentListener;
        UserCenterListener userCenterListener;
        UrlListener urlListener;
        SdkResultListener sdkResultListener;
        AdEventListener adEventListener;
        DeliciousIconClickedListener deliciousIconClickedListener;
        NetworkChangeListener networkChangeListener;

        /**
         * Passed to SdkBootstrap.setSdkEnabled during full onCreate; defaults to false.
         */
        boolean isApp;

        public Builder setPaymentListener(PaymentSystemListener paymentListener) {
            this.paymentListener = paymentListener;
            return this;
        }

        public Builder setNetworkChangeListener(NetworkChangeListener listener) {
            networkChangeListener = listener;
            return this;
        }

        public Builder setUserCenterListener(UserCenterListener userCenterListener) {
            this.userCenterListener = userCenterListener;
            return this;
        }

        public Builder setUrlListener(UrlListener listener) {
            this.urlListener = listener;
            return this;
        }

        public Builder setSdkResultListener(SdkResultListener listener) {
            this.sdkResultListener = listener;
            return this;
        }

        public Builder setDeliciousIconClickedListener(DeliciousIconClickedListener listener) {
            this.deliciousIconClickedListener = listener;
            return this;
        }

        public Builder setAdEventListener(AdEventListener listener) {
            this.adEventListener = listener;
            return this;
        }

        public Builder setIsApp(boolean isApp) {
            this.isApp = isApp;
            return this;
        }
    }

    ///--------------------------------------------------------
    /// Utils
    ///--------------------------------------------------------
    public static void makeValid(Application app) {
    }

    ///--------------------------------------------------------
    /// Private
    ///--------------------------------------------------------
    static WeakReference<Activity> activityRef;

    /**
     * Set by full onCreate and read by onNewIntent, pay, query, cacheUrl(int, String) and the
     * connectivity receiver; it stays null until then.
     */
    static Builder builder;
    private static BuilderListener builderListener;
    /**
     * Static, so the app-open event is tracked once per process rather than once per activity.
     */
    private static boolean appOpenTracked = false;

    /**
     * The current event-bus registrations, kept so each re-register can unregister the previous
     * listener before subscribing a new one.
     */
    private static EventBus.EventListener adEventRegistration;
    private static EventBus.EventListener deliciousIconRegistration;
    public static boolean debugEnabled;

    ///--------------------------------------------------------
    /// Inner Class
    ///--------------------------------------------------------
    public interface HomeAdListener extends Ad2.LoadingListener {
        /**
         * Redeclares the two loading callbacks of Ad2.LoadingListener; setHomeAdListener installs
         * an implementation as AdManager's loading listener.
         */
        @Override
        void showLoading();

        @Override
        void closeLoading();
    }
}
