/*
 * Static wrappers around PushDatabase's singleton DAO that keep database failures away from
 * callers. Each method first calls dbInitRetry, so a missing instance gets one initRetry attempt,
 * and then forwards to the matching PushDao method. Any Throwable is logged through PushLogUtil
 * and turned into a fallback: -1 for save, null for single lookups, an empty list for list queries
 * and nothing for void calls. This includes the NullPointerException thrown when the instance is
 * still null after the retry.
 */
package com.minovex.push.local.data.db;

import com.minovex.push.util.PushLogUtil;

import java.util.ArrayList;
import java.util.List;

public class PushDaoProxy {

    private static final String TAG = "DBERROR";

    /**
     * Returns Room's row id on success and -1 on any failure, so callers should test for -1 rather
     * than catch.
     */
    public static long save(PushEntity model) {
        try {
            dbInitRetry();
            return PushDatabase.getInstance().getDao().save(model);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
            return -1;
        }
    }

    public static void save(List<PushEntity> models) {
        try {
            dbInitRetry();
            PushDatabase.getInstance().getDao().save(models);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
        }
    }

    /**
     * A null result means either no matching event_id or a failed call, and the two cannot be told
     * apart here.
     */
    public static PushEntity query(String eventId) {
        try {
            dbInitRetry();
            return PushDatabase.getInstance().getDao().query(eventId);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
            return null;
        }
    }

    public static PushEntity query(int entityId) {
        try {
            dbInitRetry();
            return PushDatabase.getInstance().getDao().query(entityId);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
            return null;
        }
    }

    /**
     * Falls back to a fresh empty ArrayList, so a failure looks the same as an empty alarm table.
     */
    public static List<PushEntity> queryAllPush() {
        try {
            dbInitRetry();
            return PushDatabase.getInstance().getDao().queryAllPush();
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
            return new ArrayList<>();
        }
    }

    public static List<PushEntity> queryRepeatAlarm() {
        try {
            dbInitRetry();
            return PushDatabase.getInstance().getDao().queryRepeatAlarm();
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
            return new ArrayList<>();
        }
    }

    public static void deleteAllAlarm(List<PushEntity> models) {
        try {
            dbInitRetry();
            PushDatabase.getInstance().getDao().deleteAllAlarm(models);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
        }
    }

    public static List<NotificationContentEntity> queryAllContents() {
        try {
            dbInitRetry();
            return PushDatabase.getInstance().getDao().queryAllContents();
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
            return new ArrayList<>();
        }
    }

    public static void deleteAllContents(List<NotificationContentEntity> models) {
        try {
            dbInitRetry();
            PushDatabase.getInstance().getDao().deleteAllContents(models);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
        }
    }

    public static void delete(PushEntity entity) {
        try {
            dbInitRetry();
            PushDatabase.getInstance().getDao().delete(entity);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
        }
    }

    public static void saveContents(List<NotificationContentEntity> notificationContentEntities) {
        try {
            dbInitRetry();
            PushDatabase.getInstance().getDao().saveContents(notificationContentEntities);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
        }
    }

    /**
     * The argument is matched against the event_id column of alarm_contents, despite the parameter
     * name.
     */
    public static NotificationContentEntity queryContent(String contentId) {
        try {
            dbInitRetry();
            return PushDatabase.getInstance().getDao().queryContent(contentId);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
            return null;
        }
    }

    /**
     * This method returns nothing, so a failed delete is visible only in the log.
     */
    public static void deleteContent(String contentId) {
        try {
            dbInitRetry();
            PushDatabase.getInstance().getDao().deleteContent(contentId);
        } catch (Throwable e) {
            PushLogUtil.logTraceError(e);
        }
    }

    /**
     * Calls initRetry only when no instance exists and does not check its outcome. A still-null
     * instance makes the following getDao call throw, and the caller's catch absorbs it.
     */
    private static void dbInitRetry() {
        if (PushDatabase.getInstance() == null) {
            PushDatabase.initRetry();
        }
    }
}
