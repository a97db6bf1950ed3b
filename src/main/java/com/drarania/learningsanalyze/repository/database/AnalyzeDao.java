package com.drarania.learningsanalyze.repository.database;

import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;

import java.util.List;

/**
 * Queries of the learnings event store. A min commit id of 0 means no such events.
 */
public interface AnalyzeDao {
    long insertEvent(EventEntity event);

    /** Smallest commit id among events of today (UTC), time >= utcZeroTime. */
    long queryNewEventsMinCommitId(long utcZeroTime);

    /** Smallest commit id among older events, time < utcZeroTime. */
    long queryHistoryEventsMinCommitId(long utcZeroTime);

    List<EventEntity> queryEvents(long commitId);

    int deleteEvents(long commitId);

    /** Inserts, or replaces the row with the same id when id > 0; returns the row id. */
    long savePublicProperties(PublicPropertiesEntity entity);

    long saveUserProperties(UserPropertiesEntity entity);

    long saveEventProperties(EventPropertiesEntity entity);

    /** Each in ascending commit id order. */
    List<PublicPropertiesEntity> queryPublicProperties();

    List<UserPropertiesEntity> queryUserProperties();

    List<EventPropertiesEntity> queryEventProperties();
}
