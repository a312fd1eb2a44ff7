// Stand-in for the Facebook SDK shared photo (one-letter names).
package com.facebook.share.b;

import android.graphics.Bitmap;

public class v {
    public static class a_2 {
        public Bitmap b;

        public v a() {
            return new v(b);
        }
    }

    public final Bitmap b;

    v(Bitmap bitmap) {
        b = bitmap;
    }
}
