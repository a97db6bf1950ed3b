// Stand-in for the AppsFlyer SDK (com.appsflyer): no attribution service is reached. start() answers
// organic attribution from its own data (prefs "appsflyer-data", key "attributionId", which the ad SDK
// reads too) and marks the first launch; a deep link is reported when its own data holds one (key "deepLink",
// the click event as JSON; deferred on the first launch), else none. Each call prints what it is given.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private AppsFlyerConversionListener listener;
    private DeepLinkListener deepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        System.out.println("AppsFlyer init devKey=" + devKey);
        return this;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void start(Context context) {
        System.out.println("AppsFlyer start devKey=" + devKey);
        Map<String, Object> data = new HashMap<>();
        DeepLinkResult deepLink = new DeepLinkResult(null, DeepLinkResult.Status.NOT_FOUND);
        try {
            SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
            String stored = sp.getString("attributionId", null);
            JSONObject json = stored == null ? new JSONObject().put("af_status", "Organic") : new JSONObject(stored);
            if (stored == null) {
                sp.edit().putString("attributionId", json.toString()).apply();
            }
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                data.put(key, json.get(key));
            }
            data.put("is_first_launch", stored == null);
            String link = sp.getString("deepLink", null);
            if (link != null) {
                deepLink = new DeepLinkResult(new DeepLink(new JSONObject(link), stored == null), DeepLinkResult.Status.FOUND);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onConversionDataFail(String.valueOf(e));
            }
            return;
        }
        if (listener != null) {
            listener.onConversionDataSuccess(data);
        }
        if (deepLinkListener != null) {
            deepLinkListener.onDeepLinking(deepLink);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("AppsFlyer logEvent " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String id) {
        System.out.println("AppsFlyer setCustomerUserId " + id);
    }

    public void updateServerUninstallToken(Context context, String token) {
        System.out.println("AppsFlyer updateServerUninstallToken " + token);
    }
}
