/*
 * Reports a session start, setting the bundle's "type" to "normal" on a cold start or "background"
 * when returning from a long background stay, then sending.
 */
package com.drarania.analyze.inner.event;

import android.os.Bundle;

import com.drarania.analyze.event.InnerEvent;
import com.drarania.analyze.util.DebugUtil;

public class SesStartEvent extends InnerEvent {
    /**
     * Evaluated once when the class loads, so later changes to the debug setting do not alter it.
     */
    public static final int TIME_SPACE_SES_START = DebugUtil.getSesStartTime();


    public SesStartEvent() {
        super("learnings_ses_start", new Bundle());
    }

    public void setType(String type) {
        bundle.putString("type", type);
    }

    @Override
    public void onColdStartToForeground() {
        setType("normal");
        send();
    }

    @Override
    public void onBackMoreThanTimeToForeground() {
        setType("background");
        send();
    }

}
