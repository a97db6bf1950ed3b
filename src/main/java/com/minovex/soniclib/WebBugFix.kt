/*
 * Prepares WebView for an app that runs in several processes, on Android P and later only. The
 * main process deletes a leftover WebView data lock file. Every other process gets its own WebView
 * data directory, suffixed with its process name. fix has to run before the process creates any
 * WebView, since the data directory suffix can't be set after that.
 */
package com.minovex.soniclib

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import java.io.File

object WebBugFix {
    fun fix(app:Application) {
        if(isMainProcess(app)) {
            //主进程delete掉旧的lock
            deleteWebViewFileLock(app)
        }else{
            //initPieWebView
            initPieWebView()
        }
    }

    //是否为主进程
    private fun isMainProcess(app:Application): Boolean {
        val curProcName = getCurrentProcessName(app)
        return if (curProcName != null) {
            // A colon after the first character marks a sub-process; "pkg:web" has it at index 3
            // and is not main. A name with no colon (index -1) or an unknown name counts as main.
            curProcName.indexOf(':', 0, false) <= 0
        } else true
    }

    private fun getCurrentProcessName(app:Application): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }

        // Before P the name is found by matching this pid among the running app processes; the
        // result is null if none matches.
        val pid = android.os.Process.myPid()

        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        if (activityManager.getRunningAppProcesses() != null) {
            for (appProcess in activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
        }
        return null
    }

    //非主进程的webview使用以进程名为后缀的单独数据目录
    private fun initPieWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String = Application.getProcessName()
            if (!TextUtils.isEmpty(processName)) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    private fun deleteWebViewFileLock(context:Context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Any error while deleting is ignored, so app startup carries on.
            try {
                val file = File(context.getDataDir().getAbsolutePath() + "/app_webview/webview_data.lock")
                if (file.exists()) {
                    file.delete()
                }
            } catch (e: Exception) {
            }
        }
    }
}
