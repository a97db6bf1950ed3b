/*
 * Entry point of the push SDK, held entirely in static state. The app builds an InitParameter and
 * passes it to init, which sets up logging, config, privacy, storage, the permission UI,
 * foreground tracking, optional local push and finally remote push, in that order. The other
 * statics forward to those managers, so most of them only mean something after init; setLuid
 * called earlier is held by RemotePushManager until init, while enablePush called earlier is
 * ignored. Foreground state is a counter that a lifecycle observer registered in init keeps.
 */
package com.minovex.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.minovex.push.data.DataManager;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.notification.IDisplayPush;
import com.minovex.push.permission.IPushPermissionCustomUI;
import com.minovex.push.permission.OnPushPermissionCallback;
import com.minovex.push.permission.PushPermissionManager;
import com.minovex.push.permission.PushPermissionUtils;
import com.minovex.push.util.PrivacyUtil;
import com.minovex.push.util.PushLogUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The push SDK's entry point: init starts remote push (token register, last activity report) and
 * local push; the rest are the app's switches and the permission request.
 */
public class PushSdk {
    /**
     * Sent to the push server as part of each install's request data, and logged at init.
     */
    public static final String SDK_VERSION = "1.0.0";

    /**
     * Receives the SDK's analytics events.
     */
    public interface IEventSend {
        void send(String eventName, Bundle bundle);
    }

    /**
     * Builder for init: the production id, api key and secret go into the request data that remote
     * push sends to the server.
     */
    public static class InitParameter {
        private final Context context;
        private boolean debug;
        private String productionId;
        private String apiKey;
        private String secret;
        private IEventSend eventSend;
        private IDisplayPush notification;
        private IPushPermissionCustomUI pushPermissionCustomUI;
        private LocalPushSdk.InitParameter localPushInit;

        private InitParameter(Context context) {
            // Keeping only the application context means no activity is held, and it lets init
            // cast the context to Application.
            this.context = context.getApplicationContext();
        }

        public static InitParameter create(Context context) {
            return new InitParameter(context);
        }

        public InitParameter setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitParameter setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public InitParameter setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public InitParameter setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public InitParameter setEventSend(IEventSend eventSend) {
            this.eventSend = eventSend;
            return this;
        }

        public InitParameter setNotification(IDisplayPush notification) {
            this.notification = notification;
            return this;
        }

        public InitParameter setPushPermissionCustomUI(IPushPermissionCustomUI pushPermissionCustomUI) {
            this.pushPermissionCustomUI = pushPermissionCustomUI;
            return this;
        }

