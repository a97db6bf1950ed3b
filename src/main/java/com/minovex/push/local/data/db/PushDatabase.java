/*
 * Keeps one process-wide Room database for local pushes, opened by init and read through
 * getInstance. Init also remembers the Application, so initRetry can try to open it again after a
 * failure without the caller passing it.
 */
package com.minovex.push.local.data.db;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.minovex.push.util.PushLogUtil;

/**
 * The local push database (tables push and push_content); PushDatabase_Impl is its Room
 * implementation.
 */
@Database(entities = {PushEntity.class, NotificationContentEntity.class}, version = 1, exportSchema = false)
public abstract class PushDatabase extends RoomDatabase {
    private static final String DB_NAME = "minovex_push.db";
    // Stored even when the build throws, which is what lets initRetry try again later.
    private static Application sApplication;
    private static volatile PushDatabase sInstance;

    public static synchronized void init(Application application) {
        sApplication = application;
        // Only the first successful build counts; later calls just replace the stored Application.
        if (sInstance == null) {
            try {
                sInstance = Room.databaseBuilder(application, PushDatabase.class, DB_NAME).build();
            } catch (Throwable e) {
                PushLogUtil.logTraceError(e);
            }
        }
    }

    /**
     * Null before init or when opening failed.
     */
    public static PushDatabase getInstance() {
        return sInstance;
    }

    // Does nothing before the first init call.
    public static void initRetry() {
        if (sApplication != null) {
            init(sApplication);
        }
    }

    public abstract PushDao getDao();
}
