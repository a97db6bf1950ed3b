/*
 * Creates the push and push_content tables together with Room's master table, and checks on each
 * open that their columns match. It also watches both tables for changes and hands out one lazily
 * created PushDao_Impl. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and
 * validates the tables. The delegate's onOpen hands the open connection to RoomDatabase before the
 * invalidation tracker starts. validate builds the expected TableInfo from plain lists of column
 * names and compares it with the table read from the database.
 */
package com.minovex.push.local.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Room implementation of PushDatabase, written by hand for the tables and columns PushDao_Impl's
 * SQL uses; Room.databaseBuilder finds it by name.
 */
public final class PushDatabase_Impl extends PushDatabase {
    /**
     * Passed to RoomOpenHelper as both the identity hash and the legacy hash, and written into
     * room_master_table; Room compares it with the stored value when the database opens.
     */
    private static final String IDENTITY_HASH = "minovex-push-db-1";
    /**
     * Column names, types and nullability here must agree with the lists given to validate in
     * onValidateSchema, or opening fails validation.
     */
    private static final String PUSH_SQL = "CREATE TABLE IF NOT EXISTS `push` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "`createTime` INTEGER NOT NULL, `pushTime` INTEGER NOT NULL, `randomDelayInterval` INTEGER NOT NULL, "
            + "`eventId` TEXT, `repeatCount` INTEGER NOT NULL, `repeatTime` INTEGER NOT NULL, `status` INTEGER NOT NULL, "
            + "`contents` TEXT, `extension` TEXT, `disturbType` INTEGER NOT NULL)";
    private static final String CONTENT_SQL = "CREATE TABLE IF NOT EXISTS `push_content` (`contentId` TEXT NOT NULL, "
            + "`title` TEXT, `content` TEXT, `largeIconRes` INTEGER NOT NULL, `largeIconResName` TEXT, `largeIconFilePath` TEXT, "
            + "`contentImageRes` INTEGER NOT NULL, `contentImageResName` TEXT, `contentImageFilePath` TEXT, `sound` TEXT, "
            + "`vibration` INTEGER NOT NULL, `bgColor` TEXT, `btnBgColor` TEXT, `btnContent` TEXT, `bgImageRes` INTEGER NOT NULL, "
            + "`bgImageResName` TEXT, `bgImageFilePath` TEXT, `largeTitle` TEXT, `largeContent` TEXT, `leftBtnText` TEXT, "
            + "`rightBtnText` TEXT, `styleTemplate` INTEGER NOT NULL, `smallContentColor` TEXT, `largeTitleColor` TEXT, "
            + "`largeContentColor` TEXT, `largeBtnTextColor` TEXT, PRIMARY KEY(`contentId`))";
    private volatile PushDao dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate version 1 matches the version in PushDatabase's @Database annotation.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(PUSH_SQL);
                db.execSQL(CONTENT_SQL);
                // Room reads its identity hash from this table's single row, whose id is 42.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the two data tables; room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `push`");
                db.execSQL("DROP TABLE IF EXISTS `push_content`");
            }

            // Nothing to do here, because createAllTables already builds every table.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Hands the open connection to RoomDatabase before the invalidation tracker is set
                // up on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The push table is checked first, and a failure returns at once, so the error
                // message names only one table.
                RoomOpenHelper.ValidationResult push = validate(db, "push", "id",
                        Arrays.asList("createTime", "pushTime", "randomDelayInterval", "repeatCount", "repeatTime", "status", "disturbType"),
                        Arrays.asList("eventId", "contents", "extension"));
                if (!push.isValid) {
                    return push;
                }
                return validate(db, "push_content", "contentId",
                        Arrays.asList("largeIconRes", "contentImageRes", "vibration", "bgImageRes", "styleTemplate"),
                        Arrays.asList("title", "content", "largeIconResName", "largeIconFilePath", "contentImageResName",
                                "contentImageFilePath", "sound", "bgColor", "btnBgColor", "btnContent", "bgImageResName",
                                "bgImageFilePath", "largeTitle", "largeContent", "leftBtnText", "rightBtnText",
                                "smallContentColor", "largeTitleColor", "largeContentColor", "largeBtnTextColor"));
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    /**
     * The key column (INTEGER for push, TEXT for push_content), then the INTEGER NOT NULL and the
     * TEXT columns.
     */
    private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, String table, String key,
                                                            List<String> numbers, List<String> texts) {
        Map<String, TableInfo.Column> columns = new HashMap<>();
        // The key gets primary key position 1, and its type is chosen by its name: "id" gives
        // INTEGER, and any other key gives TEXT. For example, validate(db, "push_content",
        // "contentId", ...) expects contentId TEXT NOT NULL as the key.
        columns.put(key, new TableInfo.Column(key, key.equals("id") ? "INTEGER" : "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (String name : numbers) {
            // Number columns are expected as INTEGER NOT NULL and outside the key.
            columns.put(name, new TableInfo.Column(name, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        for (String name : texts) {
            // Text columns are expected to be nullable.
            columns.put(name, new TableInfo.Column(name, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        // Expects empty sets of foreign keys and indices.
        TableInfo expected = new TableInfo(table, columns, new HashSet<>(), new HashSet<>());
        TableInfo found = TableInfo.read(db, table);
        // On a mismatch, the message carries both the expected and the found TableInfo, for
        // diagnosis.
        return expected.equals(found) ? new RoomOpenHelper.ValidationResult(true, null)
                : new RoomOpenHelper.ValidationResult(false, table + ": expected " + expected + " found " + found);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views; only push and push_content are
        // tracked.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "push", "push_content");
    }

    @Override
    public void clearAllTables() {
        // Deletes the rows and keeps the tables and the master row.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `push`");
        db.execSQL("DELETE FROM `push_content`");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> converters = new HashMap<>();
        // Tells Room which type converters PushDao_Impl needs.
        converters.put(PushDao.class, PushDao_Impl.getRequiredConverters());
        return converters;
    }

    @Override
    public PushDao getDao() {
        // Double-checked locking on the volatile field gives one PushDao_Impl per database
        // instance.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new PushDao_Impl(this);
                }
            }
        }
        return dao;
    }
}
