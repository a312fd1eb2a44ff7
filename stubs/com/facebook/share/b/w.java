// Stand-in for the Facebook SDK photo share content (one-letter names).
package com.facebook.share.b;

import java.util.ArrayList;
import java.util.List;

public class w {
    public static class a_2 {
        private final List<v> photos = new ArrayList<>();

        public a_2 a(v photo) {
            photos.add(photo);
            return this;
        }

        public w a() {
            return new w(new ArrayList<>(photos));
        }
    }

    public final List<v> photos;

    w(List<v> photos) {
        this.photos = photos;
    }
}
