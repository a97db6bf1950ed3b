/*
 * Adapter for Facebook app events. init creates the logger, and sendEvent picks the logEvent
 * overload that takes a value to sum when the event has one. Account ids go to the logger's static
 * user id.
 */
package com.drarania.analyze.platform;

import android.content.Context;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.BaseAnalyze;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.util.AnalyzeLog;
import com.facebook.appevents.AppEventsLogger;

/**
 * Sends events to Facebook app events, with the event's value to sum when it has one.
 */
public class FacebookAnalyze extends BaseAnalyze {
    private final Context context;
    private AppEventsLogger logger;

    public FacebookAnalyze(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        logger = AppEventsLogger.newLogger(context);
        super.init();
    }

    @Override
    public void sendEvent(Event event) {
        // When checkInit returns false, the event is dropped.
        if (!checkInit(event)) return;
        if (event.getValueToSum() != null) {
            // The boxed value to sum is unboxed into the double argument of this overload.
            logger.logEvent(event.getName(), event.getValueToSum(), event.getBundle());
        } else {
            logger.logEvent(event.getName(), event.getBundle());
        }
        AnalyzeLog.log(LogLevel.INFO, getPlatformName(), event);
    }

    @Override
    public void setAccountId(String id) {
        AppEventsLogger.setUserID(id);
    }

    @Override
    public String getPlatformName() {
        return AnalyzePlatform.FACEBOOK.getName();
    }
}
