// Stand-in for androidx.window's Java adapter (window-java, not served by Maven Central): delivers the
// activity's window layout to each listener on its executor when it is added, until it is removed.
package androidx.window.java.layout;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class WindowInfoTrackerCallbackAdapter {
    private final WindowInfoTracker tracker;
    private final Set<Consumer<WindowLayoutInfo>> listeners = ConcurrentHashMap.newKeySet();

    public WindowInfoTrackerCallbackAdapter(WindowInfoTracker tracker) {
        this.tracker = tracker;
    }

    public void addWindowLayoutInfoListener(Activity activity, Executor executor, Consumer<WindowLayoutInfo> consumer) {
        listeners.add(consumer);
        WindowLayoutInfo info = tracker.currentLayoutInfo(activity);
        executor.execute(() -> {
            if (listeners.contains(consumer)) {
                consumer.accept(info);
            }
        });
    }

    public void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer) {
        listeners.remove(consumer);
    }
}
