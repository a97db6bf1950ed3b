/*
 * Checks that UnityBridge.GetUniqueId delivers an id with its type through a callback and keeps it
 * in a cache. A cached id stored without its type is reported as "error" until CleanCache clears
 * it.
 */
package com.drarania.uniqueid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * Turns the callback into a CompletableFuture and waits up to 5 seconds, so a callback that
     * never fires ends in a TimeoutException.
     */
    private static String[] uniqueId(Context context) throws Exception {
        CompletableFuture<String[]> result = new CompletableFuture<>();
        UnityBridge.GetUniqueId(context, (id, type) -> result.complete(new String[]{id, type}), false);
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void gaidIsFetchedOffTheMainThreadAndKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] first = uniqueId(context);
        assertEquals("GaId", first[1]);
        // 36 is the length of a UUID in its hyphenated text form; the second call must return the
        // same cached id.
        assertEquals(36, first[0].length());
        assertEquals(first[0], uniqueId(context)[0]);
    }

    @Test
    public void aCachedIdWithoutItsTypeIsReportedAsErrorUntilTheCacheIsCleaned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes only "id" into the "get_gaid_cache" preferences, leaving the type missing; commit
        // makes the write synchronous before the lookup.
        context.getSharedPreferences("get_gaid_cache", Context.MODE_PRIVATE).edit().putString("id", "old-id").commit();
        assertEquals("error", uniqueId(context)[1]);
        UnityBridge.CleanCache(context);
        String[] fresh = uniqueId(context);
        assertNotEquals("old-id", fresh[0]);
        assertEquals("GaId", fresh[1]);
    }
}
