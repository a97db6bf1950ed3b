/*
 * Sets up AnalyzeManager from KitInitParams, forwards its conversion-data and deep-link callbacks
 * to LearningsUserTag, LearningsGRT and the KitInitListener, and exposes event, property and id
 * calls. init first checks that the analyze key id and secret are present, and stops without
 * touching the flag if either is empty. sendEvent also requires the privacy policy to be agreed.
 * The two id getters require ModuleManager to have started its modules. notifyAnalyzeInitSuccess
 * is public so initModulesForUnity can report success without running AnalyzeManager.init.
 */
package com.drarania.unikit.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.AnalyzeParams;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.grt.LearningsGRT;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.PrivacyManager;
import com.drarania.unikit.privacy.USPrivacyManager;
import com.drarania.unikit.util.KitLogUtil;
import com.drarania.unikit.util.KitUtil;
import com.drarania.usertag.LearningsUserTag;
import com.minovex.adsdk.common.AppStatus;

import java.util.Map;

public class AnalyzeModule {

    private static final String TAG = "AnalyzeModule";

    private static volatile boolean isInitialized = false;

    /**
     * Validation runs before the try and before the isInitialized check. Missing credentials
     * therefore return without setting the flag, and a later call with complete params can still
     * initialize.
     */
    static void init(KitInitParams params) {
        boolean isAnalyzeRequired = checkModuleParams(params);
        if (!isAnalyzeRequired) {
            KitLogUtil.i(TAG, "init fault: please check module required or miss required params");
            return;
        }
        try {
            if (isInitialized) {
                return;
            }
            _initInternal(params);
            isInitialized = true;
        } catch (Throwable error) {
            KitLogUtil.e(TAG, "init AnalyzeModule error", error);
        }
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    /**
     * Checks the key id first and stops there. With both values empty, only the key id error is
     * logged and false is returned. TextUtils.isEmpty treats null and the empty string alike.
     */
    private static boolean checkModuleParams(KitInitParams params) {
        if (TextUtils.isEmpty(params.getAnalyzeKeyId())) {
            KitLogUtil.e(TAG, "checkAnalyzeParams failed: analyzeKeyId is empty");
            return false;
        }

        if (TextUtils.isEmpty(params.getAnalyzeSecret())) {
            KitLogUtil.e(TAG, "checkAnalyzeParams failed: analyzeSecret is empty");
            return false;
        }

        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Init
    ///////////////////////////////////////////////////////////////////////////////////////

    private static void _initInternal(KitInitParams params) {
        KitInitListener kitInitListener = params.getInitListener();
        Context context = params.getContext();

        // Log level is DEBUG when showLog is set and SILENCE otherwise. The version name comes
        // from KitUtil.getVersionName. As in AdModule, the US privacy state is read once, at this
        // point.
        AnalyzeManager.init(new AnalyzeParams.Builder(context)
                .setLogLevel(params.isShowLog() ? LogLevel.DEBUG : LogLevel.SILENCE)
                .setDevMode(params.isDebug())
                .setProductionId(params.getProductionId())
                .setVersionName(KitUtil.getVersionName(context))
                .setSecret(params.getAnalyzeSecret())
                .setKeyId(params.getAnalyzeKeyId())
                .setAfDevKey(params.getAnalyzeAfDevKey())
                .setTTAppId(params.getAnalyzeTTAppId())
                .setTTAppSecret(params.getAnalyzeTTAppSecret())
                .setUSPrivacyAgreed(USPrivacyManager.isUSPrivacyAgreed(context))
                .setAppsflyerCallback(new AppsflyerCallback() {
                    @Override
                    public void onConversionDataSuccess(Map<String, String> conversionDataMap) {
                        super.onConversionDataSuccess(conversionDataMap);
                        LearningsUserTag.setAfData(conversionDataMap);
                        LearningsGRT.setAfData(conversionDataMap);
                        KitLogUtil.i(TAG, "onAnalyzeAfCallbackSuccess: " + conversionDataMap);
                        if (kitInitListener != null) {
                            kitInitListener.onAnalyzeAfCallbackSuccess(conversionDataMap);
                        }
                    }

                    @Override
                    public void onConversionDataFail(String s) {
                        super.onConversionDataFail(s);
                        KitLogUtil.i(TAG, "onAnalyzeAfCallbackFail: " + s);
                        if (kitInitListener != null) {
                            kitInitListener.onAnalyzeAfCallbackFail(s);
                        }
                    }

                    @Override
                    public void onDeepLinkFound(DeepLinkData deepLinkData) {
                        super.onDeepLinkFound(deepLinkData);
                        KitLogUtil.i(TAG, "onDeepLinkFound: " + deepLinkData);
                        LearningsUserTag.setDeepLinkData(deepLinkData);
                    }
                })
                .build());
        // Success is reported synchronously as soon as AnalyzeManager.init returns, not from an
        // SDK callback. If init throws, this line is skipped and no success is reported.
        notifyAnalyzeInitSuccess(params);
    }

    /**
     * ModuleManager.initModulesForUnity also calls this, so the listener can hear
     * onAnalyzeInitSuccess even when AnalyzeManager.init never ran.
     */
    public static void notifyAnalyzeInitSuccess(KitInitParams params) {
        KitInitListener kitInitListener = params.getInitListener();
        KitLogUtil.i(TAG, "onAnalyzeInitSuccess");
        if (kitInitListener != null) {
            kitInitListener.onAnalyzeInitSuccess();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            PrivacyMode
    ///////////////////////////////////////////////////////////////////////////////////////

    static void agreeConsentMode(Context context) {
        // Called from ModuleManager.initModulesRelyPrivacy right after the ad init request is
        // handed to UMPManager.
        AnalyzeManager.agreeConsentMode(context);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Disable Obverse Activity
    ///////////////////////////////////////////////////////////////////////////////////////

    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... ignoreClassArray) {
        AnalyzeManager.addDisObserveActivity(ignoreClassArray);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Event
    ///////////////////////////////////////////////////////////////////////////////////////

    public static void sendEvent(Event event) {
        // Events sent before PrivacyManager reports agreement are dropped, not queued, so they are
        // lost. The check uses the Application held by AppStatus, not a caller context.
        if(PrivacyManager.isPrivacyPolicyAgreed(AppStatus.getInstance().getApplication())) {
            AnalyzeManager.sendEvent(event);
        } else {
            KitLogUtil.e(TAG, "sendEvent before privacyPolicyAgreed, eventName=" + event.getName() +" will be dropped");
        }
    }

    /**
     * Unlike sendEvent, the property setters skip the privacy check.
     */
    public static void setUserProperty(String propertyName, String propertyValue) {
        AnalyzeManager.setUserProperty(propertyName, propertyValue);
    }

    public static void setEventProperty(String propertyName, String propertyValue) {
        AnalyzeManager.setEventProperty(propertyName, propertyValue);
    }

    public static void setAppStartSourceWithPush(Intent intent) {
        AnalyzeManager.setAppStartSourceWithPush(intent);
    }

    public static String getUUID(Context context) {
        // Checks ModuleManager's flag, not this class's isInitialized. That flag turns true at the
        // start of initModules or initModulesForUnity, so this method can forward to
        // AnalyzeManager even when AnalyzeManager.init failed or never ran. Before then, the empty
        // string is returned.
        if (!ModuleManager.get().isInit()) {
            KitLogUtil.e(TAG, "LearningsKit not init, forbid getUUID");
            return "";
        }
        return AnalyzeManager.getUUID(context);
    }

    public static String getLearningsId(Context context) {
        if (!ModuleManager.get().isInit()) {
            KitLogUtil.e(TAG, "LearningsKit not init, forbid getLearningsId");
            return "";
        }
        return AnalyzeManager.getLearningsId(context);
    }

    /**
     * 返回sessionId
     *
     * @return sesId
     */
    public static String getSesId() {
        return AnalyzeManager.getSesId();
    }


    /**
     * 获取sessionNum
     */
    public static int getSesNum(Context context) {
        return AnalyzeManager.getSesNum(context);
    }
}
