/*
 * Tests AppStatus foreground and background tracking on private instances built by reflection. The
 * shared instance has already seen other tests' activities, which would skew its state.
 * AdNetworkActivity instances are filtered out, so they neither keep the app in front nor become
 * the current valid activity. The listener turns the background and back-to-foreground changes
 * into strings in an events list, which the tests check.
 */
package com.minovex.adsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStatusTest {

    public static class AdNetworkActivity extends Activity {
    }

    /** A fresh tracker (the shared one has seen other tests' activities) telling its changes to events. */
    private static AppStatus observe(List<String> events) throws Exception {
        // The constructor is not public, so reflection is needed to get a tracker with no history.
        java.lang.reflect.Constructor<AppStatus> constructor = AppStatus.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AppStatus status = constructor.newInstance();
        // The filter is set before observe registers for the application's activity callbacks.
        status.setIgnoredActivityFilter(activity -> activity instanceof AdNetworkActivity);
        status.observe(RuntimeEnvironment.getApplication());
        status.addAppStatusListener(new AppStatus.AppStatusListener() {
            @Override public void onBackground() { events.add("background"); }
            @Override public void onBackToForeground() { events.add("foreground"); }
            @Override public void onActivityCreated(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        return status;
    }

    @Test
    public void foregroundFollowsTheAppsOwnActivitiesOnly() throws Exception {
        List<String> events = new ArrayList<>();
        AppStatus status = observe(events);

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(game.get(), status.getCurrentValidActivity());
        // A full-screen ad's activity covers the game: the app stays in front.
        ActivityController<AdNetworkActivity> ad = Robolectric.buildActivity(AdNetworkActivity.class).setup();
        // Both activities are stopped, the game first. With none of the app's own activities
        // started, the tracker reports background even though the filtered ad activity was the
        // last one on top.
        game.pause().stop();
        ad.pause().stop();
        assertTrue(status.isAppInBackground());
        // Bringing the game back makes it the current valid activity again.
        game.start().resume();
        assertEquals(game.get(), status.getCurrentValidActivity());
        // Only the last two events are checked, background and then foreground; earlier entries
        // are allowed.
        assertEquals(events.toString(), "background", events.get(events.size() - 2));
        assertEquals("foreground", events.get(events.size() - 1));
    }

    @Test
    public void theAppStaysInFrontWhileItsScreensChangeOrAreRecreated() throws Exception {
        // first is set up before the tracker observes, so the tracker never saw it start. Stopping
        // it after second has started must still leave the app in front.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        List<String> events = new ArrayList<>();
        AppStatus status = observe(events);
        // The screen in front before observing began hands over to another one.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertFalse(status.isAppInBackground());
        // Rotating recreates the screen.
        second.recreate();
        assertFalse(status.isAppInBackground());
        // No background or foreground event at all across the handover and the recreate.
        assertEquals(events.toString(), 0, events.size());
    }
}
