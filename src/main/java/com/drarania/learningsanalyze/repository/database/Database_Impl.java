/*
 * Supplies Room with the open helper for the schema and with the DAO. createOpenHelper wraps a
 * version-1 delegate in a RoomOpenHelper: on a new file it creates the four tables and writes the
 * identity hash into room_master_table, which RoomOpenHelper checks against HASH on later opens.
 * TABLES names the same four tables for dropping, clearing and invalidation tracking. A new table
 * therefore has to be added there as well as in createAllTables.
 */
package com.drarania.learningsanalyze.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * What Room's compiler would generate for Database: the schema, version 1.
 */
public final class Database_Impl extends Database {
    static final String[] TABLES = {"event", "public_properties", "user_properties", "event_properties"};
    private static final String HASH = "learnings-analyze-1";
    private volatile AnalyzeDao dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commit_id` INTEGER NOT NULL, `event_name` TEXT, `time` INTEGER NOT NULL, `json` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `public_properties` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commit_id` INTEGER NOT NULL, `key` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_properties` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commit_id` INTEGER NOT NULL, `json` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `event_properties` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commit_id` INTEGER NOT NULL, `json` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is where RoomOpenHelper reads the identity hash that it compares with
                // HASH when the file is opened again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Hands the opened database to RoomDatabase and sets up invalidation tracking on
                // it, which Room needs before queries run.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, HASH, HASH);
        return config.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so only the names in TABLES are tracked.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        for (String table : TABLES) {
            // Deletes rows but keeps the tables. AUTOINCREMENT counters in sqlite_sequence are not
            // reset, so new ids continue after the old ones.
            db.execSQL("DELETE FROM `" + table + "`");
        }
    }

    @Override
    public AnalyzeDao getDao() {
        // Double-checked creation on the volatile field gives each database one DAO, even when
        // several threads call at once.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new AnalyzeDao_Impl(this);
                }
            }
        }
        return dao;
    }
}
