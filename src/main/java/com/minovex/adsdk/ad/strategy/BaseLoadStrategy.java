/*
 * Base for one placement's ad loading strategy. It looks up the placement's mediation units, hands
 * loading and reloading to a MediationLoaderManager, and receives every adapter load and show
 * callback. Each callback becomes stats reporting, updates to the cache, revenue and policy
 * managers, and a forward to the app's IADListener using the mediation's name. The order of the
 * placement's mediation unit list ties these together: fills with a positive ecpm re-sort it,
 * ready checks take the first valid unit in it, and keepTopN keeps the first valid units in it.
 * Subclasses must supply doAdapterLoad, and show returns null at this level.
 */
package com.minovex.adsdk.ad.strategy;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.LoadApi;
import com.minovex.adsdk.ad.loader.MediationLoaderManager;
import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.cache.AdCacheManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.PerformanceMonitor;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdPolicyManager;
import com.minovex.adsdk.impression.AdRevenueManager;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.AdStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseLoadStrategy implements LoadApi, CosmosAdapter.IAdLoadListener,
        CosmosAdapter.IAdShowListener, AppStatus.AppStatusListener {
    private static final String TAG = "ADSDK_BaseLoadStrategy";

    /**
     * Resolved once in the constructor from DataRepository; its mediation unit list is read,
     * re-sorted and walked by most methods below.
     */
    public final PlacementAdUnit mPlacementAdUnit;
    protected IADListener mAdListener;
    /**
     * Receives this strategy in its constructor and is told of each load success, load failure and
     * show through the callbacks below.
     */
    private final MediationLoaderManager mLoadermanager;
    /**
     * Set once the listener has been told about a loaded ad and stays true until
     * resetOnLoadedStatus, so onADLoaded fires at most once per reset.
     */
    protected boolean isOnAdLoaded = false;

    /**
     * Construction has side effects: it passes this strategy to a new loader manager and registers
     * it for app foreground and background events.
     */
    public BaseLoadStrategy(String placementId) {
        mPlacementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        mLoadermanager = new MediationLoaderManager(mPlacementAdUnit, this);
        AppStatus.getInstance().addAppStatusListener(this);
    }

    /**
     * Hook where each subclass starts loading one mediation unit on its adapter.
     */
    public abstract void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit);

    @Override
    public void load() {
        // Only delegates to the loader manager; results arrive later through this class's
        // IAdLoadListener callbacks.
        mLoadermanager.load();
    }

    /**
     * show ad.
     *
     * @param viewGroup A custom view container
     * @return Return the ad that has been triggered to show
     */
    @Override
    public MediationUnit show(ViewGroup viewGroup) {
        return null;
    }

    /**
     * show ad.
     */
    @Override
    public MediationUnit show() {
        return null;
    }

    /**
     * Is there an ad that can be shown. Will check if permit to show an ad and report the result.
     * The highest price ad.
     *
     * @return Return the ad that has been triggered to show, return null means no showable ad.
     */
    @Override
    public MediationUnit isReady() {
        return isReady(true);
    }

    /**
     * Is there an ad that can be shown. Will check if permit to show an ad, but not report the result.
     *
     * @return Return the ad that has been triggered to show, return null means no showable ad.
     */
    @Override
    public MediationUnit isValid() {
        return isReady(false);
    }

    /**
     * Is there an ad that can be shown. Always checks if permit to show an ad;
     * the result is reported only when reportResult is true.
     *
     * @return Return the ad that has been triggered to show, return null means no showable ad.
     */
    public MediationUnit isReady(boolean reportResult) {
        MediationUnit adUnit = getValidShowAdUnit();
        boolean isReady = adUnit != null;
        // A unit that is ready but not permitted by AdPolicyManager is reported as not ready with
        // reason "shield" and null is returned, so callers get the same null as for an empty
        // placement.
        if (isReady && !AdPolicyManager.get().isPermitShow(adUnit.getMediationId())) {
            if (reportResult) {
                Stats.statsADReady(adUnit.getPlacementName(),
                        adUnit.getMediationId(), false, "shield");
            }
            return null;
        }
        // When nothing is ready, the report falls back to the placement id and a null mediation
        // id; an empty placement reports (placementId, null, false).
        if (reportResult) {
            Stats.statsADReady(isReady ? adUnit.getPlacementName() : getPlacementId(),
                    isReady ? adUnit.getMediationId() : null, isReady);
        }
        return adUnit;
    }

    /**
     * Is there an ad that can be shown.
     *
     * @return Return the ad that has been triggered to show, return null means no showable ad
     */
    public MediationUnit getValidShowAdUnit() {
        // Returns the first unit in list order whose adapter holds a valid ad, so the order left
        // by sortAdUnitByPrice decides which ad is offered; later valid units are never checked.
        List<MediationUnit> mediationUnits = mPlacementAdUnit.getMediationUnits();
        for (MediationUnit mediationUnit : mediationUnits) {
            boolean isReady = AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation()).isValid(mediationUnit.getMediationId());
            if (isReady) {
                return mediationUnit;
            }
        }
        return null;
    }

    /**
     * Reload ads based on rules.
     *
     * @param mediationId mediationId
     * @param opportunity reload opportunity
     */
    protected void reLoad(String mediationId, ReloadOpportunity opportunity) {
        mLoadermanager.reload(mediationId, opportunity);
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onBackToForeground() {

    }

    /**
     * If the ad that needs to update ad info exists,只更新当前PlacementAdUnit下的相关ad.
     */
    protected void updateAdInfo() {
        // For each unit whose adapter flags a changed ad value, the old fill data is cleared first
        // and then replaced by the adapter's new bundle; if the adapter returns null, the unit is
        // left cleared.
        List<MediationUnit> mediationUnits = mPlacementAdUnit.getMediationUnits();
        boolean needSort = false;
        if (mediationUnits != null && !mediationUnits.isEmpty()) {
            for (MediationUnit mediationUnit : mediationUnits) {
                CosmosAdapter adapter = AdapterRepository
                        .get().getLoadAdapter(mediationUnit.getMediation());
                if (adapter.shouldUpdateAdValue(mediationUnit.getMediationId())) {
                    needSort = true;
                    LogUtil.i(TAG, "updateAdInfo : " + mediationUnit.getMediationId() + ", old ecpm: " + mediationUnit.getEcpm());
                    mediationUnit.clearFillAdData();
                    LogUtil.i(TAG, "updateAdInfo : " + mediationUnit.getMediationId() + ", clear ecpm: " + mediationUnit.getEcpm());
                    Bundle adValueIfNeeded = adapter.updateAdValueIfNeeded(mediationUnit
                            .getMediationId());
                    if (adValueIfNeeded != null) {
                        LogUtil.d(TAG, "updateAdInfo : " + mediationUnit.getMediationId() + ", valueBundle: " + adValueIfNeeded.toString());
                        mediationUnit.updateFillAdData(adValueIfNeeded);
                    }
                }
            }
            // Sorting runs once after the loop and only if some unit changed, so the order
            // reflects all updated prices together.
            if (needSort) {
                mPlacementAdUnit.sortAdUnitByPrice();
            }
        }
    }

    /**
     * Asks the adapters of all other ads of this PlacementAdUnit to clear their cached ad if needed.
     */
    protected void clearCacheAdIfNeed(MediationUnit notClear) {
        // notClear must not be null because its id is read for every unit; units are matched by
        // mediation id, not by object identity.
        List<MediationUnit> mediationUnits = mPlacementAdUnit.getMediationUnits();
        if (mediationUnits != null && !mediationUnits.isEmpty()) {
            for (MediationUnit mediationUnit : mediationUnits) {
                if (notClear.getMediationId().equals(mediationUnit.getMediationId())) {
                    continue;
                }
                CosmosAdapter adapter = AdapterRepository
                        .get().getLoadAdapter(mediationUnit.getMediation());
                // Whether anything is actually dropped is decided by each adapter.
                adapter.clearCacheAdIfNeed(mediationUnit.getMediationId());
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onNetworkRequest(String mediationId, TrackingContext trackingContext) {
        // The request is counted and the cache manager is told about it before any result arrives.
        Stats.statsMediationRequest(mediationId, trackingContext);
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        AdCacheManager.get().startRequest(mediationUnit, trackingContext);
    }

    @Override
    public void onLoadSuccess(String mediationId, TrackingContext trackingContext,
                              Bundle adCache, boolean destroyOldCache) {
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);

        // notify the listener once about the first loaded ad
        checkLoadResult(mediationUnit);

        // Fill data is applied before sorting; only a positive ecpm triggers a re-sort, so a
        // zero-priced fill keeps its current list position.
        mediationUnit.updateFillAdData(adCache);
        if (mediationUnit.getEcpm() > 0) {
            mPlacementAdUnit.sortAdUnitByPrice();
        }

        // The original_* keys record the plan, strategy, domain and plan group ids from the
        // tracking context of the request that first produced this bundle. A bundle that already
        // has original_plan_id keeps its earlier values, and wf_hit_index is set to 1 only in the
        // first case.
        if (!adCache.containsKey("original_plan_id")) {
            adCache.putString("original_plan_id", AdStringUtils.getOrDefault(
                    trackingContext.getStringValue("plan_id")));
            adCache.putString("original_strategy_id", AdStringUtils.getOrDefault(
                    trackingContext.getStringValue("strategy_id")));
            adCache.putString("original_domain_id", AdStringUtils.getOrDefault(
                    trackingContext.getStringValue("domain_id")));
            adCache.putString("original_plan_group_id", AdStringUtils.getOrDefault(
                    trackingContext.getStringValue("plan_group_id")));
            adCache.putString("original_plan_group_condition_id", AdStringUtils.getOrDefault(
                    trackingContext.getStringValue("plan_group_condition_id")));

            adCache.putInt("wf_hit_index", 1);
        }

        // The cache manager gets the bundle after those keys are added, so the stored fill data
        // carries them too.
        AdCacheManager.get().onAdFilled(mediationUnit, trackingContext,
                mediationUnit.getAdValue(), adCache);
        LogUtil.i(TAG, "onAdLoadSuccess : " + mediationId + ", adValueData: " + adCache.toString());
        // When the adapter replaced an older cached ad, the replacement is reported as a
        // clear-cache event with reason "replace_cache".
        if (destroyOldCache) {
            Bundle clearCacheInfo = AdCacheManager.get()
                    .getReplaceCacheInfo("replace_cache",
                            Collections.singletonList(mediationUnit));
            Stats.statsADClearCache(mediationUnit.getPlacementName(), trackingContext,
                    clearCacheInfo);
        }
        Stats.statsADMediationFill(mediationId, trackingContext,
                StatsIdStore.get().getLoadDuration(mediationId), adCache);
        // The loader manager and revenue manager are told last, after cache and stats have been
        // updated.
        mLoadermanager.onLoadSuccess(mediationId);
        AdRevenueManager.get().onAdFill(mediationId);
    }

    @Override
    public void onLoadError(String mediationId, TrackingContext trackingContext, AdError adError) {
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // A null error skips only the fill-error stat; the loader manager, cache manager and
        // listener are still notified, and the listener receives the null error as it is.
        if (adError != null) {
            Stats.statsADMediationFillError(mediationId, trackingContext, adError,
                    StatsIdStore.get().getLoadDuration(mediationId));
        }
        mLoadermanager.onLoadFail(mediationId);
        AdCacheManager.get().onAdFillError(mediationId);
        if (mAdListener != null) {
            mAdListener.onError(mediationUnit.getMediation().name, adError);
        }
    }

    @Override
    public void onExpired(String mediationId, TrackingContext trackingContext, long expiredTime) {
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // Expiry runs in this order: destroy the adapter's cached ad, tell the cache manager,
        // report a clear-cache event with reason "expire" and the expiry time, then ask the loader
        // manager to reload with the EXPIRED opportunity.
        AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation())
                .destroyCacheAd(mediationId);
        AdCacheManager.get().onExpired(mediationId);
        Bundle clearCacheInfo = AdCacheManager.get()
                .getClearCacheInfo("expire",
                        null, Collections.singletonList(mediationUnit), expiredTime);
        Stats.statsADClearCache(mediationUnit.getPlacementName(), trackingContext,
                clearCacheInfo);
        reLoad(mediationId, ReloadOpportunity.EXPIRED);
    }

    @Override
    public void onShowError(String mediationId, TrackingContext trackingContext, AdError
            adError, Bundle adValueBundle) {
        // The show-error stat is sent only when an ad value bundle is present; the listener is
        // notified by the three-argument overload either way.
        if (adValueBundle != null) {
            Stats.statsADMediationShowError(mediationId, trackingContext, adValueBundle, adError);
        }
        onShowError(mediationId, trackingContext, adError);
    }

    public void onShowError(String mediationId, AdError adError) {
        onShowError(mediationId, null, adError);
    }

    public void onShowError(String mediationId, TrackingContext trackingContext, AdError adError) {
        // Show failures reach the app as onADClose, not onError, so the app handles a failed show
        // the same way as a closed ad.
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        if (mAdListener != null) {
            mAdListener.onADClose(mediationUnit.getMediation().name);
        }
    }

    @Override
    public void onAdRevenue(String mediationId, TrackingContext trackingContext, Bundle adValue) {
        // Each revenue callback is reported, passed to the revenue manager, and recorded with the
        // policy manager that isReady asks for permission to show.
        Stats.statsMediationCallbackReceived(mediationId, trackingContext, adValue);
        AdRevenueManager.get().onAdImpression(mediationId, adValue);
        // record the shown ad and update the policy config
        AdPolicyManager.get().addShownAndUpdateCfg(mediationId, adValue);
    }

    @Override
    public void onADShow(String mediationId, TrackingContext trackingContext,
                         boolean destroyOtherCache, Bundle anchorBundle) {
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // Fill in the show context if it was not set yet
        if (trackingContext != null && trackingContext.getAdShowId() == null
                && mediationUnit != null) {
            // Show id and position come from StatsIdStore keyed by placement name; the context is
            // filled only when no show id is set, so an id assigned earlier is kept.
            String placementName = mediationUnit.getPlacementName();
            String position = StatsIdStore.get().getPosition(placementName);
            String showId = StatsIdStore.get().getShowId(placementName, position);
            trackingContext.setShowContext(showId, position);
        }
        // The show stat and timestamp are recorded even when the mediation unit is unknown.
        Stats.statsADMediationShow(mediationId, trackingContext, anchorBundle);
        StatsIdStore.get().updateShowTimestamp(mediationId);
        if (mediationUnit != null) {
            AdType adType = mediationUnit.getAdType();
            // Performance tracking is scheduled only for interstitial and rewarded ads; onADClose
            // reports to the monitor for the same two types.
            if (adType == AdType.INTERSTITIAL || adType == AdType.REWARDED) {
                PerformanceMonitor.get().schedulePerformanceStat(mediationId,
                        trackingContext, anchorBundle);
            }
            if (mAdListener != null) {
                mAdListener.onADWillShow(mediationUnit.getMediation().name);
            }
        }
        // The loader manager hears of every show, even when no mediation unit was found.
        mLoadermanager.onAdShow(mediationId);
    }

    @Override
    public void onADClick(String mediationId, TrackingContext trackingContext,
                          Bundle clickBundle) {
        Stats.statsADClick(mediationId, trackingContext, clickBundle);
        if (mAdListener != null) {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            mAdListener.onADClick(mediationUnit.getMediation().name);
        }
        // Click info goes to the policy manager whether or not a listener is set.
        AdPolicyManager.get().updateClickInfo(mediationId);
    }

    @Override
    public void onADClose(String mediationId, TrackingContext trackingContext, Bundle closeBundle) {
        Stats.statsADClose(mediationId, trackingContext, closeBundle);
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // For an unknown unit only the close stat is sent.
        if (mediationUnit != null) {
            AdType adType = mediationUnit.getAdType();
            if (adType == AdType.INTERSTITIAL || adType == AdType.REWARDED) {
                PerformanceMonitor.get().onAdClose(mediationId, trackingContext,
                        closeBundle);
            }
            if (mAdListener != null) {
                mAdListener.onADClose(mediationUnit.getMediation().name);
            }
        }
    }

    @Override
    public void onRewardedVideoCompleted(String mediationId, TrackingContext trackingContext,
                                         Bundle anchorBundle) {
        // Only a stat is sent; the listener is not told about reward completion.
        Stats.statsADRewardCallbackReceived(mediationId, trackingContext, anchorBundle);
    }

    /**
     * Set up the callback interface.
     *
     * @param adListener IADListener
     */
    @Override
    public void setAdListener(IADListener adListener) {
        this.mAdListener = adListener;
    }

    public PlacementAdUnit getPlacementAdUnit() {
        return mPlacementAdUnit;
    }

    public String getPlacementId() {
        // Null when the constructor found no placement unit for its id.
        if (getPlacementAdUnit() != null) {
            return getPlacementAdUnit().getPlacementId();
        }
        return null;
    }

    private void checkLoadResult(MediationUnit mediationUnit) {
        // With no listener set, the flag stays false, so the next successful load after a listener
        // is attached still triggers onADLoaded.
        if (!isOnAdLoaded && mediationUnit != null) {
            if (mAdListener != null) {
                isOnAdLoaded = true;
                mAdListener.onADLoaded(mediationUnit.getMediation().name);
            }
        }
    }

    public void resetOnLoadedStatus() {
        // Re-arms onADLoaded so the next successful load notifies the listener again.
        isOnAdLoaded = false;
    }

    /**
     * 通知所有配置的广告平台竞价结果
     * 赢家平台：通知自己赢得竞价
     * 输家平台：通知失败，传递赢家的平台名和ecpm
     */
    protected void notifyBidResult(MediationUnit winnerUnit) {
        // Without a winner, or without a winner mediation or placement unit, no adapter is
        // notified.
        if (winnerUnit == null || winnerUnit.getMediation() == null || mPlacementAdUnit == null) {
            return;
        }

        Mediation winnerMediation = winnerUnit.getMediation();
        // The winner's ecpm and mediation name are what every losing adapter receives.
        double winningPrice = winnerUnit.getEcpm();
        String winnerMediationId = winnerUnit.getMediationId();

        // 复制列表后再遍历
        List<MediationUnit> allMediationUnits = new ArrayList<>(mPlacementAdUnit.getMediationUnits());

        // Walking a copy means changes made to the placement's list during the loop cannot break
        // the iteration.
        for (MediationUnit mediationUnit : allMediationUnits) {
            if (mediationUnit == null) {
                continue;
            }
            
            CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation());
            if (adapter == null) {
                continue;
            }
            
            String mediationId = mediationUnit.getMediationId();
            try {
                // The winner is found by mediation id, so only the unit with that exact id is told
                // it won.
                if (winnerMediationId.equals(mediationId)) {
                    // 通知当前平台赢得竞价
                    adapter.notifyWin(mediationId);
                } else {
                    // 只对有效的广告进行竞价失败通知
                    if (adapter.isValid(mediationId)) {
                        // 通知当前平台竞价失败，传递winner和winning_price
                        adapter.notifyLoss(mediationId, winnerMediation.name, winningPrice);
                    }
                }
            } catch (Throwable e) {
                // 防止单个平台异常影响其他平台
                LogUtil.e(TAG, "notifyBidResult error for " + mediationId + ": " + e.getMessage());
            }
        }
    }

    /**
     * 保留前N个有效广告，其余有效广告清理缓存（MAX除外）
     * @param keepCount 保留的广告数量，>0时生效
     */
    protected void keepTopN(int keepCount) {
        // Delegates with no tracking context, so the clear-cache stat is sent without one.
        keepTopN(keepCount, null);
    }

    protected void keepTopN(int keepCount, TrackingContext trackingContext) {
        LogUtil.i(TAG, "keepTopN: " + keepCount);

        List<MediationUnit> keepList = new ArrayList<>();
        List<MediationUnit> clearList = new ArrayList<>();
        List<MediationUnit> mediationUnits = getPlacementAdUnit().getMediationUnits();
        // Example with keepCount 2 and units in order A valid, B invalid, C valid, D valid MAX, E
        // valid: A and C fill the two slots, B is skipped, D is kept because it is MAX, and E is
        // cleared. Units with no adapter are skipped as well.
        for (MediationUnit mediationUnit : mediationUnits) {
            CosmosAdapter adapter = AdapterRepository.get()
                    .getLoadAdapter(mediationUnit.getMediation());
            if (adapter == null) {
                continue;
            }
            if (!adapter.isValid(mediationUnit.getMediationId())) {
                continue;
            }

            // A MAX unit within the first keepCount valid units uses a slot like any other; once
            // the slots run out, MAX units are still kept.
            if (keepCount > 0) {
                keepCount--;
                LogUtil.i(TAG, "keepTopN keep Id: " + mediationUnit.getMediationId());
                keepList.add(mediationUnit);
            } else if (Mediation.MAX == mediationUnit.getMediation()) {
                // MAX 不参与清理，始终保留
                keepList.add(mediationUnit);
            } else {
                LogUtil.i(TAG, "keepTopN clear Id: " + mediationUnit.getMediationId());
                clearList.add(mediationUnit);
                // Cleared units lose both the adapter's cached ad and the cache manager's entry.
                adapter.destroyCacheAd(mediationUnit.getMediationId());
                AdCacheManager.get().destroyCache(mediationUnit.getMediationId());
            }
        }

        // One clear-cache stat with reason "after_show" lists both kept and cleared units, and
        // nothing is sent when nothing was cleared; a keepCount of zero or less clears every valid
        // non-MAX unit.
        if (!clearList.isEmpty()) {
            Bundle clearBundle = AdCacheManager.get()
                    .getClearCacheInfo("after_show",
                            keepList, clearList, 0L);
            Stats.statsADClearCache(mPlacementAdUnit.getPlacementId(), trackingContext, clearBundle);
        }
    }

}
