package com.support.google.ads;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Used when no consent module is present: not EEA, no extras, no consent asked.
 */
public class NoOpConsent implements AdRequestContext {
    @Override
    public void init(Context context, JSONObject gdpr) {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean hasConsent() {
        return false;
    }

    @Override
    public Bundle getBundle() {
        return null;
    }

    @Override
    public boolean isEea() {
        // Adapters therefore get eea false in every loadAd.
        return false;
    }
}
