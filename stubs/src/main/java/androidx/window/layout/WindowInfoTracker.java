// Stand-in for androidx.window (not served by Maven Central). The devices here have no hinge sensor and no
// vendor window extension, so, like the real tracker on a non-folding device, it reports no display feature.
package androidx.window.layout;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public final class WindowInfoTracker {
    private WindowInfoTracker() {
    }

    public static WindowInfoTracker getOrCreate(Context context) {
        return new WindowInfoTracker();
    }

    /** The layout the activity's window has now. */
    public WindowLayoutInfo currentLayoutInfo(Activity activity) {
        return new WindowLayoutInfo(Collections.emptyList());
    }
}
