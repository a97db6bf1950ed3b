/*
 * Reads the app's manifest meta-data and passes it, together with the version name and the US
 * privacy choice, to AnalyzeManager.init in one builder chain. The AppsFlyer callbacks do not
 * forward their data at once. Each hands a runnable to KitTaskManager under one shared task key:
 * conversion data goes to UserTag and GRT, and deep link data goes to UserTag.
 */
package com.drarania.unity.unikit.module;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.AnalyzeParams;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.grt.LearningsGRT;
import com.drarania.unikit.privacy.KitTaskManager;
import com.drarania.unikit.privacy.USPrivacyManager;
import com.drarania.unikit.util.KitUtil;
import com.drarania.unity.unikit.util.UnityLogUtil;
import com.drarania.usertag.LearningsUserTag;

import java.util.Map;

/**
 * Starts analytics from the Application in Unity builds, with settings from manifest meta-data.
 * Attribution and deep link data are held back until the kit has started UserTag and GRT
 * (task "task_key_af_can_callback", released when the kit reports analytics init).
 */
public class AnalyzeModuleBridge {
    public static final String TAG = "Bridge_Analyze";
    /**
     * The shared key under which both AppsFlyer callbacks queue their work with KitTaskManager.
     */
    private static final String TASK_AF_CAN_CALLBACK = "task_key_af_can_callback";

    /**
     * Never throws: a failure, absent meta-data included, is logged.
     */
    public static void init(Application application) {
        try {
            // GET_META_DATA is needed for metaData to be filled; without the flag it is null.
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. The first getBoolean below
            // then throws NullPointerException, the catch logs it, and analytics is not started.
            Bundle meta = appInfo.metaData;
            UnityLogUtil.i(TAG, "init analyze sdk begin...");
            // A missing boolean key reads as false, which means silent logging and no dev mode,
            // and a missing string key reads as null.
            AnalyzeManager.init(new AnalyzeParams.Builder(application)
                    .setLogLevel(meta.getBoolean("com.drarania.unity.analyze.SHOW_LOG") ? LogLevel.DEBUG : LogLevel.SILENCE)
                    .setDevMode(meta.getBoolean("com.drarania.unity.analyze.DEBUG"))
                    .setProductionId(meta.getString("com.drarania.unity.analyze.PRODUCT_ID"))
                    .setVersionName(KitUtil.getVersionName(application))
                    .setKeyId(meta.getString("com.drarania.unity.analyze.KEY_ID"))
                    .setSecret(meta.getString("com.drarania.unity.analyze.SECRET"))
                    .setAfDevKey(meta.getString("com.drarania.unity.analyze.AF_DEV_KEY"))
                    .setTTAppId(meta.getString("com.drarania.unity.analyze.TT_APP_ID"))
                    .setTTAppSecret(meta.getString("com.drarania.unity.analyze.TT_APP_SECRET"))
                    .setUSPrivacyAgreed(USPrivacyManager.isUSPrivacyAgreed(application))
                    .setAppsflyerCallback(new AppsflyerCallback() {
                        @Override
                        public void onConversionDataSuccess(Map<String, String> result) {
                            // Both setters run inside one task, so UserTag and GRT receive the
                            // same conversion map at the same point.
                            KitTaskManager.get().dealTask(TASK_AF_CAN_CALLBACK, () -> {
                                LearningsUserTag.setAfData(result);
                                LearningsGRT.setAfData(result);
                            });
                        }

                        @Override
                        public void onDeepLinkFound(DeepLinkData deepLinkData) {
                            // Uses the same task key as the conversion data, so deep link data
                            // goes through the same KitTaskManager task.
                            KitTaskManager.get().dealTask(TASK_AF_CAN_CALLBACK, () -> LearningsUserTag.setDeepLinkData(deepLinkData));
                        }
                    })
                    .build());
            UnityLogUtil.i(TAG, "init analyze sdk successfully");
        } catch (Throwable e) {
            // Catching Throwable also catches Errors such as NoClassDefFoundError, so the
            // Application's startup continues. A null exception message is logged as "null".
            UnityLogUtil.i(TAG, "init analyze sdk failed ... " + e.getMessage());
        }
    }
}
