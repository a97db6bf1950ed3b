// Stand-in for Google Mobile Ads' MobileAds: initialize answers on the main thread; the ad inspector opens
// AdActivity. Fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean appMuted;
    private static OnAdInspectorClosedListener inspectorListener;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Fill.post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /**
     * The flag is only stored and nothing here reads it, while the SDK uses it to mute video ads.
     */
    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        inspectorListener = listener;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static void inspectorClosed() {
        OnAdInspectorClosedListener listener = inspectorListener;
        inspectorListener = null;
        if (listener != null) {
            listener.onAdInspectorClosed(null);
        }
    }
}
