/*
 * Builds one dynamic proxy per platform name and writes the array into AnalyzeManager's private
 * static sAnalyzes by reflection. Each sendEvent call is logged as "platform:eventName" together
 * with the event's bundle. Tests read a snapshot with sent() or the latest bundle for a key with
 * bundle(), and call clear() between steps.
 */
package com.drarania.grt;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.IAnalyze;
import com.drarania.analyze.event.Event;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Tests only: the analytics platforms are replaced by ones that record what they are sent. */
final class AnalyticsRecorder {
    /**
     * Entries are "platform:eventName" in send order, and BUNDLES holds each event's bundle at the
     * same index. Both lists are only changed or read while holding the SENT lock, so they stay
     * aligned.
     */
    static final List<String> SENT = new ArrayList<>();
    static final List<Bundle> BUNDLES = new ArrayList<>();

    static void install() throws Exception {
        String[] names = {"learnings", "firebase", "facebook", "appsflyer", "tiktok"};
        IAnalyze[] analyzes = new IAnalyze[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            analyzes[i] = (IAnalyze) Proxy.newProxyInstance(IAnalyze.class.getClassLoader(), new Class<?>[]{IAnalyze.class},
                    (proxy, method, args) -> {
                        // isInit always answers true, and every method other than getPlatformName,
                        // isInit and sendEvent returns null.
                        switch (method.getName()) {
                            case "getPlatformName":
                                return name;
                            case "isInit":
                                return true;
                            case "sendEvent":
                                synchronized (SENT) {
                                    Event event = (Event) args[0];
                                    SENT.add(name + ":" + event.getName());
                                    BUNDLES.add(event.getBundle());
                                }
                                return null;
                            default:
                                return null;
                        }
                    });
        }
        Field field = AnalyzeManager.class.getDeclaredField("sAnalyzes");
        field.setAccessible(true);
        field.set(null, analyzes);
        // Each install starts with empty records, even though the previous platforms' lists are
        // static and shared.
        clear();
    }

    static void clear() {
        synchronized (SENT) {
            SENT.clear();
            BUNDLES.clear();
        }
    }

    /**
     * Returns a copy made under the lock, so callers can compare it while worker threads keep
     * sending.
     */
    static List<String> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /** The bundle of the last event sent to this platform under this name. */
    static Bundle bundle(String platformAndName) {
        // Uses the last index of the key, so if "firebase:x" was sent twice the second bundle
        // comes back. A key that was never sent gives index -1, and get throws.
        synchronized (SENT) {
            return BUNDLES.get(SENT.lastIndexOf(platformAndName));
        }
    }
}
