// Stand-in for the Facebook SDK argument checks (one-letter names).
package com.facebook.internal;

public class ac {
    public static void a(String arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
