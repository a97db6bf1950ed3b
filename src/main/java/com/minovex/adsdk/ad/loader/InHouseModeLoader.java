/*
 * Loads the in-house mediation units of one placement and retries the ones that fail. load,
 * reloadAll and loadByUpdate take eligible units from the latest mode data and pass them to
 * innerLoad. innerLoad assigns request ids, initialises the adapter and dispatches the load
 * through mLoadStrategy on the UI thread or a single worker thread. A LOAD_ERROR reload asks
 * retryStrategy for a delay, and loadRetryScheduler runs the retry under the mediation id. While
 * another in-house ad is loading, one unit waits in delayLoadSets until onLoadSuccess loads it.
 */
package com.minovex.adsdk.ad.loader;

import com.minovex.adsdk.ad.loader.retry.RetryScheduler;
import com.minovex.adsdk.ad.loader.retry.RetryStrategy;
import com.minovex.adsdk.ad.loader.retry.RetryStrategyFactory;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.AdType;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InHouseModeLoader extends BaseModeLoader {

    private static final String TAG = "ADSDK_MaxAdGroupLoader";
    /**
     * Not final because refreshAndLoadAd swaps in a newly built strategy when the config changes
     * it; the retry counts for each id live inside it.
     */
    private RetryStrategy retryStrategy;
    private final RetryScheduler<String> loadRetryScheduler;
    /**
     * Holds at most one mediation id, because refreshAndLoadAd clears it before each add.
     * onLoadSuccess empties it, and onLoadFail drops the id that failed.
     */
    private final Set<String> delayLoadSets = new HashSet<>();

    protected InHouseModeLoader(PlacementAdUnit placementAdUnit, MediationGroup group,
            BaseLoadStrategy loadStrategy) {
        super(placementAdUnit, group, loadStrategy);
        this.retryStrategy = RetryStrategyFactory.createRetryStrategy(Mediation.IN_HOUSE);
        this.loadRetryScheduler = new RetryScheduler<>("InHouseLoadRetry");
    }

    @Override
    public void load() {
        List<MediationUnit> adUnitList = new ArrayList<>();
        mLastMediationModeData = mMediationModeData.getLastMode();
        for (MediationUnit unit : mLastMediationModeData.getMediationUnits()) {
            if (canLoad(unit)) {
                // A fresh load replaces any pending retry for the unit, so the scheduled task is
                // cancelled and the unit's retry count starts over.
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
        // When a config switch drops this group, the retry chain ends here; cancelling keeps a
        // pending task from firing for a group that is no longer used.
        if (isNotCurrentConfigMode()) {
            LogUtil.i(
                    TAG,
                    "has switch config, max group is not in new config, stop load"
            );
            stopAndResetRetry(mediationId);
            return;
        }
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // Ignores ids that are not in the snapshot taken by the last load, such as ids from an
        // older config.
        if (!mLastMediationModeData.getMediationUnits()
                                   .contains(mediationUnit)) {
            LogUtil.d(
                    TAG,
                    "reload stop, mediationId："
                            + mediationUnit.getMediationId()
                            + " is not new id"
            );
            return;
        }
        if (opportunity == ReloadOpportunity.LOAD_ERROR) {
            // Each failure asks the strategy for the next step; once it says stop, nothing is
            // scheduled until a fresh load or a success resets the count.
            RetryStrategy.NextRetry nextRetry = retryStrategy.calculateNextDelay(mediationId);

            if (nextRetry.shouldRetry) {
                LogUtil.d(TAG,
                        "scheduling retry for " + mediationId + " in " + nextRetry.delayMillis
                                + "ms");

                // A retry passes updateRequest false, so it keeps the request id of the failed
                // attempt while still resetting the loaded status.
                Runnable retryTask = () -> innerLoad(mediationUnit, true, false);

                loadRetryScheduler.schedule(mediationId, retryTask, nextRetry.delayMillis);
            } else {
                LogUtil.i(TAG, "retry limit reached for " + mediationId + ". Stopping retry.");
            }
            return;
        }
        // Any other opportunity, such as POST_LOAD_SUCCESS from onLoadSuccess, clears retry state
        // and loads at once with a new request id.
        stopAndResetRetry(mediationId);
        innerLoad(mediationUnit, true, true);
    }


    @Override
    public void loadByUpdate() {
        // With every pending retry dropped, the isRunning check below skips no unit during an
        // update.
        loadRetryScheduler.cancelAll();
        refreshAndLoadAd(true);
    }

    @Override
    public void reloadAll() {
        refreshAndLoadAd(false);
    }

    private void refreshAndLoadAd(boolean isUpdateRequest) {
        RetryStrategy retryStrategy = RetryStrategyFactory.createRetryStrategy(Mediation.IN_HOUSE);
        // The new strategy replaces the old one only when isStrategyUpdate reports a change;
        // resetAll clears the old counts first.
        if (this.retryStrategy.isStrategyUpdate(retryStrategy)) {
            this.retryStrategy.resetAll();
            this.retryStrategy = retryStrategy;
        }

        List<MediationUnit> adUnitList = new ArrayList<>();
        mLastMediationModeData = mMediationModeData.getLastMode();
        for (MediationUnit unit : mLastMediationModeData.getMediationUnits()) {
            if (loadRetryScheduler.isRunning(unit.getMediationId())) {
                continue;
            }
            // An update request loads every unit whatever its adapter state; a plain reloadAll
            // goes through canLoadInHouseAd.
            if (isUpdateRequest || canLoadInHouseAd(unit, mPlacementAdUnit.getAdType())) {
                stopAndResetRetry(unit.getMediationId());
                // While another in-house load is running, remember the unit and load it after that one succeeds
                if (hasRunningInHouseAd()) {
                    // Example: units A and B are both eligible while another in-house load runs.
                    // The set ends as {B}, adUnitList stays empty and nothing loads now.
                    delayLoadSets.clear();
                    delayLoadSets.add(unit.getMediationId());
                    continue;
                }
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
    public void onLoadSuccess(String mediationId) {
        retryStrategy.reset(mediationId);
        if (!delayLoadSets.isEmpty()) {
            // The set is cleared before reload, so the deferred id loads once, through the
            // non-error path with a new request id.
            String delayId = delayLoadSets.iterator().next();
            delayLoadSets.clear();
            reload(delayId, ReloadOpportunity.POST_LOAD_SUCCESS);
        }
    }

    private boolean hasRunningInHouseAd() {
        // Scans every unit of the placement, not only this group, and returns true as soon as an
        // IN_HOUSE adapter reports that its id is running.
        for (MediationUnit unit : mPlacementAdUnit.getMediationUnits()) {
            CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(unit.getMediation());
            if (unit.getMediation() == Mediation.IN_HOUSE) {
                if (adapter.isRunning(unit.getMediationId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canLoadInHouseAd(MediationUnit unit, AdType adType) {
        // Forced in-house loading skips the adapter check, except for banners
        boolean banner = AdType.BANNER == adType;
        // With forcing off, or for BANNER, the result is the adapter's canLoad for that id.
        if (banner || !DataRepository.get()
                                     .forceInHouseLoad()) {
            CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(unit.getMediation());
            return adapter.canLoad(unit.getMediationId());
        }
        return true;
    }

    @Override
    public void onLoadFail(String mediationId) {
        delayLoadSets.remove(mediationId);
    }


    private void innerLoad(List<MediationUnit> adUnitList) {
        // The loaded status is reset once for the whole batch, so each unit passes false below.
        mLoadStrategy.resetOnLoadedStatus();
        for (MediationUnit unit : adUnitList) {
            innerLoad(unit, false, true);
        }
    }

    private void stopAndResetRetry(String mediationId) {
        if (loadRetryScheduler != null) {
            loadRetryScheduler.cancel(mediationId);
        }
        if (retryStrategy != null) {
            retryStrategy.reset(mediationId);
        }
    }

    private void innerLoad(MediationUnit unit, boolean resetOnLoadedStatus,
            boolean updateRequest) {
        if (resetOnLoadedStatus) {
            mLoadStrategy.resetOnLoadedStatus();
        }
        LogUtil.i(
                TAG,
                "innerLoad  mediationId " + unit.getMediationId() + "  :  " + unit.getMediation()
        );
        if (updateRequest) {
            StatsIdStore.get()
                        .updateRequestId(unit);
        }
        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(unit.getMediation());
        AdapterRepository.get().doInitAdapter(adapter);
        // Built before the background check so the error report carries the same request id and
        // plan fields a real load would.
        TrackingContext trackingContext = TrackingContext.from(
                StatsIdStore.get().getRequestId(unit.getMediationId()),
                unit.getStrategyId(), unit.getDomainId(),
                unit.getPlanId(), unit.getPlanGroupId(),
                unit.getPlanGroupConditionId());
        // In the background the load is reported as AppInBackground and returns before the load
        // start time is cached.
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
            // Measures only the time spent inside the ThreadUtils call.
            long realDiffTime = System.currentTimeMillis() - loadStartTime;
            LogUtil.i(TAG, "innerLoad  real load diff duration :  " + realDiffTime);
        } catch (Throwable throwable) {
            mLoadStrategy.onLoadError(unit.getMediationId(), trackingContext,
                    AdError.AdLoadFail.createExtraMsgError(throwable.getMessage()));
        }
    }


}
