// Stand-in piece of the Facebook SDK login (one-letter names): the login result handler registered for
// every callback manager; it signs in without reporting to a callback.
package com.facebook.login;

import android.content.Intent;

public class m$3 implements com.facebook.internal.e.c {
    private final m manager;

    public m$3(m manager) {
        this.manager = manager;
    }

    @Override
    public void a(int resultCode, Intent data) {
        manager.a(resultCode, data, null);
    }
}
