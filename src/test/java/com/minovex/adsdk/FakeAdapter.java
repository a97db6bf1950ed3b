package com.minovex.adsdk;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmosMediationAdapter;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.TrackingContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Test adapter for the "max" mediation: fills every load at once and shows by calling back. */
class FakeAdapter extends CosmosMediationAdapter {

    final Set<String> cached = new HashSet<>();
    final Map<String, TrackingContext> contexts = new HashMap<>();
    int loads;

    @Override
    public void initSdk(Application application, String appId, Map<String, Object> config, IInitListener listener) {
        listener.onSuccess();
    }

    @Override
    public String getPlatform() {
        return "max";
    }

    @Override
    public boolean runInitOnMainThread() {
        return false;
    }

    @Override
    public boolean runLoadOnMainThread() {
        return true;
    }

    @Override
    public boolean canLoad(String unitId) {
        return !cached.contains(unitId) && !isRunning(unitId);
    }

    @Override
    public boolean isValid(String unitId) {
        return cached.contains(unitId);
    }

    @Override
    public Bundle getAdInfo(String unitId) {
        Bundle bundle = new Bundle();
        bundle.putString("creative_id", "creative_" + unitId);
        bundle.putString("currency", "USD");
        return bundle;
    }

    private void fill(RequestAd request, IAdLoadListener listener) {
        loads++;
        TrackingContext context = setupLoadParameters(request, listener);
        contexts.put(request.getUnitId(), context);
        notifyNetworkRequest(request.getUnitId(), context);
        cached.add(request.getUnitId());
        Bundle bundle = new Bundle();
        bundle.putDouble("ad_value", 0.002);
        bundle.putString("network", "fake_network");
        bundle.putString("ad_unit_id", "net_" + request.getUnitId());
        notifyLoadSuccess(request.getUnitId(), context, bundle, false);
    }

    private void show(String unitId, IAdShowListener listener, boolean reward) {
        mAdShowListenerMap.put(unitId, listener);
        if (!cached.remove(unitId)) {
            notifyShowError(unitId, com.minovex.adsdk.common.util.AdError.AdShowFail);
            return;
        }
        TrackingContext context = contexts.get(unitId);
        Bundle bundle = new Bundle();
        bundle.putDouble("ad_value", 0.002);
        bundle.putString("network", "fake_network");
        bundle.putString("ad_unit_id", "net_" + unitId);
        notifyCallAdShow(unitId, context, false, bundle);
        notifyAdImpressionRevenue(unitId, context, bundle);
        if (reward) {
            notifyRewardedVideoCompleted(unitId, context, bundle);
        }
    }

    void close(String unitId) {
        notifyAdClose(unitId, contexts.get(unitId), new Bundle());
    }

    @Override
    public void loadInterstitialAd(RequestAd request, IAdLoadListener listener) {
        fill(request, listener);
    }

    @Override
    public void loadAppOpenAd(RequestAd request, IAdLoadListener listener) {
        fill(request, listener);
    }

    @Override
    public void loadRewardedAd(RequestAd request, IAdLoadListener listener) {
        fill(request, listener);
    }

    @Override
    public void loadBannerAd(RequestAd request, BannerSize bannerSize, IAdLoadListener listener) {
        fill(request, listener);
    }

    @Override
    public void loadNativeAd(RequestAd request, IAdLoadListener listener) {
        fill(request, listener);
    }

    @Override
    public void showInterstitialAd(String unitId, IAdShowListener listener) {
        show(unitId, listener, false);
    }

    @Override
    public void showAppOpenAd(String unitId, IAdShowListener listener) {
        show(unitId, listener, false);
    }

    @Override
    public void showRewardedAd(String unitId, IAdShowListener listener) {
        show(unitId, listener, true);
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup viewGroup, IAdShowListener listener) {
        viewGroup.addView(new View(viewGroup.getContext()));
        show(unitId, listener, false);
    }

    @Override
    public void showNativeAd(String unitId, ViewGroup viewGroup, int layoutResId, IAdShowListener listener) {
        viewGroup.addView(new View(viewGroup.getContext()));
        show(unitId, listener, false);
    }
}
