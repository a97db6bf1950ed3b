// Stand-in for Google Mobile Ads' RewardedAd (19.x): loadAd fills after the call returns; show calls opened,
// the paid event, the reward and closed, in the SDK's order; a show before a fill fails to show.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Fill;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private static final int ERROR_CODE_NOT_READY = 1;
    private final String adUnitId;
    private OnPaidEventListener paidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        Fill.post(() -> {
            if (!Fill.fills(adUnitId)) {
                callback.onRewardedAdFailedToLoad(Fill.invalidUnit());
                return;
            }
            responseInfo = Fill.responseInfo();
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        boolean ready = loaded;
        loaded = false;
        Fill.post(() -> {
            if (!ready) {
                callback.onRewardedAdFailedToShow(new AdError(ERROR_CODE_NOT_READY, "The ad is not ready."));
                return;
            }
            // Nothing is displayed; all four callbacks run in one main-thread task with no screen
            // in between.
            callback.onRewardedAdOpened();
            Fill.paid(paidEventListener);
            // This reward carries no type or amount, while the SDK's RewardItem gives both.
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        });
    }
}
