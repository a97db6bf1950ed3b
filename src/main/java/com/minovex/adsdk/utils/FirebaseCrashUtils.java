package com.minovex.adsdk.utils;

import com.minovex.adsdk.common.Mediation;

/**
 * Tags crash reports with the mediation that loads; Crashlytics is reached by reflection, so it is
 * optional.
 */
public class FirebaseCrashUtils {

    public static void setMediationTag(Mediation mediation) {
        try {
            Class<?> clazz = Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
            Object instance = clazz.getDeclaredMethod("getInstance").invoke(null);
            clazz.getMethod("setCustomKey", String.class, String.class)
                    .invoke(instance, "ad_mediation", mediation.getName());
        } catch (Throwable ignored) {
        }
    }
}
