package com.minovex.adsdk.common;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void foregroundFollowsTheAppsOwnActivitiesOnly() throws Exception {
        // A fresh tracker: the shared one has seen other tests' activities.
        java.lang.reflect.Constructor<AppStatus> constructor = AppStatus.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AppStatus status = constructor.newInstance();
        status.setIgnoredActivityFilter(activity -> activity instanceof AdNetworkActivity);
        status.observe(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        AppStatus.AppStatusListener listener = new AppStatus.AppStatusListener() {
            @Override public void onBackground() { events.add("background"); }
            @Override public void onBackToForeground() { events.add("foreground"); }
            @Override public void onActivityCreated(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        };
        status.addAppStatusListener(listener);

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(game.get(), status.getCurrentValidActivity());
        // A full-screen ad's activity covers the game: the app stays in front.
        ActivityController<AdNetworkActivity> ad = Robolectric.buildActivity(AdNetworkActivity.class).setup();
        game.pause().stop();
        ad.pause().stop();
        assertTrue(status.isAppInBackground());
        game.start().resume();
        status.removeAppStatusListener(listener);
        assertEquals(game.get(), status.getCurrentValidActivity());
        assertEquals(events.toString(), "background", events.get(events.size() - 2));
        assertEquals("foreground", events.get(events.size() - 1));
    }
}
