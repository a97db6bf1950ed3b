package com.minovex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.bridge.Uid2PluginManager;
import com.minovex.adsdk.cache.AdRecordManager;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.AdConfigContract;
import com.minovex.adsdk.core.config.AdConfigManager;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.AdPolicyManager;
import com.minovex.adsdk.core.config.AdPrivacyManager;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.impression.AdRevenueManager;
import com.minovex.adsdk.utils.TimeAnchorUtils;
import com.minovex.adsdk.utils.Utils;

import java.util.UUID;

public class MinovexAd extends BaseMinovexAd {

    private static final String TAG = "ADSDK_MinovexAd";

    /**
     * 初始化，代表广告SDK 的接入入口
     *
     * @param initParameter 初始化参数
     * @param startListener 初始化结果
     */
    public static void init(AdInitParameter initParameter, IInitListener startListener) {
        // A repeated init returns here, so its parameters are ignored and its listener is never
        // called.
        if (AdConfigManager.get().isInit()) {
            return;
        }
        // The time anchor starts before log, privacy and config setup, so the parse mark set after
        // the config arrives comes later.
        TimeAnchorUtils.start();
        // Log, test mode and US privacy are set before the lifecycle and config managers start, so
        // those managers already see these values.
        setIsShowLog(initParameter.isShowLog());
        setIsTestMode(initParameter.isTestMode());
        UserPrivacyConfig.setUSPrivacyAgreed(initParameter.isUSPrivacyAgreed());

        // The lifecycle manager starts before the config manager, and both before the config
        // request.
        AdLifecycleManager.get().init(initParameter.getContext());
        AdConfigManager.get().init(initParameter);
        AdConfigManager.get().getAdConfig(new AdConfigManager.AdConfigResultListener() {
            @Override
            public void onSuccess(AdConfigResult adConfigResult) {
                ConfigTypeUtils.setLowRAMDevice(Utils.isLowRAMDevice());
                // The record manager is initialised before expired data is cleaned, which relies
                // on it.
                AdRecordManager.get().init(initParameter.getContext());
                AdRecordManager.get().cleanExpiredData();
                AdPolicyManager.get().init();
                AdPrivacyManager.get().setupCCPAString(initParameter.getContext());
                TimeAnchorUtils.markConfigParse();
                // The listener passed here receives the init result on success.
                MinovexMixer.get().init(adConfigResult, startListener);
                Uid2PluginManager.init(initParameter.getContext());
                // Test and debug flags reach the data repository only after the mixer init call.
                DataRepository.get().setTestMode(initParameter.isTestMode());
                DataRepository.get().setDebug(initParameter.isDebug());

            }

            @Override
            public void onFail(Throwable throwable) {
                // With a null listener, a config failure is neither reported nor counted in the
                // init error stats.
                if (startListener != null) {
                    // Both the stats call and the error callback run on the UI thread, whatever
                    // thread reports the failure.
                    ThreadUtils.runOnUiThread(() -> {
                        // getMessage may be null, so the stats call and the error may carry no
                        // extra message.
                        String extraMsg = throwable.getMessage();
                        Stats.statsCoreInitError(1, extraMsg);
                        startListener.onError(AdError.AdsdkInitFail.createExtraMsgError(extraMsg));
                    });
                }
            }
        });
    }


    /**
     * Each call returns a new random UUID. Use the same id for isReady and show of one display.
     */
    public static String createShowId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 禁止某些页面更新配置
     */
    @SafeVarargs
    public static void disableUpdateAdConfigActivity(Class<? extends Activity>... cls){
        AdLifecycleManager.get().addDisableUpdateAdConfigActivity(cls);
    }

    /**
     * 设置某个广告单元广告事件的监听
     *
     * @param adUnitId   广告单元id
     * @param adListener 监听器
     */
    public static void setADListener(String adUnitId, IADListener adListener) {
        MinovexMixer.get().registerListener(adUnitId, adListener);
    }

    /**
     * 执行对广告的加载请求
     *
     * @param adUnitId 广告单元 Id
     */
    public static void load(String adUnitId) {
        MinovexMixer.get().load(adUnitId);
    }

    /**
     * 对广告是否已经缓存完毕做校验，校验完毕后方可执行展示操作
     *
     * @param adUnitId 广告单元 Id
     * @param scene    场景值 Id
     * @param showId 每次加载和展示对应
     * @return true：当前已有有效广告；false：当前没有广告
     */
    public static boolean isReady(String adUnitId, String scene, String showId) {
        return MinovexMixer.get().isReady(adUnitId, scene, showId);
    }

    public static boolean isValid(String adUnitId, String showId) {
        return MinovexMixer.get().isValid(adUnitId);
    }

