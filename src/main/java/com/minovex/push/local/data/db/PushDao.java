/*
 * Room data-access interface over two tables: alarm rows (PushEntity) and alarm_contents rows
 * (NotificationContentEntity), each read by event_id, listed in full, saved and deleted. Every
 * insert uses REPLACE, so saving a row whose key already exists overwrites it rather than failing.
 */
package com.minovex.push.local.data.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PushDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long save(PushEntity model);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(List<PushEntity> models);

    /**
     * The limit 1 returns a single row even if several share the event_id, and no match gives
     * null.
     */
    @Query("select * from alarm where event_id = :eventId limit 1")
    PushEntity query(String eventId);

    @Query("select * from alarm where id = :entityId")
    PushEntity query(int entityId);

    @Query("select * from alarm order by alarm_time")
    List<PushEntity> queryAllPush();

    @Query("select * from alarm where want_repeat =1 order by alarm_time")
    List<PushEntity> queryRepeatAlarm();

    @Delete
    void deleteAllAlarm(List<PushEntity> models);

    @Query("select * from alarm_contents")
    List<NotificationContentEntity> queryAllContents();

    @Delete
    void deleteAllContents(List<NotificationContentEntity> models);

    @Delete
    void delete(PushEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveContents(List<NotificationContentEntity> models);

    @Query("select * from alarm_contents where event_id = :eventId limit 1")
    NotificationContentEntity queryContent(String eventId);

    /**
     * Removes every content row with this event_id, whereas queryContent reads just one.
     */
    @Query("delete from alarm_contents where event_id = :eventId")
    void deleteContent(String eventId);

}
