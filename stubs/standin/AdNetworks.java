// Test-facing control of the ad-network stand-ins (Google Mobile Ads, Facebook Audience Network, Unity Ads):
// tests set failLoads and drive the full-screen ad now showing with click() and close(); the stand-ins use
// post/load/show to answer on the main looper as the real SDKs do.
package standin;

import android.os.Handler;
import android.os.Looper;

public final class AdNetworks {
    public static final int NO_FILL = 3;
    /** Set only by tests: loads then fail asynchronously with NO_FILL. */
    public static boolean failLoads;
    private static Runnable showingClick, showingClose;

    private AdNetworks() {
    }

    /** The full-screen ad now showing reports a click the way its SDK does. */
    public static void click() {
        if (showingClick != null) {
            showingClick.run();
        }
    }

    /** The user watches the full-screen ad now showing to the end and closes it. */
    public static void close() {
        Runnable close = showingClose;
        showingClick = showingClose = null;
        if (close != null) {
            close.run();
        }
    }

    public static void reset() {
        failLoads = false;
        showingClick = showingClose = null;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A load: later on the main looper, filled or (with failLoads) failed. */
    public static void load(Runnable filled, Runnable failed) {
        post(failLoads ? failed : filled);
    }

    /** A full-screen show: later on the main looper the ad is showing and reports opened; click/close drive it. */
    public static void show(Runnable opened, Runnable click, Runnable close) {
        post(() -> {
            showingClick = click;
            showingClose = close;
            opened.run();
        });
    }
}
