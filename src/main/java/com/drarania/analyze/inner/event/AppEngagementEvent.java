package com.drarania.analyze.inner.event;

import android.os.Bundle;
import android.os.SystemClock;

import com.drarania.analyze.event.InnerEvent;
import com.drarania.analyze.util.DebugUtil;

/**
 * Heartbeat of foreground time: sent with the time spent in the foreground since the last one, on
 * each heartbeat and for the rest of the time when the app goes to the background or crashes.
 */
public class AppEngagementEvent extends InnerEvent {
    public static final int TIME_SPACE_APP_ENGAGEMENT = DebugUtil.getAppEngagementTime();

    private long mStartTime;

    public AppEngagementEvent() {
        super("learnings_app_engagement", new Bundle());
    }

    @Override
    public void onColdStartToForeground() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onBackToForeground() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onForegroundMoreThanTime() {
        sendEngagement();
    }

    @Override
    public void onBackground() {
        sendEngagement();
    }

    @Override
    public void onCrashHappened() {
        sendEngagement();
    }

    private void sendEngagement() {
        long now = SystemClock.elapsedRealtime();
        if (mStartTime <= 0 || now <= mStartTime) {
            return;
        }
        bundle.putLong("engagement_time", now - mStartTime);
        mStartTime = now;
        send();
    }
}
