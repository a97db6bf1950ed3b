/*
 * Loads the ad units of a placement's most recent mediation mode and re-requests failed units
 * after a configurable delay. load gathers the eligible units, clears their retry state and passes
 * them to innerLoad. innerLoad picks the adapter, checks that the app is in the foreground and
 * dispatches the adapter load through mLoadStrategy, either on the UI thread or on a single
 * background thread. Failures come back through reload with LOAD_ERROR. There the retry strategy
 * counts failures per mediation ID and the scheduler posts one delayed retry per ID. Other reload
 * reasons and a successful load clear or bypass that state.
 */
package com.minovex.adsdk.ad.loader;

import com.minovex.adsdk.ad.loader.retry.RetryScheduler;
import com.minovex.adsdk.ad.loader.retry.RetryStrategy;
import com.minovex.adsdk.ad.loader.retry.RetryStrategyFactory;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationGroup;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.ArrayList;
import java.util.List;

public class MspModeLoader extends BaseModeLoader {

    private static final String TAG = "ADSDK_MspAdGroupLoader";

    /**
     * Counts failures per mediation ID and gives the next delay; it is not final because
     * loadByUpdate swaps it when the retry configuration changes.
     */
    private RetryStrategy retryStrategy;

    /**
     * Holds at most one pending retry per mediation ID, and a pending entry makes load skip that
     * unit so the backoff is not cut short.
     */
    private final RetryScheduler<String> loadRetryScheduler;

    protected MspModeLoader(PlacementAdUnit placementAdUnit, MediationGroup mediationGroup,
                            BaseLoadStrategy baseLoadStrategy) {
        super(placementAdUnit, mediationGroup, baseLoadStrategy);
        this.retryStrategy = RetryStrategyFactory.createRetryStrategy(Mediation.MSP);
        this.loadRetryScheduler = new RetryScheduler<>("MspLoadRetry");
    }

    @Override
    public void load() {
        List<MediationUnit> mediationUnitList = new ArrayList<>();
        // Captured here and reused by reload to reject IDs that are not part of the mode being
        // loaded.
        mLastMediationModeData = mMediationModeData.getLastMode();

        for (MediationUnit mediationUnit : mLastMediationModeData.getMediationUnits()) {
            // A unit with a retry still pending is left to that retry; every other loadable unit
            // starts a fresh round whose first failure counts as failure one.
            if (canLoad(mediationUnit) && !loadRetryScheduler.isRunning(mediationUnit.getMediationId())) {
                // 重置该单元的重试状态
                stopAndResetRetry(mediationUnit.getMediationId());
                mediationUnitList.add(mediationUnit);
            }
        }

        // Nothing to start because every unit is either not loadable or waiting for a retry, so
        // the loaded status is left untouched.
        if (mediationUnitList.isEmpty()) {
            LogUtil.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , is loading or fill just wait");
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , mediationUnitList : " + mediationUnitList.size());
        }
        innerLoad(mediationUnitList);
    }

    @Override
    public void reload(String mediationId, ReloadOpportunity opportunity) {
        // After a config switch this loader is stale, so the pending retry for the ID is dropped
        // and nothing is loaded.
        if (isNotCurrentConfigMode()) {
            LogUtil.i(TAG, "has switch config, msp group is not in new config, stop load");
            loadRetryScheduler.cancel(mediationId);
            // stop reload.
            return;
        }
        MediationUnit newMediationUnit = DataRepository.get().getMediationUnit(mediationId);

        // IDs from an older mode are ignored without touching any retry scheduled for them.
        if (!mLastMediationModeData.getMediationUnits().contains(newMediationUnit)) {
            LogUtil.d(TAG, "reload stop, mediationId：" + newMediationUnit.getMediationId() + " is not new id");
            return;
        }

        if (opportunity == ReloadOpportunity.LOAD_ERROR) {
            // The strategy increments this ID's failure count before computing the delay; with the
            // 60 s fixed fallback every failure waits 60000 ms, and once shouldRetry is false no
            // retry is posted until load or a success resets the count.
            RetryStrategy.NextRetry next = retryStrategy.calculateNextDelay(mediationId);

            if (next.shouldRetry) {
                LogUtil.d(TAG, "scheduling retry for " + mediationId + " in " + next.delayMillis + "ms");
                // The retry resets the loaded status but keeps the request ID of the failed
                // attempt instead of refreshing it.
                Runnable retryTask = () -> innerLoad(newMediationUnit, true, false);
                loadRetryScheduler.schedule(mediationId, retryTask, next.delayMillis);
            } else {
                LogUtil.i(TAG, "retry limit reached for " + mediationId + ". Stopping retry.");
            }
        } else {
            // Any other opportunity loads immediately, so a pending retry for this ID is cancelled.
            loadRetryScheduler.cancel(mediationId);

            // Unlike a retry, this immediate load gets a new request ID, while the failure count
            // is left as it is.
            innerLoad(newMediationUnit, true, true);
        }
    }

