/*
 * Starts LearningsGRT once from KitInitParams, passing the first-open time as the install time. It
 * reports success to the KitInitListener straight after that call returns. The remaining methods
 * forward to LearningsGRT, which also receives conversion data from AnalyzeModule's callback.
 */
package com.drarania.unikit.module;

import android.app.Activity;

import com.drarania.grt.GrtInitParameter;
import com.drarania.grt.LearningsGRT;
import com.drarania.grt.event.LTVManager;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;

public class GrtModule {

    private static final String TAG = "GrtModule";

    private static volatile boolean isInitialized = false;

    /**
     * A Throwable from the builder or from LearningsGRT.init is logged and swallowed. The flag
     * stays false, so a later call retries.
     */
    static void init(KitInitParams params) {
        try {
            if (isInitialized) {
                return;
            }
            _initInternal(params);
            isInitialized = true;
        } catch (Throwable error) {
            KitLogUtil.e(TAG, "init GrtModule error", error);
        }
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Init
    ///////////////////////////////////////////////////////////////////////////////////////

    private static void _initInternal(KitInitParams params) {
        LearningsGRT.init(new GrtInitParameter.Builder(params.getContext())
                                                .setInstallTime(params.getFirstOpenTime())
                                                .setProductionId(params.getProductionId())
                                                .setShowLog(params.isShowLog())
                                                .setDebug(params.isDebug())
                                                .setChannelRule(params.isGRTChannelRule())
                                                .build());
        // The success notice is sent synchronously once init returns, and is skipped when init
        // throws.
        KitInitListener kitInitListener = params.getInitListener();
        KitLogUtil.i(TAG, "onGrtInitSuccess");
        if (kitInitListener != null) {
            kitInitListener.onGrtInitSuccess();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Api
    ///////////////////////////////////////////////////////////////////////////////////////

    public static void getLTV(LTVManager.LTVListener ltvListener) {
        LearningsGRT.getLTV(ltvListener);
    }

    public static void openDebugView(Activity activity) {
        LearningsGRT.openDebugView(activity);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Disable Obverse Activity
    ///////////////////////////////////////////////////////////////////////////////////////

    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... ignoreClassArray) {
        // ModuleManager.addDisObserveActivity passes the same array here.
        LearningsGRT.addDisObserveActivity(ignoreClassArray);
    }
}
