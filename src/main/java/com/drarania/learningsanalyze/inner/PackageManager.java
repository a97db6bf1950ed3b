package com.drarania.learningsanalyze.inner;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarania.learningsanalyze.LearningsAnalytics;

/**
 * Owns the current commit id: the batch that newly written events join. Ids start at 1, go up by
 * one per closed batch and are kept in preferences.
 */
public class PackageManager {
    public static final Object LOCK = new Object();
    private static final String KEY_COMMIT_ID = "key_commit_id";
    private static final PackageManager INSTANCE = new PackageManager();

    private long currentCommitId;

    public static PackageManager getInstance() {
        return INSTANCE;
    }

    public long getCurrentCommitId() {
        synchronized (LOCK) {
            if (currentCommitId <= 0) {
                currentCommitId = prefs().getLong(KEY_COMMIT_ID, 1);
            }
            return currentCommitId;
        }
    }

    public void updateCurrentCommitId() {
        synchronized (LOCK) {
            currentCommitId = getCurrentCommitId() + 1;
            prefs().edit().putLong(KEY_COMMIT_ID, currentCommitId).apply();
        }
    }

    private SharedPreferences prefs() {
        return LearningsAnalytics.getInstance().getContext().getSharedPreferences("learnings_analyze", Context.MODE_PRIVATE);
    }
}