    @Override
    public void reloadAll() {
        // Only units that pass canLoad and have no pending retry are reloaded.
        load();
    }

    /**
     * Used before a fresh load so that the next failure of this ID is counted as the first again.
     */
    private void stopAndResetRetry(String mediationId) {
        if (loadRetryScheduler != null) {
            loadRetryScheduler.cancel(mediationId);
        }
        if (retryStrategy != null) {
            retryStrategy.reset(mediationId);
        }
    }

    /**
     * 配置更新后重新加载；若重试策略有变化则替换为新策略
     */
    @Override
    public void loadByUpdate() {
        // Building the strategy again reads the current retry config; if it matches the old one,
        // the old instance and its failure counts are kept so a unit in backoff continues where it
        // was.
        RetryStrategy newStrategy = RetryStrategyFactory.createRetryStrategy(Mediation.MSP);
        if (retryStrategy.isStrategyUpdate(newStrategy)) {
            retryStrategy.resetAll();
            retryStrategy = newStrategy;
        }
        load();
    }

    /**
     * 当广告成功加载时被调用
     */
    @Override
    public void onLoadSuccess(String mediationId) {
        super.onLoadSuccess(mediationId);
        // Clears the count so a later failure starts again from the first delay.
        retryStrategy.reset(mediationId);
    }

    @Override
    protected boolean isNotCurrentConfigMode() {
        return super.isNotCurrentConfigMode();
    }

    private void innerLoad(List<MediationUnit> mediationUnits) {
        // Reset once for the whole batch, so each unit below is loaded without a per-unit reset
        // but with a new request ID.
        mLoadStrategy.resetOnLoadedStatus();
        for (MediationUnit mediationUnit : mediationUnits) {
            innerLoad(mediationUnit, false, true);
        }
    }

    private void innerLoad(MediationUnit mediationUnit, boolean resetOnLoadStatus, boolean refreshRequestId) {
        if (resetOnLoadStatus) mLoadStrategy.resetOnLoadedStatus();
        if (refreshRequestId) StatsIdStore.get().updateRequestId(mediationUnit);
        LogUtil.i(TAG, "innerLoad "
                + " mediationUnit " + mediationUnit.getMediationId()
                + " " + " : " + " " + mediationUnit.getMediation().name);
        // loadAction
        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation());
        AdapterRepository.get().doInitAdapter(adapter);

        // Built before the background check so that an error report carries the same request ID
        // and plan identifiers as a real load.
        TrackingContext context = TrackingContext.from(StatsIdStore.get().getRequestId(mediationUnit.getMediationId()), mediationUnit.getStrategyId(), mediationUnit.getDomainId(),mediationUnit.getPlanId(),mediationUnit.getPlanGroupId(),mediationUnit.getPlanGroupConditionId());
        // In the background the load is not started but reported to mLoadStrategy as an
        // AppInBackground error, and no start time is recorded.
        if (AppStatus.getInstance().isAppInBackground()) {
            mLoadStrategy.onLoadError(mediationUnit.getMediationId(), context, AdError.AppInBackground);
            return;
        }
        StatsIdStore.get().cacheLoadStartTime(mediationUnit);
        try {
            long begin = System.currentTimeMillis();
            // The adapter decides whether its load must run on the UI thread; otherwise it goes to
            // a single background thread.
            if (adapter.runLoadOnMainThread()) {
                ThreadUtils.runOnUiThread(() -> mLoadStrategy.doAdapterLoad(adapter, mediationUnit));
            } else {
                ThreadUtils.runOnSingleThread(() -> mLoadStrategy.doAdapterLoad(adapter, mediationUnit));
            }
            if (LogUtil.isShowLog())
                LogUtil.i(TAG, "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - begin));
        } catch (Throwable e) {
            // A Throwable raised while dispatching is reported as AdLoadFail carrying the
            // exception message.
            mLoadStrategy.onLoadError(mediationUnit.getMediationId(), context, AdError.AdLoadFail.createExtraMsgError(e.getMessage()));
        }
    }
}
