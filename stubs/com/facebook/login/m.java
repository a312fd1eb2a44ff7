// Stand-in for the Facebook SDK login manager (one-letter names, as user/facebook/UCenter calls it).
// a(q, j.c) starts the login screen for result (request code j.a()); the result comes back through the
// game's onActivityResult and the callback manager: RESULT_OK signs in the account registered in
// standin.FacebookAccounts (current token and profile), RESULT_CANCELED cancels, and RESULT_OK with no
// account registered fails.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import standin.FacebookAccounts;

public class m {
    public static class a_2 implements q {
        private final Activity activity;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity a() {
            return activity;
        }
    }

    public static class b {
        public static l a(Activity activity) {
            return activity == null ? null : new l();
        }
    }

    private static m instance;

    /** Login behaviour, default audience and auth type. */
    public final String a = "standin_login_activity";
    public final String b_3 = "friends";
    public String c;

    public static m a() {
        if (instance == null) {
            instance = new m();
        }
        return instance;
    }

    public static boolean a(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }

    public static boolean a(q delegate, j.c request) {
        try {
            delegate.a().startActivityForResult(new Intent("standin.facebook.LOGIN"), j.a());
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void a(Activity activity, j.d.a_2 code, Map<String, String> extras, Exception error,
                         boolean tryNext, j.c request) {
        l logger = b.a(activity);
        if (logger != null) {
            Bundle bundle = l.a(request.e);
            bundle.putString("result", code.name());
            if (error != null) {
                bundle.putString("error", error.getMessage());
            }
            logger.a.b("fb_mobile_login_complete", bundle);
        }
    }

    /** Signs out when false. */
    public void a(boolean signedIn) {
        if (!signedIn) {
            com.facebook.a_2.a(null);
            com.facebook.x.a(null);
        }
    }

    /** The login screen's result; callback may be null. */
    public void a(int resultCode, Intent data, com.facebook.g callback) {
        String token = resultCode == Activity.RESULT_OK ? FacebookAccounts.login() : null;
        if (token != null) {
            Map<String, String> me = FacebookAccounts.me(token);
            com.facebook.a_2 accessToken = new com.facebook.a_2(token);
            com.facebook.a_2.a(accessToken);
            com.facebook.x.a(new com.facebook.x(me.get("id"), null, null, null, me.get("name"), null));
            if (callback != null) {
                callback.a(accessToken);
            }
        } else if (callback != null && resultCode == Activity.RESULT_CANCELED) {
            callback.a();
        } else if (callback != null) {
            callback.a(new com.facebook.i(resultCode == Activity.RESULT_OK
                    ? "Log in failed: no Facebook account registered" : "Log in failed: result " + resultCode));
        }
    }
}
