/*
 * Hands a fired local-push alarm to AlarmManager.onAlarm on the PushWork thread, keeping the
 * broadcast alive through goAsync until that work ends.
 */
package com.minovex.push.local.alarm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minovex.push.local.data.db.PushDatabase;
import com.minovex.push.thread.PushWork;

/**
 * Receives a local push's system alarm, also when the app's process was started for it.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Application application = (Application) context.getApplicationContext();
        int rowId = intent.getIntExtra(AlarmManager.EXTRA_PUSH_ROW_ID, -1);
        PendingResult result = goAsync();
        PushWork.postSafely(() -> {
            try {
                // The database is opened here because the process may have started for this
                // broadcast alone.
                PushDatabase.init(application);
                AlarmManager.getInstance().onAlarm(application, rowId);
            } finally {
                // finish runs in finally, so the broadcast is released even when onAlarm throws.
                if (result != null) {
                    result.finish();
                }
            }
        });
    }
}
