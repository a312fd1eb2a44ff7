/*
 * Callback given a single boolean for the connected state.
 */
package com.android.client;

public interface NetworkChangeListener {
    void onReceive(boolean connected);
}
