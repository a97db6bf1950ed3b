/*
 * Robolectric tests of two helpers: EmailUtil.mailTo, checked through the chooser it starts, the
 * mail component it targets and the attachment URI it passes, and
 * StorageUtils.checkAvailableStorage, driven by its static fakeStorage field. The storage test
 * sets fakeStorage back to -1 at the end because the field is static and would otherwise carry
 * into other tests.
 */
package com.minovex.unitytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnityToolsTest {

    @Test
    public void mailWithAnAttachmentSharesTheFileThroughTheAppsFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // Registering one activity for a mailto SENDTO intent gives mailTo a mail app to target,
        // and the send intent is expected to name that component.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@game.example", null)), mailApp);
        // The attachment must really exist, and its bytes are read back through the content
        // resolver below to prove the shared URI resolves to this file.
        File log = new File(activity.getFilesDir(), "logs/report.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "report".getBytes());

        assertTrue(EmailUtil.mailTo(activity, "help@game.example", "Feedback", "It works", log.getPath()));

        // mailTo starts a chooser, so the send intent is found in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail.Compose", send.getComponent().getClassName());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drarania.app.unity.fileprovider", streams.get(0).getAuthority());
        assertEquals("report", new String(activity.getContentResolver().openInputStream(streams.get(0)).readAllBytes()));

        // A path to a file that does not exist makes mailTo return false.
        assertFalse(EmailUtil.mailTo(activity, "help@game.example", "Feedback", "It works", "/no/such/file"));
    }

    @Test
    public void storageCheckFollowsTheFreeSpace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Since 20 MiB passes and 5 MiB fails, the free space required lies between the two.
        StorageUtils.fakeStorage = 20L * 1024 * 1024;
        assertTrue(StorageUtils.checkAvailableStorage(activity));
        StorageUtils.fakeStorage = 5L * 1024 * 1024;
        assertFalse(StorageUtils.checkAvailableStorage(activity));
        StorageUtils.fakeStorage = -1;
    }
}
