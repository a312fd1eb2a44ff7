package com.support.google.ads;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * The consent state that ad requests carry.
 */
public interface AdRequestContext {
    void init(Context context, JSONObject gdpr);

    void release();

    boolean hasConsent();

    /**
     * Network extras for EEA requests, or null.
     */
    Bundle getBundle();

    /**
     * BaseAdAdapter passes this to each loadAd as its eea flag.
     */
    boolean isEea();
}
