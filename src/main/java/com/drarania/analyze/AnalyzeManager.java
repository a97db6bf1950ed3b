package com.drarania.analyze;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.inner.InnerAnalyzeManager;
import com.drarania.analyze.inner.opportunity.AnalyzeLifeCycleManager;
import com.drarania.analyze.platform.AnalyzePlatform;
import com.drarania.analyze.platform.FirebaseAnalyze;
import com.drarania.analyze.util.AnalyzeLog;
import com.drarania.analyze.util.SharedUtil;

import java.util.UUID;

/**
 * Entry of the analytics module: starts the platforms that AnalyzeParams names and the automatic
 * events, and fans each event, property and id out to the platforms.
 */
public class AnalyzeManager {
    private static final String KEY_LEARNINGS_ID = "key_learningsId";
    private static final String KEY_UUID = "key_uuid";
    /**
     * An event that names no platform goes to the app's own store and to Firebase; the attribution
     * platforms get only the events that name them.
     */
    private static final AnalyzePlatform[] DEFAULT_PLATFORMS = {AnalyzePlatform.LEARNINGS, AnalyzePlatform.FIREBASE};

    private static volatile IAnalyze[] sAnalyzes = new IAnalyze[0];
    private static boolean sInit;

    public static synchronized void init(AnalyzeParams params) {
        if (sInit) {
            return;
        }
        sInit = true;
        AnalyzeLog.setLogLevel(params.getLogLevel());
        Context context = params.getContext().getApplicationContext();
        InnerAnalyzeManager.getInstance().init(context);
        String learningsId = getLearningsId(context);
        sAnalyzes = params.getAnalyzes();
        for (IAnalyze analyze : sAnalyzes) {
            analyze.init();
            analyze.setLearningsId(learningsId);
        }
        AnalyzeLog.log(LogLevel.INFO, "AnalyzeManager init, learningsId = " + learningsId);
    }

    public static void sendEvent(Event event) {
        event.setAppEnterFront(AnalyzeLifeCycleManager.getInstance().isAppEnterFront());
        AnalyzePlatform[] platforms = event.getSendPlatform();
        if (platforms == null || platforms.length == 0) {
            platforms = DEFAULT_PLATFORMS;
        }
        for (IAnalyze analyze : sAnalyzes) {
            for (AnalyzePlatform platform : platforms) {
                if (platform != null && TextUtils.equals(platform.getName(), analyze.getPlatformName())) {
                    analyze.sendEvent(event);
                    break;
                }
            }
        }
    }

    public static void agreeConsentMode(Context context) {
        FirebaseAnalyze.agreeConsentMode(context);
    }

    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... activities) {
        InnerAnalyzeManager.getInstance().addDisObserveActivity(activities);
    }

    public static void setUserProperty(String key, String value) {
        for (IAnalyze analyze : sAnalyzes) {
            analyze.setUserProperty(key, value);
        }
    }

    public static void setEventProperty(String key, String value) {
        for (IAnalyze analyze : sAnalyzes) {
            analyze.setEventProperty(key, value);
        }
    }

    public static void setAccountId(String accountId) {
        for (IAnalyze analyze : sAnalyzes) {
            analyze.setAccountId(accountId);
        }
    }

    public static void setLuid(String luid) {
        for (IAnalyze analyze : sAnalyzes) {
            analyze.setLuid(luid);
        }
    }

    /**
     * Marks the intent as a push click; the lifecycle observer turns it into start source 2.
     */
    public static void setAppStartSourceWithPush(Intent intent) {
        if (intent != null) {
            intent.putExtra("hms_push_click_intent", true);
        }
    }

    public static String getUUID(Context context) {
        return getOrCreate(context, KEY_UUID);
    }

    /**
     * Created on first use and kept; until then the key reads "unset", which the privacy code
     * takes as the first session.
     */
    public static String getLearningsId(Context context) {
        return getOrCreate(context, KEY_LEARNINGS_ID);
    }

    public static String getSesId() {
        return InnerAnalyzeManager.getInstance().getSesId();
    }

    public static int getSesNum(Context context) {
        return InnerAnalyzeManager.getInstance().getSesNum(context);
    }

    private static synchronized String getOrCreate(Context context, String key) {
        String id = SharedUtil.getString(context, key, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SharedUtil.putString(context, key, id);
        }
        return id;
    }
}
