/*
 * Keeps each local push as a PushEntity row and its contents as rows keyed by content id that
 * pushes may share. Each row has one RTC_WAKEUP system alarm whose PendingIntent is keyed by the
 * row id. saveAlarm writes the rows and sets the alarm; onAlarm shows one of the push's contents
 * when it fires, then re-arms a repeating push or marks it done. The remove methods cancel alarms
 * before deleting rows, and init must run before saving, removing or setting alarms, since those
 * take the system service from the stored Application.
 */
package com.minovex.push.local.alarm;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.local.data.db.PushDaoProxy;
import com.minovex.push.local.data.db.PushEntity;
import com.minovex.push.local.notification.LocalNotificationManager;
import com.minovex.push.util.PushLogUtil;
import com.minovex.push.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Local push scheduling: each push is a row of the push database and a system alarm that
 * AlarmReceiver hands back to onAlarm. Runs on PushWork.
 */
public class AlarmManager {
    /**
     * Carries the row id from alarmIntent to AlarmReceiver and back into onAlarm.
     */
    static final String EXTRA_PUSH_ROW_ID = "local_push_row_id";
    private static final AlarmManager INSTANCE = new AlarmManager();
    private final Random random = new Random();
    private Application application;

    public static AlarmManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    /**
     * Saves the push (replacing one with the same push id) and its contents, and sets its alarm.
     * Not infinite means shown once.
     */
    public void saveAlarm(LocalPushData data) {
        Map<String, NotificationContentEntity> contents = data.getContentDataMap();
        // A push without an id or contents is dropped before anything is stored or cancelled.
        if (TextUtils.isEmpty(data.getPushId()) || contents == null || contents.isEmpty()) {
            PushLogUtil.log("local push without id or contents, skip");
            return;
        }
        PushEntity entity = PushDaoProxy.query(data.getPushId());
        if (entity == null) {
            entity = new PushEntity();
            entity.setCreateTime(System.currentTimeMillis());
        } else {
            // The old alarm is cancelled through the row's current id; the entity keeps that id
            // for the save below.
            cancel(entity);
        }
        entity.setEventId(data.getPushId());
        entity.setPushTime(data.getPushTime());
        entity.setRepeatTime(data.getRepeatInterval());
        // -1 marks an endlessly repeating push and 1 a push shown once; onAlarm sets 0 once it is
        // done.
        entity.setRepeatCount(data.isInfiniteRepeat() ? -1 : 1);
        entity.setStatus(0);
        entity.setContents(new ArrayList<>(contents.keySet()));
        entity.setExtension(data.getExtension());
        entity.setDisturbType(data.getDisturbType());
        for (NotificationContentEntity content : contents.values()) {
            // Each non-zero resource id also gets its resource name stored beside it.
            content.setLargeIconResName(resourceName(content.getLargeIconRes()));
            content.setContentImageResName(resourceName(content.getContentImageRes()));
            content.setBgImageResName(resourceName(content.getBgImageRes()));
        }
        PushDaoProxy.saveContents(new ArrayList<>(contents.values()));
        // A repeating push whose start has passed is moved past now before its alarm is set; start
        // 1000, interval 300 and now 1700 give 1900.
        if (entity.getRepeatCount() == -1) {
            moveToNextTime(entity, false);
        }
        long rowId = PushDaoProxy.save(entity);
        // When save returns -1, the entity gets no id and no alarm is set.
        if (rowId == -1) {
            return;
        }
        entity.setId((int) rowId);
        setAlarm(entity);
    }

    public void removeAlarm(String eventId) {
        PushEntity entity = PushDaoProxy.query(eventId);
        if (entity == null) {
            return;
        }
        cancel(entity);
        PushDaoProxy.delete(entity);
        // Collected after the delete, so only the remaining pushes count, and a content another
        // push still lists is kept.
        Set<String> stillUsed = new HashSet<>();
        for (PushEntity other : PushDaoProxy.queryAllPush()) {
            if (other.getContents() != null) {
                stillUsed.addAll(other.getContents());
            }
        }
        if (entity.getContents() != null) {
            for (String contentId : entity.getContents()) {
                if (!stillUsed.contains(contentId)) {
                    PushDaoProxy.deleteContent(contentId);
                }
            }
        }
    }

    public void removeAllAlarm() {
        List<PushEntity> entities = PushDaoProxy.queryAllPush();
        // Alarms are cancelled first, while the rows can still give their ids.
        for (PushEntity entity : entities) {
            cancel(entity);
        }
        PushDaoProxy.deleteAllAlarm(entities);
        PushDaoProxy.deleteAllContents(PushDaoProxy.queryAllContents());
    }

