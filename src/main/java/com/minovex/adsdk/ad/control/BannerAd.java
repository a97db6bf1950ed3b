/*
 * Banner ad facade whose strategy is a BannerLoadImpl built through StrategyFactory during BaseAd
 * construction. Container-based show, destroy, pause and resume are forwarded to that strategy,
 * and the no-argument show stays the BaseAd no-op.
 */
package com.minovex.adsdk.ad.control;

import android.view.ViewGroup;

import com.minovex.adsdk.ad.LoadApi;
import com.minovex.adsdk.ad.factory.StrategyFactory;
import com.minovex.adsdk.core.MediationUnit;

public class BannerAd extends BaseAd {

    public BannerAd(String placementId) {
        super(placementId);
    }

    @Override
    public LoadApi createLoadApi(String placementId) {
        return new StrategyFactory().createBannerLoadApi(placementId);
    }


    @Override
    public MediationUnit show(ViewGroup viewGroup) {
        LoadApi loadApi = getLoadApi();
        if (loadApi != null) {
            return loadApi.show(viewGroup);
        }
        // Reached only when no strategy exists; BaseAd.show(ViewGroup) then returns null.
        return super.show(viewGroup);
    }

    @Override
    public void destroy() {
        LoadApi loadApi = getLoadApi();
        if (loadApi != null) {
            loadApi.destroy();
        }
    }

    @Override
    public void pause() {
        LoadApi loadApi = getLoadApi();
        if (loadApi != null) {
            loadApi.pause();
        }
    }

    @Override
    public void resume() {
        LoadApi loadApi = getLoadApi();
        if (loadApi != null) {
            loadApi.resume();
        }
    }
}
