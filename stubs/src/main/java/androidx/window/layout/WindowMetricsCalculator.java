// Stand-in for androidx.window (not served by Maven Central): the current window's bounds, read from the
// platform's WindowManager. As in the real library, a context that is not a UI context is refused.
package androidx.window.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

public final class WindowMetricsCalculator {
    private static final WindowMetricsCalculator INSTANCE = new WindowMetricsCalculator();

    public static WindowMetricsCalculator getOrCreate() {
        return INSTANCE;
    }

    public WindowMetrics computeCurrentWindowMetrics(Context context) {
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (!(base instanceof Activity)) {
            throw new IllegalArgumentException("Context " + context + " is not a UI context");
        }
        WindowManager windowManager = ((Activity) base).getWindowManager();
        return new WindowMetrics(windowManager.getCurrentWindowMetrics().getBounds());
    }
}
