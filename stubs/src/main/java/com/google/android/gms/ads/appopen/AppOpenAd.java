// Stand-in for Google Mobile Ads' AppOpenAd (19.x): load fills after the call returns; show calls showed,
// then dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Fill;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
            AppOpenAdLoadCallback callback) {
        Fill.post(() -> {
            if (!Fill.fills(adUnitId)) {
                callback.onAppOpenAdFailedToLoad(Fill.invalidUnit());
                return;
            }
            callback.onAppOpenAdLoaded(new AppOpenAd());
        });
    }

    /**
     * Nothing is displayed and the activity is ignored. Dismissed follows showed at once, with no
     * impression or paid event.
     */
    public void show(Activity activity, FullScreenContentCallback callback) {
        Fill.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }
}
