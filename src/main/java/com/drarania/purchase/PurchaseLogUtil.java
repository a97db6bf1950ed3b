package com.drarania.purchase;

import android.util.Log;

/**
 * The purchase module's log; prints only when init turned the log on.
 */
public class PurchaseLogUtil {
    private static volatile boolean isShowLog;

    public static void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    public static void log(String tag, String msg) {
        if (isShowLog) {
            Log.i("Purchase_" + tag, msg);
        }
    }
}
