/*
 * Loads the MAX mediation units of one placement and retries failed ones. load picks units that
 * pass canLoad and have no pending retry, clears their retry state and hands them to innerLoad.
 * innerLoad assigns request ids, initialises the adapter and dispatches the load through
 * mLoadStrategy on the UI thread or a single worker thread. A LOAD_ERROR reload asks retryStrategy
 * for a delay and schedules a retry in loadRetryScheduler under the mediation id, and
 * onLoadSuccess resets the count. loadByUpdate and reloadAll both end in load.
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
import com.minovex.adsdk.utils.FirebaseCrashUtils;

import java.util.ArrayList;
import java.util.List;

public class MaxModeLoader extends BaseModeLoader {

    private static final String TAG = "ADSDK_MaxAdGroupLoader";
    /**
     * loadByUpdate replaces it when a newly built MAX strategy reports an update.
     */
    private RetryStrategy retryStrategy;
    private RetryScheduler<String> loadRetryScheduler;

    protected MaxModeLoader(PlacementAdUnit placementAdUnit, MediationGroup group,
            BaseLoadStrategy loadStrategy) {
        super(placementAdUnit, group, loadStrategy);
        retryStrategy = RetryStrategyFactory.createRetryStrategy(Mediation.MAX);
        loadRetryScheduler = new RetryScheduler<>("MaxLoadRetry");
    }

    @Override
    public void load() {
        // Passes Mediation.MAX to FirebaseCrashUtils before any load is dispatched.
        FirebaseCrashUtils.setMediationTag(Mediation.MAX);
        List<MediationUnit> adUnitList = new ArrayList<>();
        mLastMediationModeData = mMediationModeData.getLastMode();
        for (MediationUnit unit : mLastMediationModeData.getMediationUnits()) {
            // A unit with a pending retry is skipped, so load and reloadAll leave scheduled
            // retries to fire on their own instead of loading the unit twice.
            if (canLoad(unit) && !loadRetryScheduler.isRunning(unit.getMediationId())) {
                stopAndResetRetry(unit.getMediationId());
                adUnitList.add(unit);
            }
        }
        if (adUnitList.isEmpty()) {
            LogUtil.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , "
                    + "is loading or fill just wait");
            return;
        }
        LogUtil.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , adUnitList : "
                + adUnitList.size());
        innerLoad(adUnitList);
    }

    @Override
    public void reload(String mediationId, ReloadOpportunity opportunity) {
        // Once the group has left the current config, the pending retry for this id is cancelled
        // and its retry chain ends.
        if (isNotCurrentConfigMode()) {
            stopAndResetRetry(mediationId);
            LogUtil.i(
                    TAG,
                    "has switch config, max group is not in new config, stop load"
            );
            return;
        }
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // Ids that are not in the snapshot taken by the last load are ignored.
        if (!mLastMediationModeData.getMediationUnits()
                                   .contains(mediationUnit)) {
            LogUtil.d(
                    TAG,
                    "reload stop, mediationId：" + mediationUnit.getMediationId() + " is not new id"
            );
            return;
        }

        if (opportunity == ReloadOpportunity.LOAD_ERROR) {
            // Each LOAD_ERROR asks for the next delay; when shouldRetry is false nothing is
            // scheduled, and only a fresh load or a success resets the count.
            RetryStrategy.NextRetry nextRetry = retryStrategy.calculateNextDelay(mediationId);

            if (nextRetry.shouldRetry) {
                LogUtil.d(TAG, "Scheduling retry for " + mediationId
                        + " with exponential backoff in " + nextRetry.delayMillis + "ms");

                // The retry keeps the failed attempt's request id by passing updateRequest false,
                // but it still resets the loaded status.
                Runnable retryTask = () -> innerLoad(mediationUnit, true, false);

                loadRetryScheduler.schedule(mediationId, retryTask, nextRetry.delayMillis);
            } else {
                LogUtil.i(TAG, "Retry strategy decided to stop retrying for " + mediationId);
            }
            return;
        }
        // Other opportunities cancel any pending retry and load at once with a new request id.
        stopAndResetRetry(mediationId);
        innerLoad(mediationUnit, true, true);
    }

    private void stopAndResetRetry(String mediationId) {
        if (loadRetryScheduler != null) {
            loadRetryScheduler.cancel(mediationId);
        }
        if (retryStrategy != null) {
            retryStrategy.reset(mediationId);
        }
    }

    @Override
    public void loadByUpdate() {
        RetryStrategy retryStrategy = RetryStrategyFactory.createRetryStrategy(Mediation.MAX);
        // No cancelAll runs here, so pending retries survive an update and the following load
        // skips their units.
        if (this.retryStrategy.isStrategyUpdate(retryStrategy)) {
            this.retryStrategy.resetAll();
            this.retryStrategy = retryStrategy;
        }
        load();
    }

    @Override
    public void reloadAll() {
        load();
    }

    @Override
    public void onLoadSuccess(String mediationId) {
        retryStrategy.reset(mediationId);
    }

    private void innerLoad(List<MediationUnit> adUnitList) {
        // Reset once for the batch; each unit then passes false.
        mLoadStrategy.resetOnLoadedStatus();
        for (MediationUnit unit : adUnitList) {
            innerLoad(unit, false, true);
        }
    }

    private void innerLoad(MediationUnit unit, boolean resetOnLoadedStatus,
            boolean updateRequest) {
        if (resetOnLoadedStatus) {
            mLoadStrategy.resetOnLoadedStatus();
        }
        // Fresh loads get a new request id, while retries reuse the current one.
        if (updateRequest) {
            StatsIdStore.get()
                        .updateRequestId(unit);
        }
        LogUtil.i(
                TAG,
                "innerLoad  mediationId " + unit.getMediationId() + "  :  " + unit.getMediation()
        );
        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(unit.getMediation());
        AdapterRepository.get().doInitAdapter(adapter);

        TrackingContext trackingContext = TrackingContext.from(
                StatsIdStore.get().getRequestId(unit.getMediationId()),
                unit.getStrategyId(), unit.getDomainId(),
                unit.getPlanId(), unit.getPlanGroupId(),
                unit.getPlanGroupConditionId());
        // Reports AppInBackground through onLoadError and returns before the start time is cached.
        if (AppStatus.getInstance()
                     .isAppInBackground()) {
            mLoadStrategy.onLoadError(unit.getMediationId(), trackingContext,
                    AdError.AppInBackground);
            return;
        }

        StatsIdStore.get()
                    .cacheLoadStartTime(unit);
        try {
            long loadStartTime = System.currentTimeMillis();
            if (adapter.runLoadOnMainThread()) {
                ThreadUtils.runOnUiThread(() -> mLoadStrategy.doAdapterLoad(adapter, unit));
            } else {
                ThreadUtils.runOnSingleThread(() -> mLoadStrategy.doAdapterLoad(adapter, unit));
            }
            // Counts only the time spent inside the ThreadUtils call.
            long realDiffTime = System.currentTimeMillis() - loadStartTime;
            LogUtil.i(TAG, "innerLoad  real load diff duration :  " + realDiffTime);
        } catch (Throwable throwable) {
            mLoadStrategy.onLoadError(unit.getMediationId(), trackingContext,
                    AdError.AdLoadFail.createExtraMsgError(throwable.getMessage()));
        }
    }


}
