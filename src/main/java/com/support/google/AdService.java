/*
 * A service the SDK shuts down with a single release call.
 */
package com.support.google;

public interface AdService {
    void release();
}
