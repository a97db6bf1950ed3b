package com.drarania.learningsanalyze.upload;

import android.os.Bundle;

/**
 * Decides, per written event (args holds "event_name"), whether the current batch is closed and
 * whether an upload starts.
 */
public interface SendStrategy {
    boolean isNeedUpload(Bundle args);

    boolean isMergeCommitId(Bundle args);
}
