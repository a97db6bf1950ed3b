/*
 * Shows native ads in a container the caller supplies and keeps the placement loaded. show stores
 * the container weakly, takes a ready unit from the base strategy, hands it to the subclass's
 * innerShow and, whenever a unit was found, posts a reload two seconds later. There is no refresh
 * timer or pause handling here; only the destruction of the activity hosting the container clears
 * it. Load errors that allow a retry reload at once.
 */
package com.minovex.adsdk.ad.strategy.nativead;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.repository.AdapterRepository;

import java.lang.ref.WeakReference;

public abstract class NativeLoadApi extends BaseLoadStrategy {

    private static final String TAG = "ADSDK_NativeLoadApi";

    /**
     * Held weakly so the container and its activity can be collected, after which getParent yields
     * null.
     */
    private WeakReference<ViewGroup> mWeakRefParent;

    public NativeLoadApi(String placementId) {
        super(placementId);
    }

    protected ViewGroup getParent() {
        return mWeakRefParent != null && mWeakRefParent.get() != null ? mWeakRefParent.get() : null;
    }

    @Override
    public MediationUnit show(ViewGroup parent) {
        // Only a different container replaces the reference; showing again into the same container
        // keeps it.
        if (getParent() != parent) {
            mWeakRefParent = new WeakReference<>(parent);
        }

        MediationUnit validShowAdUnit = getValidShowAdUnit();
        MediationUnit unit = null;

        if (validShowAdUnit == null) {
            return null;
        }

        CosmosAdapter loadAdapter = AdapterRepository.get().getLoadAdapter(validShowAdUnit.getMediation());

        try {
            // The bid result is reported before the ad is attached. An exception here or in
            // innerShow becomes a show-fail event, and null is returned.
            notifyBidResult(validShowAdUnit);

            unit = innerShow(getParent(), loadAdapter, validShowAdUnit);

        } catch (Throwable e) {
            e.printStackTrace();
            onShowError(validShowAdUnit.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }

        // Posted after both success and failure, so the placement refills whichever way the show
        // went.
        ThreadUtils.runOnUiThreadDelay(() -> {
            reLoad(validShowAdUnit.getMediationId(), ReloadOpportunity.NATIVE_SHOW);
        }, 2000);

        return unit;
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Only the activity hosting the container clears it; when any other activity is destroyed,
        // the native ad stays.
        if (isNativeActivity(activity)) {
            destroy();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (getParent() != null) {
            getParent().removeAllViews();
            mWeakRefParent = null;
        }
    }

    private boolean isNativeActivity(Activity activity) {
        return activity == getActivityFromView();
    }

    /**
     * Resolves the activity from the container's context, either directly or through one
     * ContextWrapper level. Anything else, including a cast that fails, gives null.
     */
    private Activity getActivityFromView() {


        try {
            View parent = getParent();
            if (parent == null) {
                return null;
            } else {
                if (parent.getContext() instanceof Activity) {
                    return ((Activity) parent.getContext());
                } else {
                    if (((ContextWrapper) parent.getContext()).getBaseContext() instanceof Activity) {
                        return (Activity) ((ContextWrapper) parent.getContext()).getBaseContext();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Subclass hook that renders the unit into the container and returns it; any exception it
     * throws is reported by show as a show error.
     */
    protected abstract MediationUnit innerShow(ViewGroup parent, CosmosAdapter loadAdapter, MediationUnit unit);

    @Override
    public void onLoadError(String mediationId, TrackingContext trackingContext, AdError error) {
        super.onLoadError(mediationId, trackingContext, error);
        if (error.supportRetry()) {
            reLoad(mediationId, ReloadOpportunity.LOAD_ERROR);
        }
    }
}
