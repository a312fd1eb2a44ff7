// Stand-in for the Facebook SDK app invite dialog check (one-letter names): it can show only while an
// account of standin.FacebookAccounts is signed in.
package com.facebook.share.c;

public class a_2 {
    public static boolean d() {
        return com.facebook.a_2.b();
    }
}
