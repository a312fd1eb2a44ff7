// Stand-in for the Facebook SDK entry point (one-letter names, as user/facebook/UCenter calls it):
// initialization completes on the main looper.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class m {
    public interface a_2 {
        void a();
    }

    private static String applicationId;

    // The stand-in has no debug output or logging behaviours to switch.
    public static void d() {
    }

    public static void a(w behavior) {
    }

    public static void a(Context context, a_2 callback) {
        applicationId = context.getPackageName();
        new Handler(Looper.getMainLooper()).post(callback::a);
    }

    /** Graph API version. */
    public static String i() {
        return "v5.0";
    }

    /** Application id: the stand-in uses the package name of the initialized app. */
    public static String l() {
        return applicationId;
    }
}
