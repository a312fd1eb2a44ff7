package com.support.google;

import android.content.Context;

/**
 * A remote config provider: defaults from the SDK config, then the values fetched for this app.
 */
public interface RemoteConfig {
    /**
     * SdkBootstrap calls this once, on a new instance, before it keeps that instance for the
     * getters.
     */
    void create(Context context, RemoteConfig2.RemoteConfigData data);

    int getInt(String key);

    long getLong(String key);

    double getDouble(String key);

    boolean getBoolean(String key);

    String getString(String key);
}
