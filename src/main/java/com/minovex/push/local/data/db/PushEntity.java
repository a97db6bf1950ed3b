/*
 * Carries one row of the push table; Room maps each field to the column of the same name created
 * by PushDatabase_Impl. The class holds no logic beyond getters, setters and toString, so any
 * rules on the values are kept by the code that reads and writes them.
 */
package com.minovex.push.local.data.db;


import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;
import java.util.Map;

/**
 * One scheduled local push (table push): repeatCount -1 repeats for ever, 0 is spent; status 1
 * is done; contents are content ids.
 */
@Entity(tableName = "push")
public class PushEntity {
    /**
     * When id is 0 at insert, SQLite assigns the next AUTOINCREMENT value.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private long createTime;
    private long pushTime;
    private long randomDelayInterval;
    private String eventId;
    private int repeatCount;
    private long repeatTime;
    private int status;
    /**
     * Stored in the TEXT column contents, so Room needs a type converter to turn the list into
     * text and back.
     */
    private List<String> contents;
    /**
     * Also stored as a single TEXT column through a converter; each key and value is a string.
     */
    private Map<String, String> extension;
    /**
     * Kept in the INTEGER NOT NULL column disturbType; nothing here gives it meaning.
     */
    private int disturbType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public long getRandomDelayInterval() {
        return randomDelayInterval;
    }

    public void setRandomDelayInterval(long randomDelayInterval) {
        this.randomDelayInterval = randomDelayInterval;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public long getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(long repeatTime) {
        this.repeatTime = repeatTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public int getDisturbType() {
        return disturbType;
    }

    public void setDisturbType(int disturbType) {
        this.disturbType = disturbType;
    }

    /**
     * Prints every field; contents and extension print through their own toString, and null ones
     * print as null.
     */
    @Override
    public String toString() {
        return "PushEntity{"
                + "id=" + id
                + ", createTime=" + createTime
                + ", pushTime=" + pushTime
                + ", randomDelayInterval=" + randomDelayInterval
                + ", eventId=" + eventId
                + ", repeatCount=" + repeatCount
                + ", repeatTime=" + repeatTime
                + ", status=" + status
                + ", contents=" + contents
                + ", extension=" + extension
                + ", disturbType=" + disturbType
                + "}";
    }
}
