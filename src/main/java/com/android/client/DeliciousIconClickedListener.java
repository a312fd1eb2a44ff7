/*
 * One-method callback taking two strings, which BuilderListener registers once the SDK is
 * initialized.
 */
package com.android.client;

public interface DeliciousIconClickedListener {
    void clicked(String first, String second);
}
