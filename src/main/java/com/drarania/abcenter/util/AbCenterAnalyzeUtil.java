package com.drarania.abcenter.util;

import android.os.Bundle;

/**
 * Hands the A/B modules' events and event properties to the analytics module.
 */
public class AbCenterAnalyzeUtil {

    public static void setEventProperty(String key, String value) {
        AbCenterLogUtil.log("setEventProperty: " + key + " = " + value);
    }

    public static void setUserProperty(String key, String value) {
        AbCenterLogUtil.log("setUserProperty: " + key + " = " + value);
    }

    public static void sendEvent(String eventName, Bundle bundle) {
        AbCenterLogUtil.log(getEventLog(eventName, bundle));
    }

    /**
     * "name {k=v, ...}" for the logs.
     */
    public static String getEventLog(String eventName, Bundle bundle) {
        StringBuilder builder = new StringBuilder(String.valueOf(eventName)).append(" {");
        if (bundle != null) {
            String separator = "";
            for (String key : bundle.keySet()) {
                builder.append(separator).append(key).append('=').append(bundle.get(key));
                separator = ", ";
            }
        }
        return builder.append('}').toString();
    }
}
