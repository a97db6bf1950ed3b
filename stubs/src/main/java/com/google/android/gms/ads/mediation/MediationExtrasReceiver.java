// Stand-in for Google Mobile Ads' MediationExtrasReceiver (a marker interface).
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
