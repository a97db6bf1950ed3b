/*
 * GetUniqueId starts a fresh thread named GaidGetter on each call to run GetUniqueIdTask, so the
 * callback fires off the caller's thread; CleanCache clears the stored id.
 */
package com.drarania.uniqueid;

import android.content.Context;

public final class UnityBridge {
    public static void GetUniqueId(Context context, final UniqueIdCallback callback, boolean isDebugging) {
        Runnable runner = new GetUniqueIdTask(context, callback, isDebugging);
        Thread thread = new Thread(runner, "GaidGetter");
        thread.start();
    }

    public static void CleanCache(Context context) {
        GetUniqueIdTask.CleanCache(context);
    }
}
