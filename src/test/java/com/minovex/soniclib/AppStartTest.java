/*
 * Checks that launch wiring from the manifest works. The application is App, App.sApp points at
 * it, and Performance records both the app and the activity creation timestamps. Setting up
 * DelegateActivity makes it UnityPlayer.currentActivity.
 */
package com.minovex.soniclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appAndLauncherStartFromTheManifestWithTheirDelegates() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.sApp);
        assertTrue(Performance.INSTANCE.getAppCreateTimestamp() > 0);
        // The package name the build gives this app.
        assertEquals("com.drarania.app.unity", App.sApp.getPackageName());

        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        // setup runs create, start and resume, after which UnityPlayer.currentActivity refers to
        // this very activity.
        assertSame(activity, UnityPlayer.currentActivity);
        // ActivityDelegate.willOnCreate, named in the manifest's meta-data, marks the activity's start.
        assertTrue(Performance.INSTANCE.getActivtyCreateTimestamp() > 0);
    }
}
