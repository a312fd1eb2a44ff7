// Stand-in for the Facebook App Events logger (one-letter names, as user/facebook/UCenter and the login
// logger call it): events go to standin.FacebookAccounts.loggedEvents().
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import standin.FacebookAccounts;

public class g {
    public enum a_2 {
        a
    }

    // Events are kept in memory at once: there is nothing to flush or to activate.
    public static void a(a_2 flushBehavior) {
    }

    public static void a(Context application) {
    }

    public void b(String name, Bundle params) {
        FacebookAccounts.logEvent(name, null, params);
    }
}
