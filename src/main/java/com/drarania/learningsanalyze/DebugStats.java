package com.drarania.learningsanalyze;

import com.drarania.learningsanalyze.repository.entity.EventEntity;

import java.util.List;

/**
 * Upload statistics of the auto-test mode; this build has no auto-test mode, so nothing is kept.
 */
public class DebugStats {
    private static final DebugStats INSTANCE = new DebugStats();

    public static DebugStats get() {
        return INSTANCE;
    }

    public void statsUploadInfo(List<EventEntity> events) {
    }

    public void statsEvent(EventEntity event, long commitId) {
    }

    public void statsUploadSuccessEvent(int count) {
    }

    public void statsUploadFailedEvent(long commitId) {
    }
}
