/*
 * Routes an app's ad requests, keyed by placement id, to one ad object per placement, and delays
 * them until SDK initialization has run. init stores the config and hands a UI-thread task to
 * AdRelyTaskManager; that task prepares the ad platforms, sets the init flag, replays load
 * requests queued before it, and may fetch remote config. Failed remote fetches are retried
 * through a shared scheduler and strategy keyed by one task id; a fetched config that changes
 * something refreshes the platforms and reloads every placement already loaded. Show, readiness,
 * listener and lifecycle calls each look up the placement's config for its ad type, then reuse or
 * create the matching ad object in mAdCachedMap.
 */
package com.minovex.adsdk;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.minovex.adsdk.ad.control.BannerAd;
import com.minovex.adsdk.ad.control.BaseAd;
import com.minovex.adsdk.ad.control.InterstitialAd;
import com.minovex.adsdk.ad.control.NativeAd;
import com.minovex.adsdk.ad.control.RewardedAd;
import com.minovex.adsdk.ad.control.SplashAd;
import com.minovex.adsdk.ad.loader.retry.CustomIntervalStrategy;
import com.minovex.adsdk.ad.loader.retry.RetryScheduler;
import com.minovex.adsdk.ad.loader.retry.RetryStrategy;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdConfigContract;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.core.config.remote.RemoteConfigError;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.TimeAnchorUtils;
import com.minovex.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MinovexMixer {

    private static final String TAG = "ADSDK_Mixer";
    /**
     * One key shared by the retry scheduler and strategy, so cancel, reset and schedule all act on
     * the same single pending config fetch.
     */
    private static final String CONFIG_FETCH_TASK_ID = "CONFIG_FETCH_TASK_ID";

    /**
     * Set only in dealLoadCache; it gates load, updateAdConfig and updateRemoteConfig, including
     * retries already scheduled.
     */
    private volatile boolean isInit;

    /**
     * Created lazily by load and holds requests made before init; dealLoadCache runs them in
     * arrival order and empties it.
     */
    private List<Runnable> mLoadCachedList;

    /**
     * Minimum gap in milliseconds between accepted show calls for one placement; because show
     * rejects when the gap is <= this value, a gap of exactly 1000 ms is still rejected.
     */
    private final long mShowInterval = 1000; //1s

    /**
     * Placement id to the elapsedRealtime of its last accepted show call, recorded whether or not
     * the ad then shows.
     */
    private final Map<String, Long> mShowTimeMap = new HashMap<>();

    /**
     * Placements whose ad load has been started; it blocks repeat realLoad calls and is the list
     * loadByUpdateConfig reloads. Nothing in this class removes entries.
     */
    private final Set<String> mHasLoadPlacementSet = new HashSet<>();

    // 重试策略 - 按自定义间隔重试
    private final RetryStrategy mConfigFetchStrategy = new CustomIntervalStrategy(
            new long[]{60, 120, 180}
    );

    // 使用通用的重试调度器
    private final RetryScheduler<String> mConfigFetchScheduler =
            new RetryScheduler<>("ConfigFetchRetry");

    /**
     * One ad object per placement id, filled only by getAd and kept for the life of the singleton.
     */
    private final Map<String, BaseAd> mAdCachedMap = new HashMap<>(2);


    public static MinovexMixer get() {
        return Holder.singleton;
    }

    /**
     * Only errors thrown while storing the config or posting the task reach the catch; the posted
     * work runs later, outside this try.
     */
    public void init(AdConfigResult config, IInitListener listener) {
        try {
            // init config
            DataRepository.get().init(config);
            // init sdk
            ThreadUtils.runOnUiThread(() -> AdRelyTaskManager.getInstance().dealTask(AdRelyTaskManager.TASK_KEY_APP_ENTER_FRONT, () -> {
                // Platforms are pre-initialized before init is marked and before queued loads are
                // replayed, so replayed loads run after platform setup.
                AdapterRepository.get().preInitPlatforms();
                TimeAnchorUtils.markInitSuccess();
                Stats.statsCoreInit();
                // deal load cache
                dealLoadCache();
                if (listener != null) {
                    listener.onSuccess();
                }
                // 非远程初始化的需要重新拉取配置
                if (!AdConfigContract.InitSource.REMOTE.getValue().equals(DataRepository.get().getInitSource())) {
                    updateAdConfig(AdConfigLoader.ConfigType.CONFIG_TYPE_ALL, AdConfigContract.RequestTiming.RETRY);
                }
            }));
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                ThreadUtils.runOnUiThread(() -> {
                    String msg = e.getMessage();
                    // Init failures are reported to stats with code 1 and the exception message.
                    Stats.statsCoreInitError(1, msg);
                    listener.onError(AdError.AdsdkInitFail.createExtraMsgError(msg));
                });
            }
        }
    }

    /**
     * 用于外部触发配置更新
     */
    public void updateAdConfig(AdConfigLoader.ConfigType configType, AdConfigContract.RequestTiming requestTiming) {
        // Calls made before init are dropped, not queued.
        if (!isInit) {
            LogUtil.w(TAG, "updateAdConfig called before init completed, ignored");
            return;
        }
        // 清理之前的定时器
        mConfigFetchScheduler.cancel(CONFIG_FETCH_TASK_ID);
        mConfigFetchStrategy.reset(CONFIG_FETCH_TASK_ID);
        // 检查低内存设备
        if (Utils.isLowRAMDevice()) {
            return;
        }

        updateRemoteConfig(configType, requestTiming);
    }

    /**
     * 从远程获取配置
     */
    private void updateRemoteConfig(AdConfigLoader.ConfigType configType, AdConfigContract.RequestTiming requestTiming) {
        // Also stops retries scheduled earlier; a test ad config set in the debug manager
        // suppresses remote fetching.
        if (!isInit || AdDebugManager.get().isTestAdConfig()) {
            return;
        }

        AdConfigManager.get().updateRemoteAdConfig(configType, new AdConfigManager.AdConfigResultListener() {
            @Override
            public void onSuccess(AdConfigResult config) {
                // 更新配置
                if (config == null) {
                    return;
                }

                // Success resets the attempt count so a later failure starts again from the first
                // interval.
                mConfigFetchStrategy.reset(CONFIG_FETCH_TASK_ID);

                // 如果配置有更新
                ThreadUtils.runOnUiThread(() -> {
                    // Computed before updateConfig is called, so it reflects the stored state
                    // prior to applying this result.
                    boolean needUpdateInHouseConfig = DataRepository.get().needUpdateInHouseConfig(config);
                    // false means the config did not change; then at most the in-house part is
                    // refreshed and placements are not reloaded.
                    if (!DataRepository.get().updateConfig(config)) {
                        LogUtil.i(TAG, "config not change, just return");
                        // 仅inhouse config发生变更时更新inhouse config
                        if (needUpdateInHouseConfig) {
                            AdapterRepository.get().updateInHouseConfig();
                        }
                        return;
                    }

                    // Platforms are rebuilt and pre-initialized before placements reload, so
                    // reloads run against the new config.
                    AdapterRepository.get().updatePlatforms();
                    AdapterRepository.get().preInitPlatforms();
                    Stats.statsCoreUpdate();
                    MinovexMixer.get().loadByUpdateConfig();
                });
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                // Stats record every failure, including the not-updated case that ends without a
                // retry.
                RemoteConfigError remoteConfigError = RemoteConfigError.generate(e);
                Stats.statsConfigUpdateError(remoteConfigError.getErrorCode(), remoteConfigError.getErrorMessage());
                // Config not updated ends the attempt with no retry and no reset of the counter.
                if (remoteConfigError.isConfigNotUpdate()) {
                    return;
                }
                // 获取失败，安排重试
                RetryStrategy.NextRetry nextRetry = mConfigFetchStrategy.calculateNextDelay(CONFIG_FETCH_TASK_ID);
                // 还可以重试
                if (nextRetry.shouldRetry && needUpdate(requestTiming, remoteConfigError)) {
                    LogUtil.w(TAG, "getRemoteConfig failed. Scheduling retry in " + (nextRetry.delayMillis / 1000) + " seconds.");
                    // The retry calls updateRemoteConfig directly, skipping updateAdConfig, so it
                    // neither resets the strategy nor re-checks low RAM, but it does re-check
                    // isInit and test config.
                    mConfigFetchScheduler.schedule(CONFIG_FETCH_TASK_ID, () -> {
                        updateRemoteConfig(configType, AdConfigContract.RequestTiming.RETRY);
                    }, nextRetry.delayMillis);
                } else {
                    LogUtil.e(TAG, "getRemoteConfig failed and retry limit reached. Stopping retries." + remoteConfigError.getErrorMessage());
                    // Clearing both leaves no pending fetch and a fresh count for the next
                    // external call.
                    mConfigFetchStrategy.reset(CONFIG_FETCH_TASK_ID);
                    mConfigFetchScheduler.cancel(CONFIG_FETCH_TASK_ID);
                }
            }
        }, requestTiming);
    }

    /**
     * 判读远程获取配置失败后是否需要重试
     */
    private boolean needUpdate(AdConfigContract.RequestTiming timing, RemoteConfigError remoteConfigError) {
        // Example: RETRY timing with a parse error gives false; RETRY with any error other than
        // parse or background gives true.
        boolean canRetry = (timing == AdConfigContract.RequestTiming.RETRY);
        boolean isErrorRecoverable = !(remoteConfigError.isConfigParseError() || remoteConfigError.isBackGroundError());
        return canRetry && isErrorRecoverable;
    }

    boolean isInit() {
        return isInit;
    }

    private void dealLoadCache() {
        // Set before draining, so any load call made while the queue runs goes straight to
        // realLoad instead of being queued again.
        isInit = true;
        while (mLoadCachedList != null && !mLoadCachedList.isEmpty()) {
            // Taking from the head runs queued requests first in, first out.
            Runnable runnable = mLoadCachedList.remove(0);
            runnable.run();
        }
    }


    /**
     * Duplicate requests queued before init are all replayed; realLoad drops the repeats through
     * mHasLoadPlacementSet.
     */
    public void load(final String placementId) {
        if (isInit) {
            realLoad(placementId);
            return;
        }

        // 初始化未完成，cache load
        if (mLoadCachedList == null) {
            mLoadCachedList = new ArrayList<>();
        }

        // 初始化完成前，缓存load请求
        Runnable runnable = () -> realLoad(placementId);
        mLoadCachedList.add(runnable);
    }

    /**
     * Skips the isInit check. A placement is marked only after an ad object exists and load is
     * called, so an unknown config or unsupported type leaves it unmarked and a later call tries
     * again.
     */
    public void realLoad(final String placementId) {
        if (mHasLoadPlacementSet.contains(placementId)) {
            LogUtil.i(TAG, "placementId  : " + placementId + " has start load, just return");
            return;
        }
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "load error not find config for placementId  : " + placementId);
            return;
        }

        BaseAd ad = getAd(unit.getAdType(), placementId);
        if (ad != null) {
            ad.load();
            mHasLoadPlacementSet.add(placementId);
        }
    }

    /**
     * Calls load again on every marked placement without the duplicate check; placements missing
     * from the new config are skipped but stay in the set.
     */
    public void loadByUpdateConfig() {
        for (String placementId : mHasLoadPlacementSet) {
            PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
            if (unit == null) {
                LogUtil.i(TAG, "load error not find config for placementId  : " + placementId);
                continue;
            }

            BaseAd ad = getAd(unit.getAdType(), placementId);
            if (ad != null) {
                ad.load();
            }
        }

    }

    // 除banner和原生广告以外的show
    public AdUnitInfo show(String placementId, String scene, String traceId) {
        // Serves placements of any type through the no-argument show and is the only show path
        // with the interval throttle.
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }
        // 检查广告展示间隔
        if (mShowTimeMap.containsKey(placementId)) {
            // Example: accepted show at 5000 ms, next call at 5800 gives 800, rejected; a call at
            // 6001 gives 1001, accepted. Rejected calls do not update the stored time.
            long showInterval = SystemClock.elapsedRealtime() - mShowTimeMap.get(placementId);
            if (showInterval <= mShowInterval) {
                LogUtil.i(TAG, "placementId : " + placementId + " show interval setting is  " + mShowInterval + " ms, and now interval :" + showInterval);
                return new AdUnitInfo();
            }
        }
        // Stored before the ad shows, so a failed show still starts the one-second window.
        mShowTimeMap.put(placementId, SystemClock.elapsedRealtime());

        // Stats ids are set before show so events raised by the show carry this scene and trace
        // id.
        StatsIdStore.get().updatePositionAndShowId(placementId, scene, traceId);

        BaseAd ad = getAd(unit.getAdType(), placementId);
        // A missing ad passes null to AdUnitInfo.generate.
        return AdUnitInfo.generate(ad == null ? null : ad.show());
    }

    /**
     * Accepts only BANNER placements, has no interval throttle, and updates only the position,
     * with no show id.
     */
    public AdUnitInfo showBanner(String placementId, ViewGroup container, String scene) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }

        AdType adType = unit.getAdType();
        if (adType != AdType.BANNER) {
            return new AdUnitInfo();
        }

        StatsIdStore.get().updatePosition(placementId, scene);

        BaseAd ad = getAd(adType, placementId);
        return AdUnitInfo.generate(ad == null ? null : ad.show(container));
    }

    public AdUnitInfo showNative(String placementId, ViewGroup container, String scene, String traceId) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            if (LogUtil.isShowLog()) LogUtil.i(TAG, "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }

        AdType adType = unit.getAdType();
        // Both NATIVE and BANNER placements are accepted here.
        if (adType != AdType.NATIVE && adType != AdType.BANNER) {
            return new AdUnitInfo();
        }

        StatsIdStore.get().updatePositionAndShowId(placementId, scene, traceId);

        BaseAd ad = getAd(adType, placementId);
        return AdUnitInfo.generate(ad == null ? null : ad.show(container));
    }

    /**
     * A cached object is returned whatever adType is passed, so a placement keeps its first ad
     * object even if a later config gives it another type.
     */
    private BaseAd getAd(AdType adType, String placementId) {
        // Try to get from cache first
        if (mAdCachedMap.containsKey(placementId)) {
            return mAdCachedMap.get(placementId);
        }

        // Create new ad instance
        BaseAd ad;
        switch (adType) {
            case SPLASH:
                ad = new SplashAd(placementId);
                break;

            case INTERSTITIAL:
                ad = new InterstitialAd(placementId);
                break;

            case REWARDED:
                ad = new RewardedAd(placementId);
                break;

            case BANNER:
                ad = new BannerAd(placementId);
                break;

            case NATIVE:
                ad = new NativeAd(placementId);
                break;

            default:
                // Unlisted types give null and nothing is cached, so each call attempts creation
                // again.
                ad = null;
                break;
        }

        if (ad != null) {
            mAdCachedMap.put(placementId, ad);
        }

        return ad;
    }

    void registerListener(String placementId, IADListener listener) {
        // A null listener is treated as an unregister request.
        if (listener == null) {
            unRegisterListener(placementId);
            return;
        }
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "registerADListener error not find config for placementId  : " + placementId);
            return;
        }

        BaseAd ad = getAd(unit.getAdType(), placementId);
        if (ad != null) {
            ad.setAdListener(listener);
        }
    }

    void unRegisterListener(String placementId) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "registerADListener error not find config for placementId  : " + placementId);
            return;
        }

        // Like every lookup here, this creates and caches the ad object if none exists yet.
        BaseAd ad = getAd(unit.getAdType(), placementId);
        if (ad != null) {
            ad.setAdListener(null);
        }
    }

    boolean isReady(String placementId, String scene, String traceId) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "isReady error not find config for placementId  : " + placementId);
            return false;
        }

        // Checking readiness also records the placement's scene and trace id for stats.
        StatsIdStore.get().updatePositionAndShowId(placementId, scene, traceId);

        BaseAd ad = getAd(unit.getAdType(), placementId);
        // Ready means the ad returned a non-null result from isReady.
        return ad != null && ad.isReady() != null;
    }

    boolean isValid(String placementId) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "isValid error not find config for placementId  : " + placementId);
            return false;
        }

        BaseAd ad = getAd(unit.getAdType(), placementId);
        return ad != null && ad.isValid() != null;
    }

    void setLayoutResId(String placementId, Platform platform, int resId) {
        DataRepository.get().setLayoutResId(placementId, platform, resId);
    }

    void setBannerSize(String placementId, BannerSize bannerSize) {
        DataRepository.get().setBannerSize(placementId, bannerSize);
    }

    /**
     * Unknown config and unsupported ad type both return the no-argument AdUnitInfo.generate().
     */
    AdUnitInfo getValidAdInfo(String placementId, String traceId) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "isValid error not find config for placementId  : " + placementId);
            return AdUnitInfo.generate();
        }

        BaseAd ad = getAd(unit.getAdType(), placementId);
        if (ad == null) {
            return AdUnitInfo.generate();
        }

        return AdUnitInfo.generate(ad.isValid());
    }


    void muteAd(boolean isMute) {
        // Muting applies through AdMute globally, not per placement.
        AdMute.muteAd(isMute);
    }

    void destroy(String placementId) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "destroyView error not find config for placementId  : " + placementId);
            return;
        }

        AdType adType = unit.getAdType();
        // Only banner and native ads are destroyed; the ad object stays cached and the placement
        // stays marked as loaded.
        if (adType != AdType.BANNER && adType != AdType.NATIVE) {
            LogUtil.i(TAG, "destroyView only support banner and native, ignore: " + adType);
            return;
        }

        BaseAd ad = getAd(adType, placementId);
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * Pausing or resuming a placement never loaded still creates its ad object through getAd.
     */
    void pauseAd(String placementId) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "pause error not find config for placementId  : " + placementId);
            return;
        }

        BaseAd ad = getAd(unit.getAdType(), placementId);
        if (ad != null) {
            ad.pause();
        }
    }

    void resumeAd(String placementId) {
        PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(placementId);
        if (unit == null) {
            LogUtil.i(TAG, "resume error not find config for placementId  : " + placementId);
            return;
        }

        BaseAd ad = getAd(unit.getAdType(), placementId);
        if (ad != null) {
            ad.resume();
        }
    }


    /**
     * Private so the only instance is the one built by Holder.
     */
    private MinovexMixer() {
    }

    /**
     * Class initialization of Holder builds the instance once, on the first call to get().
     */
    private static class Holder {
        private static final MinovexMixer singleton = new MinovexMixer();
    }
}
