// Stand-in for the Facebook SDK access token (one-letter names, as user/facebook/UCenter calls them):
// the current token, valid while standin.FacebookAccounts keeps the account it was issued for.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import standin.FacebookAccounts;

public class a_2 {
    private static a_2 current;

    public final String e;

    public a_2(String token) {
        e = token;
    }

    public static a_2 a() {
        return current;
    }

    public static void a(a_2 token) {
        current = token;
    }

    public static boolean b() {
        return current != null && !current.e();
    }

    /** Refreshes the current token on the main looper: one no longer valid is dropped. */
    public static void d() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current != null && current.e()) {
                current = null;
            }
        });
    }

    public boolean e() {
        return FacebookAccounts.me(e) == null;
    }
}