    public static AdUnitInfo getValidAdInfo(String adUnitId, String showId) {
        return MinovexMixer.get().getValidAdInfo(adUnitId, showId);
    }

    /**
     * 展示 adUnitId 对应的广告
     *
     * @param adUnitId 广告单元 Id
     * @param scene    场景值 Id
     * @param showId 每次加载和展示对应
     */
    public static void show(String adUnitId, String scene, String showId) {
        MinovexMixer.get().show(adUnitId, scene, showId);
    }

    /**
     * 执行对原生广告的展示操作
     * 加载的原生广告将在 adContainer 内部挂载渲染显示
     *
     * @param adUnitId    广告单元 Id
     * @param adContainer 原生广告渲染容器
     * @param scene       场景值 Id
     * @param showId 每次加载和展示对应
     */
    public static void showNative(String adUnitId, ViewGroup adContainer, String scene, String showId) {
        MinovexMixer.get().showNative(adUnitId, adContainer, scene, showId);
    }

    /**
     * 执行对横幅广告的展示操作
     * 加载的横幅广告将在 adContainer 内部挂载显示
     *
     * @param adUnitId    广告单元 Id
     * @param adContainer 横幅广告容器
     * @param scene       场景值 Id
     */
    public static void showBanner(String adUnitId, ViewGroup adContainer, String scene) {
        MinovexMixer.get().showBanner(adUnitId, adContainer, scene);
    }

    /**
     * 设置广告展示的 View
     *
     * @param adUnitId          广告单元 ID
     * @param adPlatform        广告平台信息 {@link Platform}
     * @param adPlatformLayoutId Application 加载广告时的 LayoutResId
     */
    public static void setLayoutResId(String adUnitId, Platform adPlatform, int adPlatformLayoutId) {
        MinovexMixer.get().setLayoutResId(adUnitId, adPlatform, adPlatformLayoutId);
    }

    /**
     * 设置 Banner 广告的样式，根据不同 {@link BannerSize}
     * 可以加载大小尺寸不一样的 Banner 广告
     *
     * @param adPlacementId 广告单元 ID
     * @param bannerSize    广告单元大小 {@link BannerSize}
     */
    public static void setBannerSize(String adPlacementId, BannerSize bannerSize) {
        MinovexMixer.get().setBannerSize(adPlacementId, bannerSize);
    }

    /**
     * 添加广告收益的监听
     *
     * @param adImpressionListener 广告收益监听回调
     */
    public static void setAdImpressionListener(AdRevenueManager.AdImpressionListener adImpressionListener) {
        AdRevenueManager.get().addAdImpressionListener(adImpressionListener);
    }

    /**
     * 禁止自适应 Banner 的处理
     */
    public static void disableAdaptiveBanner() {
        AdaptiveBannerUtil.disableAdaptiveBanner();
    }

    /**
     * 获取广告的 AB 测试标签
     *
     * @return 返回测试标签
     */
    public static String getAdAbTestTag() {
        return DataRepository.get().getABTestTag();
    }

    /**
     * 销毁指定广告单元的广告
     *
     * @param adUnitId 广告单元 ID
     */
    public static void destroy(String adUnitId) {
        MinovexMixer.get().destroy(adUnitId);
    }

    /**
     * 广告 APP 静音开关
     *
     * @param muted true 静音 false 取消静音
     */
    public static void muteAd(boolean muted) {
        MinovexMixer.get().muteAd(muted);
    }

    /**
     * 暂停指定广告单元的广告
     *
     * @param adUnitId 广告单元 ID
     */
    public static void pause(String adUnitId) {
        MinovexMixer.get().pauseAd(adUnitId);
    }

    /**
     * 解除指定广告单元的广告的暂停状态
     *
     * @param adUnitId 广告单元 ID
     */
    public static void resume(String adUnitId) {
        MinovexMixer.get().resumeAd(adUnitId);
    }

    /**
     * 注册UID2
     */
    public static void registerUid2(Context context, String email) {
        Uid2PluginManager.registerUid2(context, email);
    }


    /**
     * 更新广告所有配置，仅在本地尚未记录过更新标记时执行一次
     */
    public static void updateAdConfig() {
        // The flag is stored, so across launches only the first call after init ever requests the
        // update. Later calls do nothing, and the result is not awaited.
        if (MinovexMixer.get().isInit() && AdFlagCacheUtils.compareAndSetFirstUpdateConfigFlag()) {
            MinovexMixer.get().updateAdConfig(AdConfigLoader.ConfigType.CONFIG_TYPE_ALL, AdConfigContract.RequestTiming.LOCAL_CONTROL);
        }
        //不考虑失败或者成功回调
    }


}
