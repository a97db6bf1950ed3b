package com.drarania.learningsanalyze.repository.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.drarania.learningsanalyze.LearningsAnalytics;

/**
 * The learnings event store (Room, file learnings_analyze.db): events and the property snapshots.
 * Room finds the hand-written Database_Impl by name.
 */
public abstract class Database extends RoomDatabase {
    private static volatile Database instance;

    public static Database getInstance() {
        if (instance == null) {
            synchronized (Database.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(LearningsAnalytics.getInstance().getContext(), Database.class, "learnings_analyze.db").build();
                }
            }
        }
        return instance;
    }

    public abstract AnalyzeDao getDao();
}
