/*
 * Sends the first-open event at most once: on a cold start it reads a stored flag under
 * "key_first_open", sends only if it equals USER_FLAG_NEW, then overwrites it with USER_FLAG_OLD
 * so later cold starts skip it. A never-stored flag reads as USER_FLAG_INIT, and this class never
 * writes USER_FLAG_NEW.
 */
package com.drarania.analyze.inner.event;

import android.os.Bundle;

import com.drarania.analyze.event.InnerEvent;
import com.drarania.analyze.inner.InnerAnalyzeManager;
import com.drarania.analyze.util.SharedUtil;

public class FirstOpenEvent  extends InnerEvent {
    public static final int USER_FLAG_INIT = 0;
    public static final int USER_FLAG_NEW = 1;
    public static final int USER_FLAG_OLD = 2;

    public FirstOpenEvent() {
        super("learnings_first_open", new Bundle());
    }

    @Override
    public void onColdStartToForeground() {
        super.onColdStartToForeground();
        if (isNewUser()) {
            send();
            markSendEvent();
        }
    }

    private boolean isNewUser() {
       int userState = SharedUtil.getInt(InnerAnalyzeManager.getInstance().getContext(), "key_first_open", USER_FLAG_INIT);
       return userState == USER_FLAG_NEW;
    }

    private void markSendEvent() {
        SharedUtil.putInt(InnerAnalyzeManager.getInstance().getContext(), "key_first_open", USER_FLAG_OLD);
    }
}
