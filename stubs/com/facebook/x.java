// Stand-in for the Facebook SDK profile (one-letter names): the current profile, with id a and name b.
package com.facebook;

import android.net.Uri;

public class x {
    private static x current;

    public final String a;
    public final String b;

    public x(String id, String firstName, String middleName, String lastName, String name, Uri link) {
        a = id;
        b = name;
    }

    public static x a() {
        return current;
    }

    public static void a(x profile) {
        current = profile;
    }
}
