// Stand-in for the Facebook SDK utility (one-letter names): the graph "me" request answers, on the main
// looper, with {id, name} of the token's account in standin.FacebookAccounts, or an error.
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.i;

import java.util.Map;

import org.json.JSONObject;

import standin.FacebookAccounts;

public class ab {
    public interface a_2 {
        void a(JSONObject me);

        void a(i error);
    }

    public static void a(String accessToken, a_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, String> me = FacebookAccounts.me(accessToken);
            if (me != null) {
                callback.a(new JSONObject(me));
            } else {
                callback.a(new i("{facebookErrorCode: 190, message: no valid access token}"));
            }
        });
    }

    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
