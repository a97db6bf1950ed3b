/*
 * Plugs into the host activity's lifecycle through IActivityDelegate and acts only on two
 * callbacks. In willOnCreate it records a performance mark and, for Amazon builds, adds the splash
 * logo. In onCreate it hides the system bars for the same builds. Every other callback is left
 * empty.
 */
package com.minovex.soniclib

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.beatles.unity.delegate.unity.DelegateActivity
import com.beatles.unity.delegate.unity.IActivityDelegate
import com.minovex.soniclib.boot.SplashLogo

class ActivityDelegate : IActivityDelegate {
    override fun willOnCreate(activity: DelegateActivity, savedInstanceState: Bundle?) {
        Log.i("[boot]", "willOnCreate......")
        // Runs for every build, before the Amazon check.
        Performance.INSTANCE.onActivityCreate()
        // App.isAmazon decides by package name and caches the answer for the process.
        if (App.isAmazon(activity)) {
            SplashLogo.addLogo(activity)
        }
    }

    /**
     * Picks the legacy flag API up to Android 10 and the WindowInsetsController API after it.
     */
    private fun hideNavigationBar(win: Window?) {
        if (win == null) {
            return;
        }

        var decorView: View = win.decorView;
        // Q is API 29; insetsController only exists from API 30, so older devices need the
        // systemUiVisibility flags.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again on
            // their own.
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  //soft key is hidden
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

            // Stops old devices from reaching insetsController below.
            return
        }


        // When the window has no controller, nothing is hidden.
        win.insetsController?.let {
            // Bars come back as transient overlays on swipe and hide again, matching the sticky
            // mode used on older devices.
            it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            it.hide(WindowInsets.Type.navigationBars())
            it.hide(WindowInsets.Type.statusBars())
            // Passing the same flag as value and mask turns only that flag on, giving dark icons
            // on the navigation bar.
            it.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
            it.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        }

    }

    override fun onCreate(activity: DelegateActivity, savedInstanceState: Bundle?) {
        // Same Amazon check as the splash logo, so bars are hidden only in builds that show it.
        if (App.isAmazon(activity)) {
            hideNavigationBar(activity.window)
        }

    }

    override fun onDestroy(activity: DelegateActivity) {

    }

    override fun willOnDestroy(activity: DelegateActivity) {

    }

    override fun onPause(activity: DelegateActivity) {

    }

    override fun onResume(activity: DelegateActivity) {

    }

    override fun onActivityResult(
        activity: DelegateActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

    }

    override fun onRequestPermissionsResult(
        activity: DelegateActivity,
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {

    }

    override fun onStart(activity: DelegateActivity) {

    }

    override fun onStop(activity: DelegateActivity) {

    }

    override fun onRestart(activity: DelegateActivity) {

    }

    override fun onNewIntent(activity: DelegateActivity, intent: Intent) {

    }
}
