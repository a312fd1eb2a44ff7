// Stand-in for the Facebook SDK entry point (readable names, as fb/Tracker calls it): initialization
// completes on the main looper.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    // The stand-in has no automatic start, debug output or logging behaviours to switch.
    public static void p() {
    }

    public static void d() {
    }

    public static void a(LoggingBehavior behavior) {
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onInitialized);
    }
}
