package com.minovex.adsdk.common.util;

import com.minovex.adsdk.AdSdkConfig;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.utils.DateUtils;

/**
 * Keeps the SDK's log lines in memory while "log to txt" is switched on in the debug screen; the
 * log screen shows and saves them.
 */
public class LogTxtUtil {

    private static final int MAX_CHARS = 512 * 1024;
    private static final StringBuilder sLog = new StringBuilder();

    static void add(String tag, String msg) {
        if (AppStatus.getInstance().getApplication() == null
                || !AdSdkConfig.isLogToTxt(AppStatus.getInstance().getApplication())) {
            return;
        }
        synchronized (sLog) {
            sLog.append(DateUtils.formatDateTimeStandard(System.currentTimeMillis())).append(' ')
                    .append(tag).append(": ").append(msg).append('\n');
            if (sLog.length() > MAX_CHARS) {
                sLog.delete(0, sLog.length() - MAX_CHARS);
            }
        }
    }

    public static String getAllLog() {
        synchronized (sLog) {
            return sLog.toString();
        }
    }
}
