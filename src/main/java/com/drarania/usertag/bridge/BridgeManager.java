/*
 * Connects the user-tag module to an ad SDK and an analytics library. startObserve registers fill
 * and impression listeners on AdRevenueManager, turns each callback's data into a UserTagAdData
 * and passes it to the caller's BridgeListener. sendEvent and setEventProperty forward events and
 * properties to the analytics library, printing them first when LogUtils has logging on. The
 * static Context set by startObserve is what getHasAdIdentify needs. Every library call sits
 * inside a catch of Throwable, so a failure is logged rather than thrown to the host app.
 */
package com.drarania.usertag.bridge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.event.Event;
import com.drarania.usertag.util.LogUtils;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.impression.AdRevenueManager;

import java.util.Iterator;

import org.json.JSONObject;

public class BridgeManager {

    private static final String TAG = "UserTag_BridgeManager";

    /**
     * Set only by startObserve and read only by getHasAdIdentify, which answers "no" while it is
     * still null.
     */
    private static Context sContext;

    /**
     * Implemented by the caller of startObserve; each callback gets a new UserTagAdData built for
     * that one ad event.
     */
    public interface BridgeListener {
        void onAdImpression(UserTagAdData data);
        void onAdFill(UserTagAdData data);
    }

    public static void startObserve(Context context, BridgeListener listener) {
        sContext = context;
        observeAdFill(listener);
        observeAdImpression(listener);
    }

    private static void observeAdFill(BridgeListener listener) {
        try {
            // The outer try covers getting AdRevenueManager and registering, so an absent ad
            // library fails once here. The inner try covers each callback, including a null
            // platform or ad type and exceptions thrown by the listener itself.
            AdRevenueManager.get().addAdFillListener(adFillData -> {
                try {
                    UserTagAdData userTagAdData = new UserTagAdData();
                    userTagAdData.setEcpm(adFillData.getEcpm());
                    // Currency is always set to "USD", whatever the source ad data holds.
                    userTagAdData.setCurrency("USD");
                    userTagAdData.setAdPlatform(adFillData.getPlatform().getName());
                    userTagAdData.setAdSource(adFillData.getSecondaryNetwork());
                    userTagAdData.setAdFormat(adFillData.getAdType().getName());
                    userTagAdData.setAdUnitName(adFillData.getPlacementId());
                    listener.onAdFill(userTagAdData);
                } catch (Throwable throwable) {
                    LogUtils.log(TAG, "observeAdFill onAdFill fail：no ad library");
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.i(TAG, "onAdFill fail：" + throwable);
        }
    }

    private static void observeAdImpression(BridgeListener listener) {
        try {
            // Same field mapping as the fill observer, but delivered to onAdImpression.
            AdRevenueManager.get().addAdImpressionListener(adImpressionData -> {
                try {
                    UserTagAdData userTagAdData = new UserTagAdData();
                    userTagAdData.setEcpm(adImpressionData.getEcpm());
                    userTagAdData.setCurrency("USD");
                    userTagAdData.setAdPlatform(adImpressionData.getPlatform().getName());
                    userTagAdData.setAdSource(adImpressionData.getSecondaryNetwork());
                    userTagAdData.setAdFormat(adImpressionData.getAdType().getName());
                    userTagAdData.setAdUnitName(adImpressionData.getPlacementId());
                    listener.onAdImpression(userTagAdData);
                } catch (Throwable throwable) {
                    LogUtils.log(TAG, "observeAdImpression onAdImpression fail：no ad library");
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.i(TAG, "onAdImpression fail：" + throwable);
        }
    }

    /**
     * Parameters are printed before the Event is built and sent with the same Bundle; any
     * Throwable from either step is only logged, so callers never see a failure.
     */
    public static void sendEvent(String eventName, Bundle params){
        try {
            logEvent(eventName, params);
            new Event.Builder(eventName)
                    .setBundle(params)
                    .build()
                    .send();
        } catch (Throwable throwable) {
            LogUtils.log(TAG, "sendEvent fail：no analyze library");
        }
    }

    public static void setEventProperty(String key, String value) {
        try {
            logEventProperty(key, value);
            AnalyzeManager.setEventProperty(key, value);
        } catch (Throwable throwable) {
            LogUtils.log(TAG, "setEventProperty fail：no analyze library");
        }
    }

    /**
     * Does nothing when logging is off. Each entry prints as "[ key = value ] --> Type", so a key
     * "count" holding 3 gives "[ count = 3 ] --> Integer", and a null value shows the type as
     * "null".
     */
    private static void logEvent(String eventName, Bundle params){
        if(!LogUtils.isShowLog()) return;

        StringBuilder builder = new StringBuilder();
        builder.append("sendEvent: ").append(eventName).append("\n");
        // 遍历并输出每一个参数
        for (String key : params.keySet()) {
            Object value = params.get(key);
            builder.append("[ ").append(key).append(" = ").append(value).append(" ] --> ").append(value == null ? "null" : value.getClass().getSimpleName()).append("\n");
        }
        LogUtils.log(TAG, builder.toString());
    }

    /**
     * Receives the property key and value from setEventProperty and parses the value as JSON
     * object text. If parsing fails, the catch prints the stack trace and only the header line has
     * been logged.
     */
    private static void logEventProperty(String eventName, String properties) {
        if(!LogUtils.isShowLog()) return;

        try {
            LogUtils.log(TAG, "setEventProperty：" + eventName);

            JSONObject object = new JSONObject(properties);
            StringBuilder builder = new StringBuilder();
            builder.append("\n").append("{").append("\n");
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = object.optString(key);
                builder.append("\"").append(key).append("\"").append(" : ").append("\"").append(value).append("\"").append("\n");
            }
            builder.append("}");
            LogUtils.log(TAG, builder.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // 是否接入广告gaid识别
    public static String getHasAdIdentify(){
        // Returns "yes" only when a Context is stored and the ad SDK returns a non-empty
        // advertising id; otherwise, or on any Throwable, it returns "no".
        try {
            if (sContext == null) {
                return "no";
            }
            String gaid = AdGaid.getInstance().getGaid(sContext);
            if(TextUtils.isEmpty(gaid)){
                return "no";
            }
            return "yes";
        } catch (Throwable throwable) {
            LogUtils.log(TAG, "getGaid fail：no adsdk library");
        }
        return "no";
    }

}
