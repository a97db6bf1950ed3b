/*
 * Rounds values to two decimals and substitutes a default for NaN; infinities pass through
 * unchanged.
 */
package com.minovex.adsdk.utils;

public class MathUtils {

  public static double round2(double value) {
    // Scales by 100, rounds half up with Math.round, and scales back; for example, 1.236 gives
    // 123.6, then 124, then 1.24.
    return Math.round(value * 100) / 100.0;
  }

  public static float round2(float value) {
    return (float) (Math.round(value * 100) / 100.0);
  }


  public static float safeFloat(float value, float defaultValue) {
    if (Float.isNaN(value)) {
      return defaultValue;
    }
    return value;
  }

  public static double safeDouble(double value, double defaultValue) {
    if (Double.isNaN(value)) {
      return defaultValue;
    }
    return value;
  }

  public static float safeRound2(float value, float defaultValue) {
    if (Float.isNaN(value)) {
      return defaultValue;
    }
    return round2(value);
  }

  public static double safeRound2(double value, double defaultValue) {
    if (Double.isNaN(value)) {
      return defaultValue;
    }
    return round2(value);
  }
}
