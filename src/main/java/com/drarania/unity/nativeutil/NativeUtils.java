/*
 * Static helpers that expose device facts and a few actions to a Unity player. Direct queries
 * (device id, model, country, language, files path, network type, timezone) read from
 * UnityPlayer.currentActivity on the calling thread. Asynchronous results go back through
 * SendMessage, which packs a callback id, a method name and a content string into JSON and sends
 * it to the Callback method of the NativeUtilsMonoBehaviour object, so the game side matches each
 * reply by id. WebView work is posted to the UI thread, and network calls go to an executor.
 */
package com.drarania.unity.nativeutil;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.drarania.unity.nativeutil.internal.DeviceUtils;
import com.drarania.unity.nativeutil.internal.ExecutorUtils;
import com.drarania.unity.nativeutil.internal.NetworkUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NativeUtils {

    /**
     * Set by the first registerNetworkListener call; compareAndSet turns every later or concurrent
     * call into a no-op.
     */
    private static final AtomicBoolean hasRegNetWorkListener = new AtomicBoolean(false);


    /**
     * Example: SendMessage("OnReviewComplete", 7, "0") sends JSON holding NativeUtils_id 7,
     * NativeUtils_method "OnReviewComplete" and NativeUtils_content "0".
     */
    private static void SendMessage(String method, int callbackId, String content) {
        HashMap<String, Object> bean = new HashMap<>();
        bean.put("NativeUtils_id", callbackId);
        bean.put("NativeUtils_method", method);
        bean.put("NativeUtils_content", content);

        String jsonResult = new JSONObject(bean).toString();
        UnityPlayer.UnitySendMessage("NativeUtilsMonoBehaviour", "Callback", jsonResult);
    }

    public static void getWebViewUA(int callbackId) {
        // Runs on the UI thread because the WebView fallback in getWebViewUA has to be created
        // there.
        runOnUiThread(() -> {
            String UA = getWebViewUA();
            SendMessage("OnGetWebViewUserAgent", callbackId, UA);
        });
    }


    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(UnityPlayer.currentActivity);
    }

    private static String getWebViewUA() {
        Activity activity = UnityPlayer.currentActivity;
        String ua;
        try {
            // WebSettings.getDefaultUserAgent may throw, fall back to a WebView instance
            ua = WebSettings.getDefaultUserAgent(activity);
        } catch (Throwable tr) {
            tr.printStackTrace();
            // The fallback builds a throwaway WebView from the current activity just to read its
            // user agent string.
            ua = new WebView(activity).getSettings().getUserAgentString();
        }
        return ua;
    }


    public static String getOsHardwareModel() {
        return DeviceUtils.getOsHardwareModel();
    }

    public static void requestURLWithUA(String urlStr) {
        // The user agent is read on the UI thread, then the GET runs on the executor so the
        // network call stays off the UI thread; the response is closed unread, and failures are
        // only printed.
        runOnUiThread(() -> {
            String ua = getWebViewUA();
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", ua);
            ExecutorUtils.runExecutorService(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtils.doOkHttpGet(urlStr, headers, null).close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        });
    }

    public static String getDeviceCountry() {
        try {
            TelephonyManager manager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                String countryCode = manager.getSimCountryIso();
                if (!TextUtils.isEmpty(countryCode)) {
                    return countryCode;
                }
            }
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
        // Without a SIM country, or on any error, falls back to the default locale's country in
        // upper case; a SIM value is returned as given.
        return Locale.getDefault().getCountry().toUpperCase();
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    public static String getPrivateDataPath() {
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }

    /**
     * Reports through OnReviewComplete: "0" once the launched flow completes, whether or not the
     * launch succeeded; "1" if the review info request fails; "2" if setup throws.
     */
    public static void showRateActivity(int callbackId) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.i("Review", "request success...");
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(launchTask -> {
                        Log.i("Review", "launch result:" + launchTask.isSuccessful());
                        SendMessage("OnReviewComplete", callbackId, 0 + "");
                    });
                } else {
                    Log.i("Review", "request failed...");
                    SendMessage("OnReviewComplete", callbackId, 1 + "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SendMessage("OnReviewComplete", callbackId, 2 + "");
        }
    }


    private static void runOnUiThread(Runnable runnable) {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    public static void registerNetworkListener() {
        if (hasRegNetWorkListener.compareAndSet(false, true)) {
            ExecutorUtils.runExecutorService(() -> NetworkUtils.registerNetworkListener(UnityPlayer.currentActivity.getApplicationContext()));
        }
    }

    /**
     * Returns null when the lookup throws, so callers must handle null.
     */
    public static String getNetworkStatus() {
        try {
            return NetworkUtils.getNetworkType(UnityPlayer.currentActivity);
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        }
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

}
