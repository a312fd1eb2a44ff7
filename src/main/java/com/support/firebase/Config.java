/*
 * Loads remote configuration values: create seeds the shared FirebaseRemoteConfig singleton with
 * the caller's defaults, starts a fetch, and activates the fetched values once it succeeds. The
 * typed getters read that same singleton by key. Until a fetch has been activated, they return the
 * seeded defaults or the values from an earlier activation. Debug builds turn on developer mode
 * and skip the fetch cache, so each call to create asks the server again.
 */
package com.support.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.common.SdkLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.support.google.RemoteConfig;
import com.support.google.RemoteConfig2;

public class Config implements RemoteConfig {

    @Override
    public void create(Context context, RemoteConfig2.RemoteConfigData data) {
        // Every getter calls getInstance again, so it reads the defaults and activated values set
        // up here.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            // A null map leaves the defaults unset. Catching Error as well as Exception means a
            // bad defaults map is only printed, and the fetch below still runs.
            if (data.data != null)
                remoteConfig.setDefaults(data.data);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // The expiry is in seconds: 15 * 60 = 900, so a fetch within 15 minutes of the last
        // successful one may be answered from cache.
        long cacheExpiry = 15 * 60;

        if (SdkLog.debug()) {
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(true)
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            // With an expiry of 0, no cached result is old enough to reuse, so the fetch always
            // goes to the server.
            cacheExpiry = 0;
        }

        try {
            // The fetch is asynchronous, so create returns before it completes. A getter called in
            // between still sees the earlier values.
            remoteConfig.fetch(cacheExpiry).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    SdkLog.log("remote: complete " + task.isSuccessful());
                    // A failed fetch activates nothing, so the previously active values and
                    // defaults stay in effect.
                    if (task.isSuccessful()) {
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        remoteConfig.activateFetched();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("remote: " + e.getLocalizedMessage());
        }
    }

    @Override
    public int getInt(String key) {
        // The long is narrowed with a cast, keeping only its low 32 bits. For example, 4294967297
        // comes back as 1.
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    @Override
    public double getDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    @Override
    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
