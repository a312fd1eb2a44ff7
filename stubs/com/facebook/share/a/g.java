// Stand-in for the Facebook SDK like dialog checks (one-letter names): a like can be shown only while an
// account of standin.FacebookAccounts is signed in.
package com.facebook.share.a;

public class g {
    public static boolean d() {
        return com.facebook.a_2.b();
    }

    public static boolean e() {
        return com.facebook.a_2.b();
    }
}
