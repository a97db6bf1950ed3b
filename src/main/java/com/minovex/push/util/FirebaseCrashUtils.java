/*
 * Forwards throwables to Crashlytics through reflection, so there is no compile-time dependency on
 * it.
 */
package com.minovex.push.util;

import java.lang.reflect.Method;

public class FirebaseCrashUtils {

    private static volatile Object sCrashlyticsInstance;
    private static Method sRecordExceptionMethod;

    /**
     * The first call looks up the class, recordException and the shared instance, then caches
     * them. If the lookup fails, the instance stays null, so every later call tries the lookup
     * again and logs an error.
     */
    public static void recordError(Throwable error) {
        try {
            if (sCrashlyticsInstance == null) {
                Class<?> clazz = Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
                sRecordExceptionMethod = clazz.getMethod("recordException", Throwable.class);
                sCrashlyticsInstance = clazz.getDeclaredMethod("getInstance").invoke(null);
            }
            sRecordExceptionMethod.invoke(sCrashlyticsInstance, error);
        } catch (Throwable e) {
            PushLogUtil.logError("no FirebaseCrashlytics");
        }
    }

}
