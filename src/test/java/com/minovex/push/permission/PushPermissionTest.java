/*
 * Robolectric tests cover the notification permission flow started by
 * PushSdk.requestPushPermission: the guide activity and its buttons, a recreated guide, a guide
 * missing its confirm view, an app-supplied request code and the already-enabled case. Each
 * callback call is appended to results as a string, and analytics events are read from
 * PushTestEnv.EVENTS, so each test asserts the exact sequence of outcomes. setUp installs
 * CallerUI, turns notifications off and sets up DelegateActivity as the host. openGuide then
 * builds PushPermissionActivity from the intent the host started.
 */
package com.minovex.push.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.minovex.push.PushSdk;
import com.minovex.push.PushTestEnv;
import com.minovex.push.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushPermissionTest {
    /**
     * Callback calls in order, as "setting", "result " plus the type, or "error " plus the
     * exception's simple class name.
     */
    private final List<String> results = new ArrayList<>();
    private final OnPushPermissionCallback callback = new OnPushPermissionCallback() {
        @Override
        public void onGotoSetting() {
            results.add("setting");
        }

        @Override
        public void onResult(int resultType) {
            results.add("result " + resultType);
        }

        @Override
        public void onError(Throwable e) {
            results.add("error " + e.getClass().getSimpleName());
        }
    };
    /**
     * The activity every request starts from; the guide and settings intents are read from its
     * shadow.
     */
    private Activity host;

    /**
     * The app's guide dialog: its texts come from the caller.
     */
    static class CallerUI extends DefaultPushPermissionCustomUI {
        @Override
        public void initView(TextView title, TextView content, TextView cancel, TextView confirm) {
            title.setText("Stay in the loop?");
            content.setText("We'll tell you when your energy is full.");
            cancel.setText("Later");
            confirm.setText("Sure");
        }
    }

    @Before
    public void setUp() throws Exception {
        PushTestEnv.reset();
        PushTestEnv.init(false);
        PushPermissionManager.get().setPushPermissionCustomUI(new CallerUI());
        // Notifications start off so requests reach the guide; with them on, the SDK answers at
        // once as in alreadyEnabledAnswersAtOnce.
        notificationsEnabled(false);
        host = Robolectric.buildActivity(DelegateActivity.class).setup().get();
    }

    @Test
    public void theGuideDialogAsksTheSystemAndReportsTheGrant() {
        PushSdk.requestPushPermission(host, "Open settings", callback);
        ActivityController<PushPermissionActivity> guide = openGuide();
        PushPermissionActivity activity = guide.get();
        // The title comes from CallerUI.initView, not from the layout.
        assertEquals("Stay in the loop?", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        float density = activity.getResources().getDisplayMetrics().density;
        ViewGroup root = activity.findViewById(R.id.frame_root);
        // The dialog's first child under frame_root is 260 dp wide: 260 × density truncated to
        // int, e.g. 260 px at density 1.0 or 780 at 3.0.
        assertEquals((int) (260 * density), root.getChildAt(0).getLayoutParams().width);

        // Confirm asks the system for POST_NOTIFICATIONS from the guide itself. Notifications are
        // switched on before the grant is delivered, as they would be after a real grant.
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        notificationsEnabled(true);
        activity.onRequestPermissionsResult(PushPermissionUtils.REQUEST_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        guide.pause().stop().destroy();

        // One event per tap with value 1 (the guide's confirm, then the system permission button),
        // and the callback hears "result 1" exactly once.
        assertEquals(List.of("push_permission_guide_btn_click:1", "push_permission_btn_click:1"), PushTestEnv.EVENTS);
        assertEquals(List.of("result 1"), results);
    }

    @Test
    public void cancellingTheGuideIsADenial() {
        PushSdk.requestPushPermission(host, "Open settings", callback);
        ActivityController<PushPermissionActivity> guide = openGuide();
        // Cancel never asks the system. It logs guide click 0 and reports result 2.
        guide.get().findViewById(R.id.tv_cancel).performClick();
        guide.pause().stop().destroy();
        assertNull(shadowOf(guide.get()).getLastRequestedPermission());
        assertEquals(List.of("push_permission_guide_btn_click:0"), PushTestEnv.EVENTS);
        assertEquals(List.of("result 2"), results);
    }

    @Test
    public void aGuideRecreatedForAConfigurationChangeReportsOnlyOnce() {
        PushSdk.requestPushPermission(host, "Open settings", callback);
        ActivityController<PushPermissionActivity> guide = openGuide();
        // recreate replaces the guide as a configuration change would. Nothing is reported then,
        // and the later cancel still produces a single event and a single result.
        guide.recreate();
        assertEquals(List.of(), results);
        guide.get().findViewById(R.id.tv_cancel).performClick();
        guide.pause().stop().destroy();
        assertEquals(List.of("push_permission_guide_btn_click:0"), PushTestEnv.EVENTS);
        assertEquals(List.of("result 2"), results);
    }

    @Test
    public void aGuideWithoutItsButtonsEndsInAnError() {
        // The confirm id now points at large_title instead of a confirm button. The guide finishes
        // at once and reports IllegalArgumentException through onError.
        PushPermissionManager.get().setPushPermissionCustomUI(new CallerUI() {
            @Override
            public int getConfirmViewId() {
                return R.id.large_title;
            }
        });
        PushSdk.requestPushPermission(host, "Open settings", callback);
        ActivityController<PushPermissionActivity> guide = openGuide();
        assertTrue(guide.get().isFinishing());
        guide.pause().stop().destroy();
        assertEquals(List.of("error IllegalArgumentException"), results);
    }

    @Test
    public void theAppsOwnRequestCodeGetsItsResultThenTheSettingsPage() {
        // With the app's own request code, the SDK asks the system straight from the host using
        // code 77 and opens no guide. The app hands the outcome back through
        // notifyPushPermissionResult, which reports result 2 while notifications are still off.
        PushSdk.requestPushPermission(host, 77, "Open settings", callback);
        assertEquals(77, shadowOf(host).getLastRequestedPermission().requestCode);
        PushSdk.notifyPushPermissionResult(host, 77);
        assertEquals(List.of("result 2"), results);

        // Asked once already: only the settings page can turn notifications on now.
        assertTrue(PushSdk.isGotoSettingEnabled(host));
        // A second request goes to the app's notification settings page instead, shows the given
        // text as a toast and calls onGotoSetting.
        PushSdk.requestPushPermission(host, 77, "Open settings", callback);
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("Open settings", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("result 2", "setting"), results);
    }

    @Test
    public void alreadyEnabledAnswersAtOnce() {
        // Already enabled: no activity is started and "result 1" arrives synchronously.
        notificationsEnabled(true);
        PushSdk.requestPushPermission(host, "Open settings", callback);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(List.of("result 1"), results);
    }

    /**
     * Takes the intent the host last started, checks that it targets PushPermissionActivity and
     * runs that activity through setup with it.
     */
    private ActivityController<PushPermissionActivity> openGuide() {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PushPermissionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PushPermissionActivity.class, started).setup();
    }

    /**
     * Flips the shadow NotificationManager's enabled flag, which is what these tests use to stand
     * for the notification permission state.
     */
    private static void notificationsEnabled(boolean enabled) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(enabled);
    }
}
