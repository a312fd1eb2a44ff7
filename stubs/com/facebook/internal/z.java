// Stand-in for the Facebook SDK server addresses (one-letter names): the graph base URL.
package com.facebook.internal;

public class z {
    public static String b() {
        return "https://graph.facebook.com";
    }
}