    /**
     * Repeating pushes whose time has passed move on to their next time.
     */
    public void updateRepeatAlarm() {
        for (PushEntity entity : PushDaoProxy.queryRepeatAlarm()) {
            // Only rows whose time actually moved are saved.
            if (moveToNextTime(entity, false)) {
                PushDaoProxy.save(entity);
            }
        }
    }

    public void setAllAlarm() {
        for (PushEntity entity : PushDaoProxy.queryAllPush()) {
            // set with an equal PendingIntent replaces any alarm already set for that row, so
            // calling this again does not double alarms.
            setAlarm(entity);
        }
    }

    /**
     * An alarm fired: one of the push's contents is shown, then a repeating push is set for its
     * next time and any other is marked done.
     */
    void onAlarm(Application application, int rowId) {
        // The process may have been started by the alarm alone, before init ran, so the receiver's
        // Application is used.
        if (this.application == null) {
            init(application);
        }
        PushEntity entity = PushDaoProxy.query(rowId);
        // Status 1 or a repeat count of 0 means the push is finished, so a leftover alarm shows
        // nothing.
        if (entity == null || entity.getStatus() == 1 || entity.getRepeatCount() == 0) {
            return;
        }
        Map<String, NotificationContentEntity> contents = new HashMap<>();
        List<String> ids = new ArrayList<>();
        if (entity.getContents() != null) {
            // Contents no longer in the database are skipped; if none is left, nothing is shown,
            // but the push still moves on or is finished.
            for (String contentId : entity.getContents()) {
                NotificationContentEntity content = PushDaoProxy.queryContent(contentId);
                if (content != null) {
                    contents.put(contentId, content);
                    ids.add(contentId);
                }
            }
        }
        if (!ids.isEmpty()) {
            LocalPushData data = new LocalPushData.Builder()
                    .setPushId(entity.getEventId())
                    .setPushTime(entity.getPushTime())
                    .setRepeatInterval(entity.getRepeatTime())
                    .setIsInfiniteRepeat(entity.getRepeatCount() == -1)
                    .setContentDataMap(contents)
                    .setExtension(entity.getExtension())
                    .setDisturbType(entity.getDisturbType())
                    .setContentId(ids.get(random.nextInt(ids.size())))
                    .build();
            LocalNotificationManager.getInstance().show(this.application, data);
        }
        // An endless push with an interval of 0 or less is shown once and then finished like any
        // other.
        boolean again = entity.getRepeatTime() > 0 && entity.getRepeatCount() == -1;
        if (again) {
            moveToNextTime(entity, true);
        } else {
            entity.setRepeatCount(0);
            entity.setStatus(1);
        }
        PushDaoProxy.save(entity);
        if (again) {
            setAlarm(entity);
        }
    }

    /**
     * Moves a repeating push's time past now by whole intervals, and by one at least once it
     * fired; false when it was already ahead.
     */
    private boolean moveToNextTime(PushEntity entity, boolean fired) {
        long now = System.currentTimeMillis();
        long interval = entity.getRepeatTime();
        if (interval <= 0 || (!fired && entity.getPushTime() > now)) {
            return false;
        }
        // Java division truncates toward zero. With start 1000 and interval 300, now 1700 gives
        // 700 / 300 + 1 = 3 steps and time 1900. With fired true, start 2000 and now 1700, it
        // gives -300 / 300 + 1 = 0, raised to 1, so the time becomes 2300.
        long steps = Math.max(1, (now - entity.getPushTime()) / interval + 1);
        entity.setPushTime(entity.getPushTime() + steps * interval);
        return true;
    }

    /**
     * Kept beside a resource id, so an app update that renumbers resources still finds it.
     */
    private String resourceName(int resId) {
        // Id 0 means no resource, and null is stored for it.
        return resId == 0 ? null : ResourceUtil.getFullResourceName(application, resId);
    }

    private void setAlarm(PushEntity entity) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, entity.getPushTime(), alarmIntent(entity.getId()));
    }

    private void cancel(PushEntity entity) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(entity.getId()));
    }

    private PendingIntent alarmIntent(int rowId) {
        Intent intent = new Intent(application, AlarmReceiver.class).putExtra(EXTRA_PUSH_ROW_ID, rowId);
        // Using the row id as the request code keeps each push's PendingIntent apart, so cancel
        // finds the one set for that row; FLAG_UPDATE_CURRENT refreshes the extra, and a
        // mutability flag is required from Android 12 on.
        return PendingIntent.getBroadcast(application, rowId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
