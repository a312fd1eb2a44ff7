// Stand-in for the Facebook SDK video share content (one-letter names).
package com.facebook.share.b;

public class z {
    public static class a_2 {
        private y video;

        public a_2 a(y video) {
            this.video = video;
            return this;
        }
    }

    public final y video;

    public z(a_2 builder, byte unused) {
        video = builder.video;
    }
}
