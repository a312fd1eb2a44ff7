// Stand-in for the Facebook App Events purchase auto-logging switch: the stand-in never logs
// purchases by itself.
package com.facebook.appevents.c;

public class d {
    public static boolean b() {
        return false;
    }
}
