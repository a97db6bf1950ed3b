// Stand-in for Firebase Analytics (com.google.firebase.analytics): no Google service is reached; each call
// prints what it is given, so a run shows the events and properties this platform receives.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class FirebaseAnalytics {
    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        System.out.println("Firebase logEvent " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        System.out.println("Firebase setUserProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        System.out.println("Firebase setUserId " + id);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consent) {
        System.out.println("Firebase setConsent " + consent);
    }
}
