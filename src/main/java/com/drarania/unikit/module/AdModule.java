/*
 * Starts the MinovexAd SDK from the shared KitInitParams and relays its init outcome to the
 * KitInitListener. It then exposes ad loading, showing and lifecycle calls keyed by ad unit id.
 * Initialization is guarded by one volatile flag. ModuleManager.initModulesRelyPrivacy triggers it
 * inside the UMPManager.innerCheckCMP callback, not together with the other modules in
 * initModules. The two debug-screen helpers call the mediation adapters directly and swallow any
 * failure.
 */
package com.drarania.unikit.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.USPrivacyManager;
import com.drarania.unikit.util.KitLogUtil;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.AdUnitInfo;
import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.impression.AdRevenueManager;
import com.minovex.adsdk.mediation.admobmediation.AdmobAdapter;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;

/**
 * Static facade over MinovexAd. Only init carries logic; the other methods forward their arguments
 * unchanged.
 */
public class AdModule {

    private static final String TAG = "AdModule";
    /**
     * Default ad config file name passed on each init.
     */
    private static final String DEFAULT_AD_CONFIG_PATH = "config/ad_config.json";

    /**
     * Set as soon as MinovexAd.init returns, whichever of onSuccess or onError is reported. It can
     * therefore be true while the ad SDK reports onAdInitError.
     */
    private static volatile boolean isInitialized = false;

    /**
     * Returns early once a previous attempt has completed. Any Throwable from building the
     * parameters or from MinovexAd.init is logged, leaves the flag false, and lets a later call
     * retry.
     */
    static void init(KitInitParams params) {
        try {
            if (isInitialized) {
                return;
            }
            _initInternal(params);
            isInitialized = true;
        } catch (Throwable error) {
            KitLogUtil.e(TAG, "init AdModule error", error);
        }
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Init
    ///////////////////////////////////////////////////////////////////////////////////////

    private static void _initInternal(KitInitParams params) {
        KitInitListener kitInitListener = params.getInitListener();
        Context context = params.getContext();

        // The application context is cast to Application. If that cast fails, the
        // ClassCastException reaches init's catch and ad init is skipped for this attempt. Test
        // mode is tied to the debug flag. The US privacy state is read from USPrivacyManager once,
        // when init runs, so this call does not pass on consent given later.
        MinovexAd.init(new AdInitParameter.Builder((Application) context.getApplicationContext())
                        .setProductionId(params.getProductionId())
                        .setDefaultConfigFileName(DEFAULT_AD_CONFIG_PATH)
                        .setDebug(params.isDebug())
                        .setShowLog(params.isShowLog())
                        .setTestMode(params.isDebug())
                        .setSwitchConfig(params.isSwitchAdConfig())
                        .setUSPrivacyAgreed(USPrivacyManager.isUSPrivacyAgreed(context))
                        .build(),
                new IInitListener() {
                    @Override
                    public void onSuccess() {
                        KitLogUtil.i(TAG, "onAdInitSuccess");
                        if (kitInitListener != null) {
                            kitInitListener.onAdInitSuccess();
                        }
                    }

                    @Override
                    public void onError(AdError adError) {
                        KitLogUtil.i(TAG, "onAdInitError: " + adError);
                        if (kitInitListener != null) {
                            kitInitListener.onAdInitError(adError);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Ad
    ///////////////////////////////////////////////////////////////////////////////////////

    public static void disableAdaptiveBanner() {
        MinovexAd.disableAdaptiveBanner();
    }

    public static String getAdAbTestTag() {
        return MinovexAd.getAdAbTestTag();
    }

    public static void destroy(String adUnitId) {
        MinovexAd.destroy(adUnitId);
    }

    public static void muteAd(boolean mute) {
        MinovexAd.muteAd(mute);
    }

    public static void pause(String adUnitId) {
        MinovexAd.pause(adUnitId);
    }

    public static void resume(String adUnitId) {
        MinovexAd.resume(adUnitId);
    }

    public static void registerUid2(Context context, String email) {
        MinovexAd.registerUid2(context, email);
    }

    public static void updateAdConfig() {
        MinovexAd.updateAdConfig();
    }

    public static void setADListener(String adUnitId, IADListener adListener) {
        MinovexAd.setADListener(adUnitId, adListener);
    }

    public static void load(String adUnitId) {
        MinovexAd.load(adUnitId);
    }

    public static boolean isReady(String adUnitId, String scene, String showId) {
        return MinovexAd.isReady(adUnitId, scene, showId);
    }

    public static boolean isValid(String adUnitId, String showId) {
        return MinovexAd.isValid(adUnitId, showId);
    }

    public static AdUnitInfo getValidAdInfo(String adUnitId, String showId) {
        return MinovexAd.getValidAdInfo(adUnitId, showId);
    }

    public static void show(String adUnitId, String scene, String showId) {
        MinovexAd.show(adUnitId, scene, showId);
    }

    public static void showNative(String adUnitId, ViewGroup viewGroup, String scene, String showId) {
        MinovexAd.showNative(adUnitId, viewGroup, scene, showId);
    }

    public static void showBanner(String adUnitId, ViewGroup viewGroup, String scene) {
        MinovexAd.showBanner(adUnitId, viewGroup, scene);
    }

    public static void setLayoutResId(String adUnitId, Platform platform, int layoutId) {
        MinovexAd.setLayoutResId(adUnitId, platform, layoutId);
    }

    public static void setBannerSize(String adUnitId, BannerSize bannerSize) {
        MinovexAd.setBannerSize(adUnitId, bannerSize);
    }

    public static void setAdImpressionListener(AdRevenueManager.AdImpressionListener ADImpressionListener) {
        MinovexAd.setAdImpressionListener(ADImpressionListener);
    }

    public static String createShowId() {
        return MinovexAd.createShowId();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Disable Obverse Activity
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * 加入禁止更新广告配置的某些Activity
     */
    @SafeVarargs
    public static void disableUpdateAdConfigActivity(Class<? extends Activity>... ignoreClassArray) {
        // ModuleManager.addDisObserveActivity calls this with the same array it gives the other
        // modules.
        MinovexAd.disableUpdateAdConfigActivity(ignoreClassArray);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Other Tool Api
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * @noinspection all
     */
    public static void openDebugView(Activity activity) {
        try {
            MaxAdapter.openDebugView(activity);
        } catch (Throwable t) {
            /*ignore*/
        }
    }

    /**
     * @noinspection all
     */
    public static void openAdInspector(Activity activity) {
        try {
            AdmobAdapter.openDebugView(activity);
        } catch (Throwable t) {
            /*ignore*/
        }
    }
}
