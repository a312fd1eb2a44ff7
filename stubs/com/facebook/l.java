// Stand-in for the Facebook SDK graph request error (one-letter names): carries its exception in f.
package com.facebook;

public class l {
    public final i f;

    l(i exception) {
        f = exception;
    }
}
