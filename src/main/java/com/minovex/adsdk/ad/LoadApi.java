/*
 * Common contract for ad formats and their loading strategies: load, query readiness or validity
 * as a MediationUnit, show with or without a container, and forward lifecycle calls.
 */
package com.minovex.adsdk.ad;

import android.view.ViewGroup;

import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.core.MediationUnit;

public interface LoadApi {

    void load();

    MediationUnit isReady();

    MediationUnit isValid();

    void setAdListener(IADListener listener);

    MediationUnit show();

    MediationUnit show(ViewGroup viewGroup);

    void destroy();

    void pause();

    void resume();
}
