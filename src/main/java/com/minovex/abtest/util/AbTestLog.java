/*
 * Gates info-level logging behind a static switch that starts off, so log() drops content until
 * setShowLog(true) is called. Enabled messages longer than 3000 characters are split across
 * several Log.i lines.
 */
package com.minovex.abtest.util;

import android.util.Log;

public class AbTestLog {
  private static boolean showLog = false;

  public static void setShowLog(boolean showLog) {
    AbTestLog.showLog = showLog;
  }

  private static final int MAX_LOG_LENGTH = 3000;

  public static void log(String content) {
    if (!showLog) {
      return;
    }

    logLongMessage("AbTestLog", content);
  }

  public static boolean isShowLog() {
    return showLog;
  }

  private static void logLongMessage(String tag, String message) {
    // A 7000-character message, for example, is logged as pieces of 3000, 3000 and 1000
    // characters.
    if (message.length() > MAX_LOG_LENGTH) {
      // Log the message in chunks of at most MAX_LOG_LENGTH characters
      for (int i = 0; i < message.length(); i += MAX_LOG_LENGTH) {
        // Capping at the message length keeps the final substring from running past the end.
        int max = Math.min(i + MAX_LOG_LENGTH, message.length());
        Log.i(tag, message.substring(i, max));
      }
    } else {
      Log.i(tag, message);
    }
  }
}
