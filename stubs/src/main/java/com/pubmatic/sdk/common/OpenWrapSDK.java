// Stand-in for PubMatic OpenWrap's OpenWrapSDK (com.pubmatic.sdk.common): holds the app info, log level,
// location switch and external user ids it is given. Contacts no server.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.util.ArrayList;
import java.util.List;

public class OpenWrapSDK {
    private static POBApplicationInfo applicationInfo;
    private static LogLevel logLevel = LogLevel.Warn;
    private static boolean locationAccess = true;
    private static final List<POBExternalUserId> EXTERNAL_USER_IDS = new ArrayList<>();

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void allowLocationAccess(boolean allow) {
        locationAccess = allow;
    }

    public static void addExternalUserId(POBExternalUserId userId) {
        EXTERNAL_USER_IDS.add(userId);
    }

    public enum LogLevel {
        All, Verbose, Debug, Info, Warn, Error, Off
    }
}