        public InitParameter setLocalPushInit(LocalPushSdk.InitParameter localPushInit) {
            this.localPushInit = localPushInit;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public String getPlatform() {
            // Fixed value, sent as the platform field of the request data.
            return "Android";
        }

        public boolean isDebug() {
            return debug;
        }

        public String getProductionId() {
            return productionId;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getSecret() {
            return secret;
        }

        public IDisplayPush getNotification() {
            return notification;
        }
    }

    /**
     * Volatile so isInit, which takes no lock, sees the flag set by another thread's init.
     */
    private static volatile boolean sInit;
    private static IEventSend sEventSend;
    private static IRemoteCommandCallback sCmdCallback;
    /**
     * Matched by exact class in the observer, so a subclass of a listed activity still counts.
     */
    private static final Set<Class<? extends Activity>> sDisObserveActivities = new HashSet<>();
    /**
     * Starts minus stops of observed activities; above zero means foreground.
     */
    private static int sStartedActivities;

    /**
     * Only the first call counts.
     */
    public static synchronized void init(InitParameter parameter) {
        if (sInit) {
            return;
        }
        // Holds because InitParameter stored getApplicationContext().
        Application application = (Application) parameter.getContext();
        // Logging is set first so the later steps' logs follow the debug flag; config is set next
        // because isDebug reads it.
        PushLogUtil.setShowLog(parameter.isDebug());
        PushConfigManager.get().init(parameter);
        PrivacyUtil.init(application);
        // Storage is ready before remote push init, which reads the push switch and the saved
        // request data from it.
        DataManager.getInstance().init(application);
        sEventSend = parameter.eventSend;
        PushPermissionManager.get().setPushPermissionCustomUI(parameter.pushPermissionCustomUI);
        // Counting starts here; activities started before init are not seen.
        application.registerActivityLifecycleCallbacks(new ForegroundObserver());
        if (parameter.localPushInit != null) {
            LocalPushSdk.init(parameter.localPushInit);
        }
        // Last, since it builds request data from the parameter and may register a token at once.
        RemotePushManager.get().init(parameter);
        // Set only after every step returned, so if one throws the flag stays false and a later
        // init runs again.
        sInit = true;
        PushLogUtil.log("push sdk init, version " + SDK_VERSION);
    }

    public static boolean isInit() {
        return sInit;
    }

    public static boolean isDebug() {
        return PushConfigManager.get().isDebug();
    }

    public static void setLuid(String luid) {
        // Before init the luid is kept and used when init builds the request data; after it, the
        // luid is re-sent with the current token.
        RemotePushManager.get().setLuid(luid);
    }

    public static void registerCmdCallback(IRemoteCommandCallback callback) {
        // Only one callback; a later call replaces it, and null removes it. It hears each remote
        // push and whether it was shown.
        sCmdCallback = callback;
    }

    static IRemoteCommandCallback getCmdCallback() {
        return sCmdCallback;
    }

    public static void sendEvent(String eventName, Bundle bundle) {
        // Always logged; with no sender (before init or none given) the event goes nowhere.
        PushLogUtil.log("event " + eventName + " " + bundle);
        if (sEventSend != null) {
            sEventSend.send(eventName, bundle);
        }
    }

    public static void requestPushPermission(Activity activity, String openSettingTitle) {
        requestPushPermission(activity, openSettingTitle, null);
    }

    /**
     * Shows the custom permission UI when the app gave one, else asks the system at once.
     */
    public static void requestPushPermission(Activity activity, String openSettingTitle, OnPushPermissionCallback callback) {
        // Uses the SDK's own request code.
        PushPermissionManager.get().request(activity, PushPermissionUtils.REQUEST_CODE, openSettingTitle, callback);
    }

    public static void requestPushPermission(Activity activity, int customRequestCode, String openSettingTitle) {
        requestPushPermission(activity, customRequestCode, openSettingTitle, null);
    }

    /**
     * Asks the system at once; the activity hands the result back through
     * notifyPushPermissionResult with the same request code.
     */
    public static void requestPushPermission(Activity activity, int customRequestCode, String openSettingTitle, OnPushPermissionCallback callback) {
        PushPermissionManager.get().request(activity, customRequestCode, openSettingTitle, callback);
    }

    public static void notifyPushPermissionResult(Activity activity, int customRequestCode) {
        // Needed only for the custom request code path, where the app's activity receives the
        // system result.
        PushPermissionManager.get().onRequestResult(activity, customRequestCode);
    }

    public static boolean isGotoSettingEnabled(Context context) {
        return PushPermissionUtils.isGotoSettingEnabled(context);
    }

    public static boolean isEnablePush() {
        // The app's own switch, stored by the SDK; it is separate from the system notification
        // permission that isPermissionEnabled reads.
        return DataManager.getInstance().isEnablePush();
    }

    public static boolean isPermissionEnabled(Context context) {
        return PushPermissionUtils.areNotificationsEnabled(context);
    }

    public static void enablePush(boolean enable) {
        // Ignored before init; turning push off also unregisters with the server and drops the
        // token.
        RemotePushManager.get().enablePush(enable);
    }

    /**
     * These activities do not count as the app being in the foreground.
     */
    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... filters) {
        // There is no removal, so a listed activity stays excluded for the life of the process.
        sDisObserveActivities.addAll(Arrays.asList(filters));
    }

    /**
     * True while an observed activity of the app is started.
     */
    public static boolean isAppForeground() {
        return sStartedActivities > 0;
    }

    /**
     * Lifecycle callbacks arrive on the main thread. Example: A starts (1), B starts (2), A stops
     * (1): still foreground.
     */
    private static class ForegroundObserver implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (!sDisObserveActivities.contains(activity.getClass())) {
                sStartedActivities++;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!sDisObserveActivities.contains(activity.getClass())) {
                sStartedActivities--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
