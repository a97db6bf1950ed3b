/*
 * Requests an immediate upload, and a merged commit id, only for bundles whose event_name is
 * app_start or app_end.
 */
package com.drarania.learningsanalyze.upload;

import android.os.Bundle;

public class SendWithEventType implements SendStrategy{

    @Override
    public boolean isNeedUpload(final Bundle args) {
        if (args != null) {
            // A missing event_name reads as empty, so it never triggers an upload.
            String event_name = args.getString("event_name", "");
            return event_name.equals("app_start") || event_name.equals("app_end");
        }
        return false;
    }

    @Override
    public boolean isMergeCommitId(final Bundle args) {
        return isNeedUpload(args);
    }
}
