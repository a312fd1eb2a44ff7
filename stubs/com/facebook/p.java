// Stand-in for the Facebook SDK graph request (one-letter names): "me/friends" answers, on the main
// looper, with {"data":[{id, name, picture:{data:{url}}}]} of the token's account in
// standin.FacebookAccounts; an invalid token or another path answers with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.z;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.FacebookAccounts;

public class p {
    public interface b {
        void a(t response);
    }

    public Bundle d = new Bundle();
    private final a_2 token;
    private final String path;
    private b callback;

    public p(a_2 token, String graphPath) {
        this.token = token;
        path = graphPath;
    }

    public void a(b callback) {
        this.callback = callback;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(answer()));
    }

    private t answer() {
        List<Map<String, String>> friends = FacebookAccounts.friends(token == null ? null : token.e);
        if (friends == null) {
            return new t(null, new l(new i("{facebookErrorCode: 190, message: no valid access token}")));
        }
        if (!"me/friends".equals(path)) {
            return new t(null, new l(new i("unsupported graph path: " + path)));
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> friend : friends) {
            String url = z.b() + "/" + m.i() + "/" + friend.get("id") + "/picture";
            data.add(Map.of("id", friend.get("id"), "name", friend.get("name"),
                    "picture", Map.of("data", Map.of("url", url))));
        }
        return new t(new JSONObject(Map.of("data", data)), null);
    }
}
