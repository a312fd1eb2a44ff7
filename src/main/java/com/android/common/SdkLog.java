package com.android.common;

import android.util.Log;

/**
 * SDK log lines go to logcat under one tag; debug only switches on the optional detail lines.
 */
public final class SdkLog {
    private static final String TAG = "AndroidSdk";
    private static boolean debug;

    public static void log(String msg) {
        // A null message is logged as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static boolean debug() {
        return debug;
    }

    /**
     * Only stores the flag; log and log(tag, msg) write their lines either way.
     */
    public static void setDebug(boolean on) {
        debug = on;
    }
}
