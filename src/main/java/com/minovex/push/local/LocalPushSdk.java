/*
 * Entry point for scheduling local notifications. init, guarded by a static flag, sets up data
 * storage, the database, the alarm manager and the notification manager in that order. It then
 * queues a task that refreshes repeating alarms and sets all stored alarms. savePush, removePush
 * and removeAllPush only queue the matching alarm operation on PushWork, so their effects are
 * asynchronous.
 */
package com.minovex.push.local;

import android.app.Application;

import com.minovex.push.data.DataManager;
import com.minovex.push.local.alarm.AlarmManager;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.PushDatabase;
import com.minovex.push.local.notification.IDisplayNotification;
import com.minovex.push.local.notification.LocalNotificationManager;
import com.minovex.push.thread.PushWork;

public class LocalPushSdk {
    public static boolean isInit = false;
    public static final String LOCAL_EXTENSION_KEY = "local_push_extension_key";

    /**
     * Builder-style settings passed whole to LocalNotificationManager. Only the application is
     * required, and the other fields stay null unless a setter is called.
     */
    public static class InitParameter {
        private final Application application;
        private IDisplayNotification displayNotification;
        private Integer smallIcon;

        private InitParameter(Application application) {
            this.application = application;
        }

        public static InitParameter create(Application application) {
            return new InitParameter(application);
        }

        public InitParameter setDisplayNotification(IDisplayNotification displayNotification) {
            this.displayNotification = displayNotification;
            return this;
        }

        private String smallIconBackGroundColor;

        public InitParameter setSmallIcon(int id) {
            smallIcon = id;
            return this;
        }

        public InitParameter setSmallIconBackGroundColor(String color) {
            smallIconBackGroundColor = color;
            return this;
        }

        public IDisplayNotification getDisplayNotification() {
            return displayNotification;
        }

        public String getSmallIconBackGroundColor() {
            return smallIconBackGroundColor;
        }

        public Integer getSmallIcon() {
            return smallIcon;
        }
    }

    public static void init(InitParameter initParameter) {
        // A second call returns at once, so parameters passed in later calls are ignored.
        if (isInit) {
            return;
        }
        Application application = initParameter.application;

        DataManager.getInstance().init(application);
        PushDatabase.init(application);
        AlarmManager.getInstance().init(application);
        LocalNotificationManager.getInstance().init(initParameter);

        // Alarm scheduling is deferred to the PushWork task, where repeat alarms are updated
        // before all alarms are set.
        PushWork.postSafely(() -> {
            AlarmManager.getInstance().updateRepeatAlarm();
            AlarmManager.getInstance().setAllAlarm();
        });

        // isInit becomes true right after the task is queued, before the alarms have actually been
        // set.
        isInit = true;

    }

    /**
     * This method does not check isInit, so it relies on whatever state AlarmManager has when the
     * queued task runs.
     */
    public static void savePush(LocalPushData localPushData) {
        PushWork.postSafely(() -> AlarmManager.getInstance().saveAlarm(localPushData));
    }

    public static void removePush(String eventId) {
        PushWork.postSafely(() -> AlarmManager.getInstance().removeAlarm(eventId));
    }

    public static void removeAllPush() {
        PushWork.postSafely(() -> AlarmManager.getInstance().removeAllAlarm());
    }
}
