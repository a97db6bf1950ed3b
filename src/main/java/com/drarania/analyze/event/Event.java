/*
 * Holds one analytics event: a name, a Bundle of parameters, an optional list of target platforms,
 * an optional numeric value to sum, and a foreground flag. The constructor is package-private, so
 * code outside this package creates events through Builder, and send passes the event to
 * AnalyzeManager.sendEvent.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.platform.AnalyzePlatform;

public class Event {
    protected String name;
    protected Bundle bundle;
    /**
     * Null when the builder got a single null platform; an empty array when no platform was set,
     * because the constructor call without platforms passes a zero-length varargs array.
     */
    private final AnalyzePlatform[] sendPlatform;
    /**
     * Stays null unless Builder received a non-null value.
     */
    private Double valueToSum; //上报数值 + 总和
    private boolean isAppEnterFront;

    Event(String name, Bundle bundle, AnalyzePlatform... platforms) {
        this.name = name;
        this.bundle = bundle;
        // A lone null vararg, as from setPlatform((AnalyzePlatform) null), becomes a null array
        // instead of a one-element array holding null.
        if (platforms != null && platforms.length == 1 && platforms[0] == null) {
            sendPlatform = null;
        } else {
            sendPlatform = platforms;
        }
    }

    public AnalyzePlatform[] getSendPlatform() {
        return sendPlatform;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getName() {
        return name;
    }

    public Double getValueToSum() {
        return valueToSum;
    }

    public boolean isAppEnterFront() {
        return isAppEnterFront;
    }

    public void setAppEnterFront(boolean appEnterFront) {
        isAppEnterFront = appEnterFront;
    }

    public void send() {
        AnalyzeManager.sendEvent(this);
    }

    public static class Builder {
        private final String eventName;
        private Bundle bundle;
        private AnalyzePlatform[] platform;
        private Double valueToSum;

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder setBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Builder setPlatform(AnalyzePlatform... platform) {
            this.platform = platform;
            return this;
        }

        public Builder setValueToSum(Double valueToSum) {
            this.valueToSum = valueToSum;
            return this;
        }

        public Event build() {
            Event event;
            if (platform == null) {
                event = new Event(eventName, bundle);
            } else {
                event = new Event(eventName, bundle, platform);
            }

            if (valueToSum != null) {
                event.valueToSum = valueToSum;
            }
            return event;
        }
    }
}
