/*
 * Base class for ad formats that delegates LoadApi calls to one strategy, which the subclass's
 * createLoadApi builds once during construction. load, isReady, isValid and setAdListener forward
 * only when that strategy exists; otherwise they do nothing or return null. Both show methods and
 * the lifecycle methods are no-ops here, so each subclass forwards just the ones its format
 * supports.
 */
package com.minovex.adsdk.ad.control;

import android.view.ViewGroup;

import com.minovex.adsdk.ad.LoadApi;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.core.MediationUnit;

public abstract class BaseAd implements LoadApi {


    /**
     * Fixed after construction; a null value makes every delegating method a no-op or a null
     * result.
     */
    private LoadApi mLoadApi;

    public BaseAd(String placementId) {
        // Calls an overridable method from the constructor, so subclass fields are not yet
        // initialized when createLoadApi runs.
        mLoadApi = createLoadApi(placementId);
    }

    public abstract LoadApi createLoadApi(String placementId);

    public LoadApi getLoadApi() {
        return mLoadApi;
    }

    @Override
    public void load() {
        if (mLoadApi != null) {
            mLoadApi.load();
        }
    }

    @Override
    public MediationUnit isReady() {
        if (mLoadApi != null) {
            return mLoadApi.isReady();
        }
        return null;
    }

    @Override
    public MediationUnit isValid() {
        if (mLoadApi != null) {
            return mLoadApi.isValid();
        }
        return null;
    }

    @Override
    public void setAdListener(IADListener listener) {
        if (mLoadApi != null) {
            mLoadApi.setAdListener(listener);
        }
    }

    @Override
    public MediationUnit show() {
        return null;
    }

    @Override
    public MediationUnit show(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
