// Stand-in for the Facebook SDK game request content (one-letter names): title and message.
package com.facebook.share.b;

public class d {
    public static class b {
        public String d;
        public String a;
    }

    public final String title;
    public final String message;

    public d(b builder, byte unused) {
        title = builder.d;
        message = builder.a;
    }
}
