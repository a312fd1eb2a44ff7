package com.android.client;

/**
 * The game's listener for a Google Play Games request.
 */
public interface GoogleListener {
    /**
     * Called when the request succeeds. onFails is called when it does not.
     */
    void onSuccess();

    void onFails();
}
