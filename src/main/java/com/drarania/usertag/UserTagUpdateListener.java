package com.drarania.usertag;

/**
 * Told on the UI thread each time the tags change.
 */
public interface UserTagUpdateListener {
    void onUserTagUpdate(UserTagData userTagData);
}
