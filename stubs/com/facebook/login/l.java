// Stand-in for the Facebook SDK login logger (one-letter names): login events go to the App Events
// stand-in.
package com.facebook.login;

import android.os.Bundle;

public class l {
    public final com.facebook.appevents.g a = new com.facebook.appevents.g();
    /** Version of the installed Facebook app: none in the stand-in. */
    public String c;

    public static Bundle a(String authId) {
        Bundle bundle = new Bundle();
        bundle.putString("auth_id", authId);
        return bundle;
    }
}
