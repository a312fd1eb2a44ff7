/*
 * Holds one process-wide SdkEnv, built by onCreate from the application context, plus static
 * helpers around it. onCreate must run first, because env(), context() and every helper that reads
 * env or the cache depend on it. The main-thread handler lets any thread post work such as toasts,
 * and onResume uses it to clear the home flag that homeReceiver raises. The intent helpers all go
 * through start, which launches from the application context.
 */
package com.android.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's environment: the application's identity and screen, the current activity, the main
 * thread, the event bus and the device intents the SDK starts.
 */
public final class SdkEnv {
    /**
     * Filled once by onCreate; versionName and versionCode come from the package manager.
     */
    public String packageName;
    public String versionName;
    public int versionCode;
    /**
     * Pixel sizes read once in onCreate; a later rotation does not update them.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Language and country of the default locale at the moment onCreate ran.
     */
    public String language;
    public String country;
    public String platform;
    public Context context;
    /**
     * These stay null until the setters run; ServerSync.sendToken reads them.
     */
    public String fcmToken;
    public String fcmProjectId;
    public String facebookId;

    /**
     * Null until onCreate; env() returns it as is, while context(), rateUs and the setters then
     * fail with NullPointerException.
     */
    private static SdkEnv env;
    /**
     * Weak, so a finished activity can be collected; getActivity then returns null.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so post runs its runnable on the UI thread whatever thread calls
     * it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final EventBus bus = new EventBus();
    /**
     * Raised by homeReceiver, cleared by the runnable onResume posts, and read through isHome.
     */
    private static boolean home;
    private static final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a close-system-dialogs broadcast whose reason extra is "homekey" raises the
            // flag; any other reason leaves it as it is.
            if ("homekey".equals(intent.getStringExtra("reason"))) {
                home = true;
            }
        }
    };

    public static SdkEnv env() {
        return env;
    }

    public static Context context() {
        return env.context;
    }

    /**
     * Sets the environment up once for the application, with the cache in the named folder.
     */
    public static synchronized void onCreate(Context context, String platform, String cacheDir) {
        // Keeping the application context means env does not hold on to the activity passed in.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A second call with the same application is ignored; a different context rebuilds env.
        if (env != null && env.context == app) {
            return;
        }
        SdkEnv e = new SdkEnv();
        e.context = app;
        e.platform = platform;
        e.packageName = app.getPackageName();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(e.packageName, 0);
            e.versionName = info.versionName;
            e.versionCode = info.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        e.screenWidth = metrics.widthPixels;
        e.screenHeight = metrics.heightPixels;
        Locale locale = Locale.getDefault();
        e.language = locale.getLanguage();
        e.country = locale.getCountry();
        // The cache is created before env is published and before the first-open check, which
        // needs it.
        SdkCache.create(app, cacheDir);
        env = e;
        // Only when the cache holds no first-open time yet is the current time in milliseconds
        // stored, so later setups keep the first value.
        if (!SdkCache.cache().hasObject("_FIRST_OPEN_TIME_")) {
            SdkCache.cache().saveObject("_FIRST_OPEN_TIME_", System.currentTimeMillis());
        }
    }

    public static void onResume(Activity activity) {
        // Each activity's resume makes it the current activity.
        activityRef = new WeakReference<>(activity);
        // The home flag stays up for the rest of this resume, so the home ad check sees it.
        post(new Runnable() {
            @Override
            public void run() {
                home = false;
            }
        });
    }

    public static Activity getActivity() {
        // Null before any onResume, or once the activity has been collected.
        return activityRef != null ? activityRef.get() : null;
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static String getUUID() {
        // The first call stores a random UUID under "_UUID_"; later calls return the stored one,
        // so it stays the same while the cache keeps it.
        String uuid = SdkCache.cache().getString("_UUID_", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SdkCache.cache().saveObject("_UUID_", uuid);
        }
        return uuid;
    }

    public static String firstOpenTime() {
        // Milliseconds as decimal text, or "0" when onCreate never stored a time.
        return String.valueOf(SdkCache.cache().getLong("_FIRST_OPEN_TIME_", 0));
    }

    public static void registerEvent(EventBus.EventListener listener, int... eventIds) {
        bus.register(listener, eventIds);
    }

    public static void unregisterEvents(EventBus.EventListener listener) {
        bus.unregister(listener);
    }

    public static void sendEvent(int eventId, Object... objs) {
        bus.send(eventId, objs);
    }

    public static boolean isHome() {
        return home;
    }

    public static void registerHomeKey(Activity activity) {
        // Must be paired with unregisterHomeKey on the same activity; Android's unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        activity.registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void unregisterHomeKey(Activity activity) {
        activity.unregisterReceiver(homeReceiver);
    }

    public static boolean isNetworkConnected() {
        // Needs onCreate; the result is false when there is no active network.
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void start(Intent intent) {
        // The flag is required because start launches from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
    }

    public static void openBrowser(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openPlayStore(String link, String source) {
        SdkLog.log("Store " + source + " " + link);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void rateUs() {
        openPlayStore("market://details?id=" + env.packageName, "rate");
    }

    public static void toast(final String text) {
        // Posted to the main thread so callers on any thread can show a toast.
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void support(String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        // The address goes both into the mailto URI and into EXTRA_EMAIL.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        start(intent);
    }

    /**
     * An important message always asks the user to pick the app to share with.
     */
    public static void shareMessage(String message, boolean important) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser gets no title.
        start(important ? Intent.createChooser(intent, null) : intent);
    }

    public static void setFacebookId(String id) {
        // Needs onCreate; ServerSync.sendToken sends the value.
        env.facebookId = id;
    }

    public static void setFireBaseToken(String token, String projectId) {
        env.fcmToken = token;
        env.fcmProjectId = projectId;
    }

    public static int fixDp(int dp) {
        // For example, 10 dp at density 2.75 is 27.5, which rounds to 28 px.
        return Math.round(dp * context().getResources().getDisplayMetrics().density);
    }
}
