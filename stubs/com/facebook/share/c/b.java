// Stand-in for the Facebook SDK game request dialog (one-letter names). a(content) starts the request
// screen for result (request code internal.e.b.GameRequest); the result comes back through the game's
// onActivityResult and the callback manager: RESULT_OK sends the request to all friends of the signed-in
// account of standin.FacebookAccounts (their ids in a_2.b), RESULT_CANCELED cancels. Without a valid
// token the callback gets a token error (facebookErrorCode 190) on the main looper.
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.FacebookAccounts;

public class b {
    public static class a_2 {
        public final List<String> b;

        a_2(List<String> recipients) {
            b = recipients;
        }
    }

    private final Activity activity;
    private com.facebook.g callback;

    public static boolean d() {
        return com.facebook.a_2.b();
    }

    public b(Activity activity) {
        this.activity = activity;
    }

    public void a(com.facebook.e callbackManager, com.facebook.g callback) {
        this.callback = callback;
        ((com.facebook.internal.e) callbackManager).b(com.facebook.internal.e.b.GameRequest.a(),
                (resultCode, data) -> finish(resultCode));
    }

    public void a(com.facebook.share.b.d content) {
        if (!d()) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.a(new com.facebook.i("{facebookErrorCode: 190, message: no valid access token}")));
            return;
        }
        Intent intent = new Intent("standin.facebook.GAME_REQUEST")
                .putExtra("title", content.title).putExtra("message", content.message);
        activity.startActivityForResult(intent, com.facebook.internal.e.b.GameRequest.a());
    }

    private void finish(int resultCode) {
        List<Map<String, String>> friends = FacebookAccounts.friends(d() ? com.facebook.a_2.a().e : null);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.a();
        } else if (resultCode != Activity.RESULT_OK || friends == null) {
            callback.a(new com.facebook.i(friends == null
                    ? "{facebookErrorCode: 190, message: no valid access token}" : "Game request failed: result " + resultCode));
        } else {
            List<String> ids = new ArrayList<>();
            for (Map<String, String> friend : friends) {
                ids.add(friend.get("id"));
            }
            callback.a(new a_2(ids));
        }
    }
}
