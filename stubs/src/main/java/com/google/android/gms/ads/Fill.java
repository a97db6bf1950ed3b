// Stand-in helper (no such class in Google Mobile Ads): how the GMA stand-ins fill. Any non-empty ad unit fills
// with fixed test revenue; an empty unit fails with GMA's invalid-request error. Nothing is fetched.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class Fill {
    public static final long VALUE_MICROS = 12_500L;
    public static final int PRECISION_PRECISE = 3;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Fill() {
    }

    /** Callbacks come on the main thread after the calling method returns, as the SDK's do. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static boolean fills(String adUnitId) {
        return !TextUtils.isEmpty(adUnitId);
    }

    public static LoadAdError invalidUnit() {
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID.");
    }

    public static ResponseInfo responseInfo() {
        return new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    }

    public static void paid(OnPaidEventListener listener) {
        if (listener != null) {
            listener.onPaidEvent(new AdValue(PRECISION_PRECISE, "USD", VALUE_MICROS));
        }
    }
}
