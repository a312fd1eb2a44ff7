// Stand-in for Google Play services (common): whether Play services is on the device, as standin.GoogleAccounts says.
package com.google.android.gms.common;

import android.content.Context;

import standin.GoogleAccounts;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return GoogleAccounts.isAvailable() ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
