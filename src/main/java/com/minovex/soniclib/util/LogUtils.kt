/*
 * Static pass-through helpers that print a message to standard output or to the Android debug or
 * error log.
 */
package com.minovex.soniclib.util

import android.util.Log

object LogUtils {
    @JvmStatic
    fun systemOutput( logstr:String) {
        println(logstr)
    }
    @JvmStatic
    fun logD( tag:String?,logstr:String) {
        Log.d(tag,logstr)
    }
    @JvmStatic
    fun logE( tag:String?,logstr:String) {
        Log.e(tag,logstr)
    }
}
