// Stand-in for the Facebook SDK shared video (one-letter names).
package com.facebook.share.b;

import android.net.Uri;

public class y {
    public static class a_2 {
        public Uri b;

        public y a() {
            return new y(b);
        }
    }

    public final Uri b;

    y(Uri uri) {
        b = uri;
    }
}
