/*
 * Keeps a process-wide media source string in a volatile field, visible across threads, and
 * returns a fixed key string.
 */
package com.minovex.adsdk.utils;

public class IBMUtils {
  private static volatile String mediaSource = "";

  public static String getSecretKey() {
    return "YOUR_SECRET_KEY";
  }

  public static void setMediaSource(String mediaSource) {
    IBMUtils.mediaSource = mediaSource;
  }

  public static String getMediaSource() {
    return mediaSource;
  }
}
