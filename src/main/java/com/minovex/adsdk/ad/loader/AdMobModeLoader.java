/*
 * Loads the ad units of one AdMob mediation group for a placement and manages retries for them.
 * load gathers the group's units that the adapter says can load and that have no pending retry,
 * then starts them together. reload handles the outcome for a single unit: after a load error it
 * schedules a backoff retry, and in every other case it reloads at once. Per-unit retry state
 * lives in a RetryStrategy (delay decisions) and a RetryScheduler (pending tasks), both keyed by
 * mediation id and cleared before each fresh load. innerLoad resolves the adapter, builds tracking
 * ids and runs the adapter load on the UI thread or on a single worker thread.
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

public class AdMobModeLoader extends BaseModeLoader {


    private static final String TAG = "ADSDK_AdMobModeLoader";

    /**
     * Decides for each mediation id whether to retry and after what delay; loadByUpdate replaces
     * it when the configured strategy changes.
     */
    private RetryStrategy retryStrategy;
    /**
     * Holds pending retry tasks keyed by mediation id; a running entry makes load skip that unit.
     */
    private RetryScheduler<String> loadRetryScheduler;

    protected AdMobModeLoader(final PlacementAdUnit placementAdUnit, MediationGroup group, BaseLoadStrategy loadStrategy) {
        super(placementAdUnit, group, loadStrategy);
        this.retryStrategy = RetryStrategyFactory.createRetryStrategy(Mediation.ADMOBMEDIATION);
        this.loadRetryScheduler = new RetryScheduler<>("AdMobLoadRetry");
    }

    public static String getTAG() {
        return TAG;
    }

    @Override
    public void load() {
        FirebaseCrashUtils.setMediationTag(Mediation.ADMOBMEDIATION);
        List<MediationUnit> adUnitList = new ArrayList<>();
        // 这里获取的是上次模式
        mLastMediationModeData = mMediationModeData.getLastMode();
        // Nothing is loaded when the group has no last mode or that mode has no units.
        if (mLastMediationModeData != null) {
            List<MediationUnit> units = mLastMediationModeData.getMediationUnits();
            if (units != null && !units.isEmpty()) {
                // The multi flag is set on every unit, including skipped ones: two units both get
                // true, and a single unit gets false.
                boolean isMulti = units.size() > 1;
                for (MediationUnit adUnit : units) {
                    adUnit.setMulti(isMulti);
                    // 可加载且不在重试中的广告单元才加入本次加载
                    if (canLoad(adUnit)
                            && !loadRetryScheduler.isRunning(adUnit.getMediationId())) {
                        // Cancels any stale retry and resets the strategy's count for this id, so
                        // this unit's retry state starts over with this load.
                        stopAndResetRetry(adUnit.getMediationId());
                        adUnitList.add(adUnit);
                    }
                }
                // Every unit is either not loadable or waiting on a pending retry, so no request
                // is made.
                if (adUnitList.isEmpty()) {
                    LogUtil.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , is loading or fill just wait");
                    return;
                }
                LogUtil.d(TAG, "load :" + mPlacementAdUnit.getPlacementId() + " , adUnitList : " + adUnitList.size());
                innerLoad(adUnitList);
            }
        }
    }


    @Override
    public void reload(final String mediationId, ReloadOpportunity opportunity) {
        // 说明本次执行，启动了新的配置，本次重试要停止
        if (isNotCurrentConfigMode()) {
            // Cancels this id's pending retry because the active configuration no longer uses this
            // AdMob group.
            stopAndResetRetry(mediationId);
            LogUtil.i(TAG,"has switch config, admob mediation is not in new config, stop load");
            return;
        }
        MediationUnit unit = DataRepository.get().getMediationUnit(mediationId);
        // 配置中不包括该广告单元，则不进行加载
        if (!mLastMediationModeData.getMediationUnits().contains(unit)) {
            LogUtil.d(TAG, "reload stop, mediationId：" + unit.getMediationId()
                    + " is not new id");
            return;
        }
        // Only load errors go through backoff; any other opportunity cancels retries and reloads
        // immediately with a new request id.
        if(opportunity == ReloadOpportunity.LOAD_ERROR){
            RetryStrategy.NextRetry nextRetry = retryStrategy.calculateNextDelay(mediationId);
            if (nextRetry.shouldRetry) {
                LogUtil.d(TAG, "Scheduling retry for " + mediationId + 
                        " with exponential backoff in " + nextRetry.delayMillis + "ms");
                // A retry keeps the existing request id (updateRequestId false) but resets the
                // loaded status before loading again.
                Runnable retry = () -> innerLoad(unit, true, false);
                // While this task is pending under the mediation id, load skips the unit instead
                // of starting a competing request.
                loadRetryScheduler.schedule(mediationId, retry, nextRetry.delayMillis);
            }else{
                LogUtil.i(TAG, "Retry strategy decided to stop retrying for " + mediationId);
            }
        }else{
            stopAndResetRetry(mediationId);
            innerLoad(unit, true,true);
        }
    }
    
    
    /**
     * Cancels the scheduled retry and clears the strategy's state for one id; called before
     * non-retry loads and when the config has switched away.
     */
    private void stopAndResetRetry(final String mediationId) {
        if(loadRetryScheduler != null) {
            loadRetryScheduler.cancel(mediationId);
        }
        if(retryStrategy != null) {
            retryStrategy.reset(mediationId);
        }
    }
    
    @Override
    public void loadByUpdate() {
        // Existing per-id backoff state is dropped only if isStrategyUpdate reports that the new
        // strategy differs; otherwise the old strategy and its progress are kept.
        RetryStrategy newStrategy = RetryStrategyFactory.createRetryStrategy(Mediation.ADMOBMEDIATION);
        if (retryStrategy.isStrategyUpdate(newStrategy)) {
            retryStrategy.resetAll();
            retryStrategy = newStrategy;
        }
        load();
    }

    @Override
    public void reloadAll() {
        load(); // 只需要取当前的load就行
    }

    @Override
    public void onLoadSuccess(String mediationId) {
        super.onLoadSuccess(mediationId);
        // A success ends this id's backoff sequence, so a later failure starts from a fresh state.
        retryStrategy.reset(mediationId);
    }

    /**
     * 同时加载多个广告单元
     */
    private void innerLoad(List<MediationUnit> mediationUnits) {
        // The loaded status is reset once for the whole batch, so each unit passes reset=false,
        // and each unit gets a new request id.
        mLoadStrategy.resetOnLoadedStatus();
        for (MediationUnit unit : mediationUnits) {
            innerLoad(unit, false, true);
        }
    }

    /**
     * 加载单个广告单元（用于重试或增量加载）
     *
     * @param reset           是否重置onLoaded状态
     * @param updateRequestId 是否更新请求ID
     */
    private void innerLoad(MediationUnit unit, boolean reset, boolean updateRequestId) {
        if (reset) {
            mLoadStrategy.resetOnLoadedStatus();
        }
        if (updateRequestId) {
            // Updated before the TrackingContext below is built, so tracking carries the id used
            // by this attempt.
            StatsIdStore.get().updateRequestId(unit);
        }
        LogUtil.i(TAG, "innerLoad  mediationId " + unit.getMediationId() + "  :  " + unit.getMediation());
        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(unit.getMediation());
        AdapterRepository.get().doInitAdapter(adapter); //note 检测初始化，以防万一
        TrackingContext trackingContext = TrackingContext.from(StatsIdStore.get().getRequestId(unit.getMediationId()),
                unit.getStrategyId(),
                unit.getDomainId(),
                unit.getPlanId(),
                unit.getPlanGroupId(),
                unit.getPlanGroupConditionId()
        );
        // No load is attempted in the background; the unit is reported to the strategy as an
        // AppInBackground error.
        if (AppStatus.getInstance().isAppInBackground()) {
            mLoadStrategy.onLoadError(unit.getMediationId(), trackingContext, AdError.AppInBackground);
        } else {
            // The load start time is cached only for attempts that are actually dispatched.
            StatsIdStore.get().cacheLoadStartTime(unit);
            try {
                // The logged duration covers the dispatch call below, not necessarily the
                // adapter's whole load.
                long startTime = System.currentTimeMillis();
                // The adapter decides the thread: the UI thread when it needs main-thread loading,
                // otherwise a single worker thread.
                if (adapter.runLoadOnMainThread()) {
                    ThreadUtils.runOnUiThread(() -> mLoadStrategy.doAdapterLoad(adapter, unit));
                } else {
                    ThreadUtils.runOnSingleThread(() -> mLoadStrategy.doAdapterLoad(adapter, unit));
                }
                LogUtil.i(TAG, "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - startTime));
            } catch (Throwable e) {
                mLoadStrategy.onLoadError(unit.getMediationId(), trackingContext, AdError.AdLoadFail.createExtraMsgError(e.getMessage()));
            }
        }
    }
}
