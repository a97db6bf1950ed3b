/*
 * Each method forwards one call to the analytics module; sendEvent first logs the text from
 * getEventLog, so the line is written even when sending throws.
 */
package com.drarania.abcenter.util;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.event.Event;

/**
 * Hands the A/B modules' events and event/user properties to the analytics module; a failure there
 * is logged and goes no further.
 */
public class AbCenterAnalyzeUtil {

    public static void setEventProperty(String key, String value) {
        try {
            AnalyzeManager.setEventProperty(key, value);
        } catch (Throwable t) {
            AbCenterLogUtil.log("setEventProperty fail: " + t);
        }
    }

    public static void setUserProperty(String key, String value) {
        try {
            AnalyzeManager.setUserProperty(key, value);
        } catch (Throwable t) {
            AbCenterLogUtil.log("setUserProperty fail: " + t);
        }
    }

    public static void sendEvent(String eventName, Bundle bundle) {
        AbCenterLogUtil.log(getEventLog(eventName, bundle));
        try {
            new Event.Builder(eventName).setBundle(bundle).build().send();
        } catch (Throwable t) {
            AbCenterLogUtil.log("sendEvent fail: " + t);
        }
    }

    /**
     * "name {k=v, ...}" for the logs.
     */
    public static String getEventLog(String eventName, Bundle bundle) {
        // String.valueOf turns a null name into "null"; name open with keys from=push and n=2
        // gives "open {from=push, n=2}", and a null bundle gives "open {}".
        StringBuilder builder = new StringBuilder(String.valueOf(eventName)).append(" {");
        if (bundle != null) {
            String separator = "";
            // The separator is empty before the first pair and ", " after it; pair order follows
            // the bundle's key set.
            for (String key : bundle.keySet()) {
                builder.append(separator).append(key).append('=').append(bundle.get(key));
                separator = ", ";
            }
        }
        return builder.append('}').toString();
    }
}
