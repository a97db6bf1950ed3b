/*
 * Implements the store's queries on the RoomDatabase it is given. Reads go through db.query with
 * bound arguments and a cursor closed by try-with-resources. Writes go through the open helper's
 * writable database. Each insert writes the assigned row id back into the entity passed in, which
 * lets PropertiesManager replace the same row later. The three property saves share one helper
 * that inserts a new row or replaces an existing one by id.
 */
package com.drarania.learningsanalyze.repository.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * What Room's compiler would generate for AnalyzeDao; every value goes in as a parameter.
 */
public final class AnalyzeDao_Impl implements AnalyzeDao {
    private final RoomDatabase db;

    public AnalyzeDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public long insertEvent(EventEntity event) {
        ContentValues values = new ContentValues();
        values.put("commit_id", event.commitId);
        values.put("event_name", event.eventName);
        values.put("time", event.time);
        values.put("json", event.json);
        // id is left out so AUTOINCREMENT assigns it; the new row id is stored in the entity and
        // returned.
        return event.id = db.getOpenHelper().getWritableDatabase().insert("event", SQLiteDatabase.CONFLICT_ABORT, values);
    }

    @Override
    public long queryNewEventsMinCommitId(long utcZeroTime) {
        // MIN over no matching rows yields NULL, which queryLong turns into 0.
        return queryLong("SELECT MIN(commit_id) FROM event WHERE time >= ?", utcZeroTime);
    }

    @Override
    public long queryHistoryEventsMinCommitId(long utcZeroTime) {
        return queryLong("SELECT MIN(commit_id) FROM event WHERE time < ?", utcZeroTime);
    }

    @Override
    public List<EventEntity> queryEvents(long commitId) {
        List<EventEntity> events = new ArrayList<>();
        // ORDER BY id returns a batch's events in insertion order.
        try (Cursor c = db.query("SELECT id, commit_id, event_name, time, json FROM event WHERE commit_id = ? ORDER BY id", new Object[]{commitId})) {
            while (c.moveToNext()) {
                events.add(new EventEntity(c.getLong(0), c.getLong(1), c.getString(2), c.getLong(3), c.getString(4)));
            }
        }
        return events;
    }

    @Override
    public int deleteEvents(long commitId) {
        // Returns the number of rows removed, which is 0 when the batch has none.
        return db.getOpenHelper().getWritableDatabase().delete("event", "commit_id = ?", new Object[]{commitId});
    }

    @Override
    public long savePublicProperties(PublicPropertiesEntity entity) {
        // The public snapshot's JSON text is kept in the column named key.
        return entity.id = save("public_properties", "key", entity.id, entity.commitId, entity.key);
    }

    @Override
    public long saveUserProperties(UserPropertiesEntity entity) {
        return entity.id = save("user_properties", "json", entity.id, entity.commitId, entity.json);
    }

    @Override
    public long saveEventProperties(EventPropertiesEntity entity) {
        return entity.id = save("event_properties", "json", entity.id, entity.commitId, entity.json);
    }

    @Override
    public List<PublicPropertiesEntity> queryPublicProperties() {
        List<PublicPropertiesEntity> list = new ArrayList<>();
        // key is in backquotes because it is an SQL keyword; rows with the same commit id fall
        // back to row id order.
        try (Cursor c = db.query("SELECT id, commit_id, `key` FROM public_properties ORDER BY commit_id, id", null)) {
            while (c.moveToNext()) {
                list.add(new PublicPropertiesEntity(c.getLong(0), c.getLong(1), c.getString(2)));
            }
        }
        return list;
    }

    @Override
    public List<UserPropertiesEntity> queryUserProperties() {
        List<UserPropertiesEntity> list = new ArrayList<>();
        try (Cursor c = db.query("SELECT id, commit_id, json FROM user_properties ORDER BY commit_id, id", null)) {
            while (c.moveToNext()) {
                list.add(new UserPropertiesEntity(c.getLong(0), c.getLong(1), c.getString(2)));
            }
        }
        return list;
    }

    @Override
    public List<EventPropertiesEntity> queryEventProperties() {
        List<EventPropertiesEntity> list = new ArrayList<>();
        try (Cursor c = db.query("SELECT id, commit_id, json FROM event_properties ORDER BY commit_id, id", null)) {
            while (c.moveToNext()) {
                list.add(new EventPropertiesEntity(c.getLong(0), c.getLong(1), c.getString(2)));
            }
        }
        return list;
    }

    private long queryLong(String sql, long arg) {
        try (Cursor c = db.query(sql, new Object[]{arg})) {
            // Example: when no event is older than today, MIN gives one row holding NULL and 0 is
            // returned; events with commit ids 3 and 5 give 3.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        }
    }

    private long save(String table, String column, long id, long commitId, String text) {
        ContentValues values = new ContentValues();
        // With id 0 the column is omitted and a new id is assigned. With id > 0, CONFLICT_REPLACE
        // deletes the row that has that id and inserts this one, keeping the id.
        if (id > 0) {
            values.put("id", id);
        }
        values.put("commit_id", commitId);
        values.put(column, text);
        // Returns the row id, which equals id when one was given.
        return db.getOpenHelper().getWritableDatabase().insert(table, SQLiteDatabase.CONFLICT_REPLACE, values);
    }
}
