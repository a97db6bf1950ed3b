/*
 * Native ad facade whose strategy comes from StrategyFactory.createNativeLoadApi, which picks a
 * native or an MREC implementation, or none. Container-based show, destroy, pause and resume are
 * forwarded to whichever strategy was chosen.
 */
package com.minovex.adsdk.ad.control;

import android.view.ViewGroup;

import com.minovex.adsdk.ad.LoadApi;
import com.minovex.adsdk.ad.factory.StrategyFactory;
import com.minovex.adsdk.core.MediationUnit;

public class NativeAd extends BaseAd {

    public NativeAd(String placementId) {
        super(placementId);
    }

    @Override
    public LoadApi createLoadApi(String placementId) {
        // Returns null when the placement has neither native nor banner units, leaving every call
        // a no-op and show returning null.
        return new StrategyFactory().createNativeLoadApi(placementId);
    }

    @Override
    public MediationUnit show(ViewGroup viewGroup) {
        LoadApi loadApi = getLoadApi();
        if (loadApi != null) {
            return loadApi.show(viewGroup);
        }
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
