// Stand-in for the Facebook SDK result callback (one-letter names): success, cancel, error.
package com.facebook;

public interface g {
    void a(Object result);

    void a();

    void a(i error);
}
