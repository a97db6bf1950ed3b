/*
 * Shows a full-screen overlay that ignores input, made of a cropped background image with a logo
 * near the top-left corner, in its own window, and removes it on request. addLogo starts a
 * dedicated thread with a Looper. That thread adds the window through _addLogo and then creates
 * the handler that later receives Msg_RemoveLog. removeLogo can be called from another thread: it
 * sets removeRequested and, once the view and handler exist, sends the message so _removeLogo runs
 * on the logo thread, which then ends its loop. mLogoView, handler and removeRequested are the
 * state shared between callers and that thread.
 */
package com.minovex.soniclib.boot

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.minovex.soniclib.R

object SplashLogo {

    /**
     * Window root set by _addLogo and cleared on removal; removeLogo only sends the removal
     * message while this is non-null.
     */
    private var mLogoView: View? = null
    @Volatile
    private var handler: Handler? = null
    @Volatile
    private var removeRequested = false
    const val Msg_RemoveLog = 1234

    @JvmStatic
    fun addLogo(context: Context) {
        // The logo window lives on its own looper thread until removeLogo() asks it to quit
        removeRequested = false
        // Clearing the previous handler stops removeLogo from messaging the looper of an earlier
        // call before the new thread has created its own handler.
        handler = null
        Thread {
            Looper.prepare()
            _addLogo(context)
            val looper = Looper.myLooper()!!
            handler = object : Handler(looper) {
                override fun handleMessage(msg: Message) {
                    if (msg.what == Msg_RemoveLog) {
                        _removeLogo(context)
                        // Quit is posted rather than called directly, so the looper stops only
                        // after this message has finished being handled.
                        post { looper.quit() }
                    }
                    super.handleMessage(msg)
                }
            }
            // Covers a removeLogo call that arrived while the window was being added, before any
            // handler existed to receive the message.
            if (removeRequested) {
                handler?.sendEmptyMessage(Msg_RemoveLog)
            }
            Looper.loop()
        }.start()
    }

    private fun getScreenMetric(wm: WindowManager): DisplayMetrics {
        val dm = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(dm)
        return dm
    }

    private fun getStatusBarHeight(context: Context): Int {
        try {
            //获取status_bar_height资源的ID
            val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when no such resource exists; in that case, or on any
            // exception, the height falls back to 0.
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                return context.resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun _addLogo(context: Context) {
        val wm= context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val statusBarHeight = getStatusBarHeight(context)
        val container = RelativeLayout(context)

        val decImg = ImageView(context)
        decImg.scaleType = ImageView.ScaleType.CENTER_CROP
        decImg.setImageResource(R.drawable.launch_decoration_bg03)
        var params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        container.addView(decImg, params)

        val logoImg = ImageView(context)
        logoImg.setImageResource(R.drawable.launch_logo02)
        params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = 40
        // Keeps the logo below the status bar, in pixels: with a 63 px bar the margin becomes 69,
        // while with a 24 px bar it stays at 40.
        params.topMargin = params.topMargin.coerceAtLeast(statusBarHeight+6)
        params.leftMargin = 34
        container.addView(logoImg, params)

        val wmLayoutParams = createWMLayoutParams()
        // The added window is driven by this thread's looper, which is why removal is routed back
        // to this thread through the handler.
        wm.addView(container, wmLayoutParams)
        mLogoView = container
    }

    private fun createWMLayoutParams(): WindowManager.LayoutParams {
        val lp = WindowManager.LayoutParams()
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION
        lp.format = PixelFormat.OPAQUE
        lp.flags =
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // Not touchable and not focusable, so touches and key input go to the windows beneath the
        // overlay.
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        // The display cutout mode exists only from API 28; short-edges mode lets the overlay
        // extend into a notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        lp.gravity = Gravity.CENTER
        return lp
    }

    @JvmStatic
    fun removeLogo() {
        // A request made before the logo thread is ready is kept and sent once its handler
        // exists; the removal itself runs on the logo thread.
        removeRequested = true
        if(mLogoView!=null) {
            handler?.sendEmptyMessage(Msg_RemoveLog)
        }
    }
    fun _removeLogo(context: Context) {
        val logoView = mLogoView
        if (logoView != null) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.removeView(logoView)
        }
        // Cleared even when nothing was shown, so a repeated removal does nothing.
        mLogoView = null
    }
}
