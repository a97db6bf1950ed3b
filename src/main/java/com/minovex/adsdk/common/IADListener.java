package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/**
 * Ad events of one placement; the argument is the mediation name. Override what is needed.
 */
public abstract class IADListener {

    public void onADLoaded(String mediation) {
    }

    public void onADWillShow(String mediation) {
    }

    public void onADClick(String mediation) {
    }

    public void onADClose(String mediation) {
    }

    public void onRewardedVideoCompleted(String mediation) {
    }

    public void onError(String mediation, AdError error) {
    }
}
