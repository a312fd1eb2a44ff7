// Stand-in piece of the Facebook SDK login (one-letter names): the login result handler that
// user/facebook/UCenter registers on its callback manager; it reports to the given callback.
package com.facebook.login;

import android.content.Intent;

public class m$1 implements com.facebook.internal.e.c {
    private final m manager;
    private final com.facebook.g callback;

    public m$1(m manager, com.facebook.g callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void a(int resultCode, Intent data) {
        manager.a(resultCode, data, callback);
    }
}
