/*
 * Application that installs MultiDex, keeps a static reference to itself and detects Amazon builds
 * by package name. At attach time it applies WebBugFix only in the main process of non-Amazon
 * builds. The main process is the one whose name holds no ':' after its first character.
 */
package com.minovex.soniclib

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.multidex.MultiDex
import com.beatles.unity.delegate.multidex.MultiDexDelegateApplication

class App : MultiDexDelegateApplication() {

    companion object {


        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var sApp: App

        /**
         * Null means not yet computed; after the first call the answer never changes.
         */
        private var _isAmz: Boolean? = null

        fun isAmazon(context: Context): Boolean {
            if (null == _isAmz) {
                val pkgName = context.packageName
                // E.g. package "com.game.amz" gives true and "com.game" gives false.
                _isAmz = pkgName.contains("amz")
            }

            return _isAmz == true
        }
    }


    override fun onCreate() {
        super.onCreate()
        sApp = this
        Performance.INSTANCE.onAppCreate(this);
    }

    override fun onAttachBaseContext(base: Context) {
        MultiDex.install(this)
        if (isMainProcess() && !isAmazon(base)) {
            WebBugFix.fix(this)
        }
    }

    private fun getCurrentProcessName(ctx: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P and later return the name directly.
            return getProcessName()
        }

        val pid = Process.myPid()
        // On older versions, scans running processes for this pid and gives null if the service or
        // list is unavailable.
        val aManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return null
        val processes = aManager.runningAppProcesses ?: return null
        for (process in processes) {
            if (process.pid == pid) {
                return process.processName
            }
        }
        return null
    }

    // Secondary processes are named "<package>:<suffix>"
    private fun isMainProcess(): Boolean {
        val name = getCurrentProcessName(this)
        return if (name != null) {
            // No colon gives -1 and counts as main; e.g. "com.game:push" has an index above 0 and
            // counts as secondary.
            name.indexOf(':', 0, false) <= 0
        } else {
            // When the name cannot be found, the process is treated as main.
            true
        }
    }

}
