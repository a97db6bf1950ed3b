/*
 * Application-level hook that starts the kit in the main process only. onCreate sets Unity log
 * output from the debug-build check, starts the lifecycle observers and calls
 * PrivacyManager.isFirstSession. It then consults the sanctions checker; when that blocks, it
 * stops before the analytics, push and user-tag bridges start. The other lifecycle callbacks do
 * nothing.
 */
package com.drarania.unity.unikit;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.beatles.unity.delegate.IAppDelegate;
import com.drarania.unikit.compliance.SanctionsChecker;
import com.drarania.unikit.privacy.PrivacyManager;
import com.drarania.unikit.util.KitUtil;
import com.drarania.unity.unikit.module.AnalyzeModuleBridge;
import com.drarania.unity.unikit.module.PushModuleBridge;
import com.drarania.unity.unikit.module.UserTagModuleBridge;
import com.drarania.unity.unikit.util.UnityLogUtil;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.LifecycleManager;

import java.util.List;

public class AppDelegate implements IAppDelegate {

    @Override
    public void onCreate(Application application) {
        // Any process whose name differs from the package name skips all setup, so the modules
        // start only in the main process.
        if (!isMainProcess(application.getApplicationContext())) {
            return;
        }
        UnityLogUtil.setShowLog(KitUtil.isDebugApk(application));
        // The kit (sanctions screen, consent form, logs) finds the current activity through it.
        AppStatus.getInstance().observe(application);
        // The ad networks show full-screen ads on the first activity it sees, so it starts here too.
        LifecycleManager.getInstance().observeApplication(application);
        PrivacyManager.isFirstSession(application);
        // The observers and privacy call above run even when blocked; only the module bridges
        // below are skipped.
        if (SanctionsChecker.isBlocked(application)) {
            UnityLogUtil.i("Bridge_LearningsKit", "AnalyzeSDK、PushSDK not init, blocked by country");
            return;
        }
        AnalyzeModuleBridge.init(application);
        PushModuleBridge.init(application);
        UserTagModuleBridge.preInit();
    }

    @Override
    public void onAttachBaseContext(Context context) {
    }

    @Override
    public void onLowMemory(Application application) {
    }

    @Override
    public void onTrimMemory(Application application, int level) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    /**
     * Compares the package name with the name found for this pid; an empty name from a failed
     * match gives false.
     */
    private boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String currentProcessName = getCurrentProcessName(context);
        return packageName.equals(currentProcessName);
    }

    /**
     * Scans running processes for this pid. If the service or the list is null, it returns the
     * package name, so the caller treats this as the main process; with no matching entry it
     * returns "".
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return context.getPackageName();
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            return context.getPackageName();
        }
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcessInfoList) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }
}
