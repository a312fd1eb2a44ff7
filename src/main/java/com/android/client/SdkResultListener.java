/*
 * One-method callback that receives the notification data as a JSON string.
 */
package com.android.client;

public interface SdkResultListener {
    void onReceiveNotificationData(String json);
}
