/*
 * Checks that the analytics bridge's init reads the product id and key id from the manifest, and
 * holds back the attribution and deep-link callbacks. Held-back work sits as a list under one task
 * key in the kit's task queue until the kit releases that key. The test reaches the
 * KitTaskManager's private set of released keys and its map of queued tasks by reflection. It
 * removes the key from both so the work is queued rather than run, and puts a stored deep link in
 * place first so a second item is queued.
 */
package com.drarania.unity.unikit.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.drarania.analyze.AnalyticsTestSupport;
import com.drarania.learningsanalyze.LearningsAnalytics;
import com.drarania.unikit.privacy.KitTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeModuleBridgeTest {
    /**
     * The task key under which both held-back callbacks are queued.
     */
    private static final String TASK = "task_key_af_can_callback";

    /** UserTag and GRT are not started here, so the held-back tasks are checked in the queue, not run. */
    @Test
    public void initReadsTheManifestAndHoldsAttributionAndDeepLinkBackForTheKit() throws Exception {
        AnalyticsTestSupport.reset();
        Set<?> released = (Set<?>) field("mTaskStatusSet");
        Map<?, ?> queued = (Map<?, ?>) field("mTaskMap");
        // Removing the key from the released set makes the tasks queue instead of running at once;
        // clearing the map removes anything queued earlier in the process.
        released.remove(TASK);
        queued.remove(TASK);
        Application app = RuntimeEnvironment.getApplication();
        // A stored deep link that init finds and queues as the second held-back item; commit
        // writes it synchronously, before init runs.
        app.getSharedPreferences("appsflyer-data", 0).edit().putString("deepLink", "{\"deep_link_value\":\"shop\"}").commit();

        AnalyzeModuleBridge.init(app);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unity_game", LearningsAnalytics.getInstance().getProductionId());
        assertEquals("unity-game-key-id", LearningsAnalytics.getInstance().getKeyId());
        // the conversion data and the deep link, each waiting for the kit to release the task
        assertEquals(2, ((List<?>) queued.get(TASK)).size());
        // Removes what this test queued so that later tests in the process start with an empty
        // entry.
        queued.remove(TASK);
    }

    private static Object field(String name) throws Exception {
        Field f = KitTaskManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(KitTaskManager.get());
    }
}
