/*
 * Opens adsdk.db at schema version 1 and creates its single latest_events table; AdShownDBManager
 * uses the column-name constants here for all its queries. Each row stores an ad type, a content
 * string, a millisecond timestamp, a required show id and a click flag kept as text.
 */
package com.minovex.adsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "latest_events";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_AD_TYPE = "ad_type";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_SHOW_ID = "showId";
    public static final String COLUMN_CLICK_INFO = "clickInfo";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "adsdk.db";
    /**
     * The autoincrement _id gives every row a distinct key, which updateClickInfo uses to update
     * exactly one row.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_AD_TYPE + " TEXT, " +
                    COLUMN_CONTENT + " TEXT, " +
                    COLUMN_TIMESTAMP + " INTEGER, " +
                    COLUMN_SHOW_ID + " TEXT NOT NULL, " +
                    COLUMN_CLICK_INFO + " TEXT" +
                    ");";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it, so every stored display record is
        // discarded rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
