// Stand-in for Amazon APS's DTBAdRequest: after loadAd returns, a request whose sizes all name a slot bids
// (onSuccess); one without a slot, or before AdRegistration, fails. Nothing is fetched.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final DTBAdNetworkInfo networkInfo;
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "AdRegistration is not initialized"));
                return;
            }
            for (DTBAdSize size : sizes) {
                if (TextUtils.isEmpty(size.slotUUID)) {
                    callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "Invalid slot uuid"));
                    return;
                }
            }
            if (sizes.isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad size"));
                return;
            }
            // Every request that passes these checks succeeds here, unlike the library, whose
            // servers may answer NO_FILL.
            callback.onSuccess(new DTBAdResponse(new ArrayList<>(sizes)));
        });
    }
}
