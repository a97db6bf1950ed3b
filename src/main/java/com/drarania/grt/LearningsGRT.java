/*
 * Static facade: each method passes its arguments unchanged to the dispatcher returned by
 * LearningsGrtDispatcher.get(), and this class keeps no state of its own.
 */
package com.drarania.grt;

import android.app.Activity;

import com.drarania.grt.event.LTVManager;

import java.util.Map;

public class LearningsGRT {

    public static void init(GrtInitParameter grtInitParameter) {
        LearningsGrtDispatcher.get().init(grtInitParameter);
    }

    public static void setAfData(Map<String, String> afData) {
        LearningsGrtDispatcher.get().setAfData(afData);
    }

    public static void getLTV(LTVManager.LTVListener listener) {
        LearningsGrtDispatcher.get().getLTV(listener);
    }

    public static void openDebugView(Activity activity) {
        LearningsGrtDispatcher.get().openDebugView(activity);
    }

    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... classes){
        LearningsGrtDispatcher.get().addDisObserveActivity(classes);
    }
}
