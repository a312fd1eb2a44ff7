// Stand-in for the Facebook SDK callback manager (one-letter names): routes activity results by request
// code to the callback registered on this manager, else to the one registered statically.
package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class e implements com.facebook.e {
    public interface c {
        void a(int resultCode, Intent data);
    }

    public enum b {
        Login, Share, GameRequest;

        public int a() {
            return 0xFB00 + ordinal();
        }
    }

    private static final Map<Integer, c> staticCallbacks = new HashMap<>();
    private final Map<Integer, c> callbacks = new HashMap<>();

    public void b(int requestCode, c callback) {
        callbacks.put(requestCode, callback);
    }

    public static void a(int requestCode, c callback) {
        staticCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean a(int requestCode, int resultCode, Intent data) {
        c callback = callbacks.containsKey(requestCode) ? callbacks.get(requestCode) : staticCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.a(resultCode, data);
        return true;
    }
}
