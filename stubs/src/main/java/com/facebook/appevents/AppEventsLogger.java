// Stand-in for Facebook app events (com.facebook.appevents): no Meta service is reached; each call prints
// what it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String userId) {
        System.out.println("Facebook setUserID " + userId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        System.out.println("Facebook logEvent " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        System.out.println("Facebook logEvent " + eventName + " value=" + valueToSum + " " + parameters);
    }
}
