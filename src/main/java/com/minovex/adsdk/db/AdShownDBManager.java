/*
 * Records each ad display as a row in the SQLite table that DatabaseHelper defines, and reads the
 * rows back per ad type. insertShowRecord stamps a row with the current time. updateClickInfo
 * flags the newest row of a type as clicked. getShowRecordByTypes returns up to 50 unexpired rows
 * per type, oldest first, and deleteExpiredData prunes rows past the 36-hour window. Every method
 * opens its own database handle, closes it in finally and catches every Throwable, so failures
 * never reach the caller and show up only as missing rows or empty results.
 */
package com.minovex.adsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minovex.adsdk.cache.AdRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdShownDBManager {
    /**
     * 36 × 60 × 60 × 1000 = 129,600,000 ms. This is computed in int arithmetic, which stays below
     * Integer.MAX_VALUE before the value widens to long.
     */
    private static final long EXPIRATION_TIME = 36 * 60 * 60 * 1000; // 36 hour
    private final DatabaseHelper dbHelper;
    /**
     * Per-type row cap for getShowRecordByTypes. Rows beyond the newest 50 are left out of results
     * but stay stored until deleteExpiredData removes them.
     */
    private static final int CACHE_SIZE = 50;

    public AdShownDBManager(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * A null showId breaks the table's NOT NULL rule, so that row is not stored. clickInfo is
     * later read with Boolean.parseBoolean, so only "true", in any letter case, counts as clicked.
     */
    public void insertShowRecord(String adType, String json, String showId, String clickInfo) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.COLUMN_AD_TYPE, adType);
            values.put(DatabaseHelper.COLUMN_CONTENT, json);
            values.put(DatabaseHelper.COLUMN_TIMESTAMP, System.currentTimeMillis());
            values.put(DatabaseHelper.COLUMN_SHOW_ID, showId);
            values.put(DatabaseHelper.COLUMN_CLICK_INFO, clickInfo);
            db.insert(DatabaseHelper.TABLE_NAME, null, values);
        } catch (Throwable e) {
        } finally {
            close(db);
        }
    }

    /**
     * Returns a map keyed by each requested ad type. A type with no rows or a failed query still
     * gets an empty list, but if the database cannot be opened the map comes back with no entries.
     * A type given twice maps to one key, built twice.
     */
    public Map<String, List<AdRecord>> getShowRecordByTypes(String... adTypes) {
        Map<String, List<AdRecord>> result = new HashMap<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            long currentTime = System.currentTimeMillis();
            String[] columns = new String[]{DatabaseHelper.COLUMN_CONTENT, DatabaseHelper.COLUMN_CLICK_INFO, DatabaseHelper.COLUMN_TIMESTAMP};
            for (String adType : adTypes) {
                List<AdRecord> records = new ArrayList<>();
                Cursor cursor = null;
                // The current time is written into the SQL as a literal, while adType is bound as
                // an argument. A row qualifies while its age is under 129,600,000 ms: a row 35
                // hours old is returned, one 37 hours old is not.
                String selection = DatabaseHelper.COLUMN_AD_TYPE + " =? " +
                        "AND(" + currentTime + " - " + DatabaseHelper.COLUMN_TIMESTAMP + " < " + EXPIRATION_TIME + ")";
                String limit = String.valueOf(CACHE_SIZE);

                try {
                    cursor = db.query(
                            DatabaseHelper.TABLE_NAME,
                            columns,
                            selection,
                            new String[]{adType},
                            null,
                            null,
                            DatabaseHelper.COLUMN_TIMESTAMP + " DESC",
                            limit
                    );
                    // Rows whose content AdRecord.createAdRecord turns into null are skipped, so a
                    // list can hold fewer records than the query returned.
                    while (cursor.moveToNext()) {
                        String content = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_CONTENT));
                        String clickInfo = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_CLICK_INFO));
                        AdRecord adRecord = AdRecord.createAdRecord(content, AdRecord.AdState.SHOWN);
                        if (adRecord != null) {
                            adRecord.setClicked(Boolean.parseBoolean(clickInfo));
                            records.add(adRecord);
                        }
                    }
                } catch (Throwable e) {
                } finally {
                    close(cursor);
                }
                // The query sorts newest first so that LIMIT keeps the latest 50; reversing
                // restores oldest-first order, e.g. timestamps 30, 20, 10 become 10, 20, 30.
                Collections.reverse(records);
                result.put(adType, records);
            }
        } catch (Throwable e) {
        }finally {
            close(db);
        }
        return result;
    }

    /**
     * Marks only the single newest row of adType as clicked, whether or not it has expired. With
     * no row for that type, nothing is updated.
     */
    public void updateClickInfo(String adType) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getWritableDatabase();

            String query = "SELECT " + DatabaseHelper.COLUMN_ID +
                    " FROM " + DatabaseHelper.TABLE_NAME +
                    " WHERE " + DatabaseHelper.COLUMN_AD_TYPE + " = ?" +
                    " ORDER BY " + DatabaseHelper.COLUMN_TIMESTAMP + " DESC" +
                    " LIMIT 1";
            cursor = db.rawQuery(query, new String[]{adType});

            String latestId = null;
            if (cursor != null && cursor.moveToFirst()) {
                // The id is turned into a string so it can be bound as the update's selection
                // argument.
                latestId = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_ID)));
            }

            if (!TextUtils.isEmpty(latestId)) {
                ContentValues values = new ContentValues();
                values.put(DatabaseHelper.COLUMN_CLICK_INFO, "true");

                String selection = DatabaseHelper.COLUMN_ID + " = ?";
                String[] selectionArgs = {latestId};

                db.update(
                        DatabaseHelper.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs
                );
            }
        } catch (Throwable e) {
        } finally {
            close(cursor);
            close(db);
        }
    }

    /**
     * Deletes rows whose timestamp is earlier than now minus 129,600,000 ms. A row exactly 36
     * hours old survives this delete, yet getShowRecordByTypes already excludes it, because that
     * filter needs an age strictly below the limit.
     */
    public void deleteExpiredData( ) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            long expiryTime = System.currentTimeMillis() - EXPIRATION_TIME;
            db.delete(
                    DatabaseHelper.TABLE_NAME,
                    DatabaseHelper.COLUMN_TIMESTAMP + " < ?",
                    new String[]{String.valueOf(expiryTime)}
            );
        } catch (Throwable e) {
        } finally {
            close(db);
        }
    }


    /**
     * Both close helpers accept null and swallow close errors, so the finally blocks that call
     * them never throw.
     */
    private void close(SQLiteDatabase db) {
        try {
            if (db != null) {
                db.close();
            }
        } catch (Throwable e) {
        }
    }

    private void close(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
        }
    }
}
