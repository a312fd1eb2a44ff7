/*
 * Request callback: the key plus a file path, or the key alone on failure.
 */
package com.android.client;

public interface UrlListener {
    void onSuccess(int key, String path);

    void onFailure(int key);
}
