// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which push reaches by reflection:
// nothing is reported; recorded exceptions are printed.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        System.out.println("Crashlytics recordException " + throwable);
    }
}
