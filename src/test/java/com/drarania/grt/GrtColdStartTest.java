/*
 * Checks that init made while the process looks backgrounded sends no config request until an
 * activity is created. A MockWebServer acts as the SDK server through the sdk.server property. The
 * process importance is set through the ActivityManager shadow. After init and a flush of the GRT
 * workers, the server must still have no requests. Creating a plain Activity must then bring the
 * request within ten seconds.
 */
package com.drarania.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Init before any activity (the app started in the background): the remote config waits for the
 * first activity. A sandbox of its own, since init runs once a process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.drarania.grt", "com.drarania.unikit"})
public class GrtColdStartTest {

    @Test
    public void remoteConfigWaitsForTheFirstForeground() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        // The URL from url("/") ends in a slash, which is cut off before the address is exported.
        System.setProperty("sdk.server", url.substring(0, url.length() - 1));
        try {
            Application app = RuntimeEnvironment.getApplication();
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
            // Cached importance is what makes the app appear to be in the background at init.
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
            server.enqueue(GrtTest.config("\"ltv\":[]"));

            LearningsGRT.init(GrtTest.params());
            GrtTest.flush();
            // flush has already waited on both workers, so a request queued at init would have
            // been counted here.
            assertEquals(0, server.getRequestCount());

            Robolectric.buildActivity(Activity.class).create();
            assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("sdk.server");
            server.shutdown();
        }
    }
}
