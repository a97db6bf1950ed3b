// Stand-in for the AppLovin SDK's AppLovinSdk (com.applovin:applovin-sdk 13.x): settings, configuration,
// initialize (answers on the main thread) and the mediation debugger (opens MaxDebuggerActivity). Fetches nothing.
package com.applovin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxDebuggerActivity;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private boolean initialized;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** The application context the ad objects (created without one, as in SDK 13) use for their views. */
    public static Context context() {
        if (instance == null) {
            throw new IllegalStateException("AppLovinSdk.getInstance(Context) was not called");
        }
        return instance.context;
    }

    public static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        // The configuration is ignored and no server is reached, so unlike the real SDK,
        // initialization always succeeds.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    public void showMediationDebugger() {
        context.startActivity(new Intent(context, MaxDebuggerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
