/*
 * Supplies the plumbing every mediation adapter shares between its network SDK and the core. init
 * wraps the caller's listener so the outcome is recorded and loads parked by cacheLoad are
 * released before the caller hears; a load registers its unit via setupLoadParameters, and network
 * callbacks return through the notify methods, which find the unit's listener and post the call
 * through ThreadUtils.runOnUiThread. Listeners and the running set are keyed by unit id.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the mediation adapters: keeps the load and show listeners per unit id, parks loads
 * until the network SDK is initialised, and hands every callback to the core on the UI thread.
 */
public abstract class CosmosMediationAdapter implements CosmosAdapter {

    public interface CacheLoadCallback {
        void onInitResult(boolean success, AdError error);
    }

    /**
     * Set true only by a successful init, before the parked loads run.
     */
    protected volatile boolean isInit;
    protected final Map<String, IAdLoadListener> mAdLoadListenerMap = new ConcurrentHashMap<>();
    protected final Map<String, IAdShowListener> mAdShowListenerMap = new ConcurrentHashMap<>();
    /**
     * Unit ids with a load in flight: added by setupLoadParameters, removed on load success or
     * error, not on expiry.
     */
    protected final Set<String> mRunningSet = ConcurrentHashMap.newKeySet();
    private final List<CacheLoadCallback> mPendingLoads = new ArrayList<>();
    /**
     * Non-null after a failed init until a later success clears it; while it is set, cacheLoad
     * runs loads at once as failed.
     */
    private AdError mInitError;
    private Application mApplication;

    public abstract void initSdk(Application application, String appId, Map<String, Object> config,
            IInitListener listener);

    @Override
    public void init(Application application, String appId, Map<String, Object> config,
            IInitListener listener) {
        mApplication = application;
        initSdk(application, appId, config, new IInitListener() {
            @Override
            public void onSuccess() {
                // isInit is set before the parked loads are released, so a cacheLoad after this
                // point runs at once instead of parking where nothing would drain it.
                isInit = true;
                mInitError = null;
                runPendingLoads(true, null);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(AdError error) {
                // Storing the error before draining means later cacheLoad calls fail at once with
                // the same error instead of waiting.
                mInitError = error;
                runPendingLoads(false, error);
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    @Override
    public void updateConfig(Map<String, Object> config) {
    }

    /**
     * Runs the load once the SDK init ended: at once if it already failed, else when it ends.
     */
    protected void cacheLoad(String unitId, CacheLoadCallback callback) {
        synchronized (mPendingLoads) {
            // Parks only while init is neither done nor failed; the check and the add share the
            // lock with runPendingLoads, so a callback cannot be added after the drain.
            if (!isInit && mInitError == null) {
                mPendingLoads.add(callback);
                return;
            }
        }
        // Runs outside the lock on the caller's thread; after a failed init this gives (false,
        // error), after a success (true, null).
        callback.onInitResult(isInit, mInitError);
    }

    private void runPendingLoads(boolean success, AdError error) {
        List<CacheLoadCallback> pending;
        synchronized (mPendingLoads) {
            // Copy and clear under the lock, then call outside it, so a callback that calls
            // cacheLoad again cannot change the list being iterated.
            pending = new ArrayList<>(mPendingLoads);
            mPendingLoads.clear();
        }
        for (CacheLoadCallback callback : pending) {
            callback.onInitResult(success, error);
        }
    }

    protected TrackingContext setupLoadParameters(RequestAd request, IAdLoadListener listener) {
        // Replaces any earlier load listener of the same unit, so later load callbacks for that
        // unit go to this request's listener.
        mAdLoadListenerMap.put(request.getUnitId(), listener);
        mRunningSet.add(request.getUnitId());
        return TrackingContext.fromExtras(request);
    }

    public Context getApplicationCtx() {
        // Falls back to AppStatus's application when init has not run yet; both can be null.
        return mApplication != null ? mApplication : AppStatus.getInstance().getApplication();
    }

    public Activity getHomeActivity() {
        return LifecycleManager.getInstance().getHomeActivity();
    }

    @Override
    public boolean isRunning(String unitId) {
        return mRunningSet.contains(unitId);
    }

    @Override
    public boolean shouldUpdateAdValue(String unitId) {
        return false;
    }

    @Override
    public Bundle updateAdValueIfNeeded(String unitId) {
        return null;
    }

    @Override
    public void clearCacheAdIfNeed(String unitId) {
    }

    @Override
    public void destroyCacheAd(String unitId) {
    }

    @Override
    public void notifyWin(String unitId) {
    }

    @Override
    public void notifyLoss(String unitId, String winnerMediation, double winningPrice) {
    }

    public void notifyNetworkRequest(String unitId, TrackingContext context) {
        // Each notify looks up the listener on the calling thread and drops the event when the
        // unit has none; the posted call keeps the listener found then.
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onNetworkRequest(unitId, context));
        }
    }

    public void notifyLoadSuccess(String unitId, TrackingContext context, Bundle bundle,
            boolean destroyOldCache) {
        // Cleared before posting, so isRunning is already false when the core's onLoadSuccess
        // runs.
        mRunningSet.remove(unitId);
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            // A null bundle becomes an empty one, so the core always receives a Bundle.
            Bundle data = bundle != null ? bundle : new Bundle();
            ThreadUtils.runOnUiThread(() -> listener.onLoadSuccess(unitId,
                    TrackingContext.getOrDefault(context), data, destroyOldCache));
        }
    }

    public void notifyLoadError(String unitId, TrackingContext context, AdError error) {
        mRunningSet.remove(unitId);
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onLoadError(unitId, context, error));
        }
    }

    public void notifyExpired(String unitId, TrackingContext context, long expiredTime) {
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onExpired(unitId, context, expiredTime));
        }
    }

    public void notifyCallAdShow(String unitId, TrackingContext context, boolean destroyOtherCache,
            Bundle bundle) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onADShow(unitId, context, destroyOtherCache, bundle));
        }
    }

    public void notifyAdClick(String unitId, TrackingContext context, Bundle bundle) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onADClick(unitId, context, bundle));
        }
    }

    public void notifyAdClose(String unitId, TrackingContext context, Bundle bundle) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onADClose(unitId, context, bundle));
        }
    }

    public void notifyAdImpressionRevenue(String unitId, TrackingContext context, Bundle bundle) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onAdRevenue(unitId, context, bundle));
        }
    }

    public void notifyRewardedVideoCompleted(String unitId, TrackingContext context, Bundle bundle) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onRewardedVideoCompleted(unitId, context, bundle));
        }
    }

    public void notifyShowError(String unitId, AdError error) {
        // The short form passes a null context and a null bundle to onShowError.
        notifyShowError(unitId, null, error, null);
    }

    public void notifyShowError(String unitId, TrackingContext context, AdError error, Bundle bundle) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            ThreadUtils.runOnUiThread(() -> listener.onShowError(unitId, context, error, bundle));
        }
    }
}
