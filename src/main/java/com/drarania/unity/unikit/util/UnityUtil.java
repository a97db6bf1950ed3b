package com.drarania.unity.unikit.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity side as the bridges see it: the game's activity, its UI thread and its message channel.
 */
public class UnityUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Activity getContext() {
        return UnityPlayer.currentActivity;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    /**
     * A null message (e.g. an exception without one) is sent as "".
     */
    public static void unitySendMessage(String object, String method, String message) {
        UnityPlayer.UnitySendMessage(object, method, message == null ? "" : message);
    }
}
