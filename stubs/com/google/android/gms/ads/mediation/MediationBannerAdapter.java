// Stand-in for the Google Mobile Ads SDK: a mediation adapter type, used as the key of network extras.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdapter {
}
