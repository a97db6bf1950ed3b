package com.drarania.usertag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.drarania.usertag.af.AfDataManager;
import com.drarania.usertag.config.ConfigResultManager;
import com.drarania.usertag.debug.DebugTagOverride;
import com.drarania.usertag.deeplink.DeepLinkDataManager;
import com.drarania.usertag.luid.LuidManager;
import com.drarania.usertag.manager.DisObserveActivityManager;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.RelyTaskManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.provider.UserTagInnerProvider;
import com.minovex.adsdk.impression.AdRevenueManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Test support. Robolectric gives each test a new Application but keeps static state, so the
 * module's singletons are put back to a fresh process: each gets the fields of a newly built
 * instance. The stored preferences stay, as across a restart of the app.
 */
public final class UserTagTestEnv {
    static final String AUTHORITY = "com.drarania.app.unity.usertaginnerprovider";

    private UserTagTestEnv() {
    }

    /** A new process: fresh singletons, then the provider's start as at process start. */
    public static void restart() throws Exception {
        Object[] singletons = {DebugTagOverride.get(), SpManager.get(), RelyTaskManager.get(),
                DisObserveActivityManager.get(), LifeCycleManager.get(), AfDataManager.get(), LuidManager.get(),
                DeepLinkDataManager.get(), AdRevenueManager.get(), ConfigResultManager.get(),
                UserTagDispatcher.get(), UserTagDataManager.get(), UserTagProcessorManager.get()};
        for (Object singleton : singletons) {
            renew(singleton);
        }
        // as the platform installs the app's own providers at process start: with the Application as context
        Application app = RuntimeEnvironment.getApplication();
        new UserTagInnerProvider().attachInfo(app, app.getPackageManager().resolveContentProvider(AUTHORITY, 0));
    }

    public static UserTagInitParameter parameter() {
        Application app = RuntimeEnvironment.getApplication();
        return new UserTagInitParameter.Builder(app).setInstallTime(1_700_000_000_000L)
                .setProductionId("unity_game").setLearningsId("lid-1").setUuid("uuid-1").build();
    }

    /** The first activity of the app comes up. */
    public static void foreground() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work done on the request threads posts back). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static void renew(Object singleton) throws Exception {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(fresh);
            // a lambda field keeps the old one: it is bound to the instance that made it
            if (value != null && !value.getClass().isSynthetic()) {
                field.set(singleton, value);
            } else if (value == null && !Modifier.isStatic(field.getModifiers())) {
                field.set(singleton, null);
            }
        }
    }
}
