/*
 * Single shared bridge to UserTagDispatcher: it turns the dispatcher's tag data into
 * AbUserTagData, forwards each change as a fresh snapshot, and passes flow domain tags back. Each
 * call catches any Throwable, so a missing or failing user tag SDK yields an empty snapshot or
 * does nothing instead of throwing.
 */
package com.drarania.abcenter.bridge;

import com.drarania.usertag.UserTagDispatcher;
import com.drarania.usertag.UserTagKey;
import com.drarania.usertag.UserTagData;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's door to the user tag SDK: snapshots of the user's tags, their changes, and the flow
 * domain tags handed back. Each call is guarded, as the user tag SDK's own bridge does.
 */
public class AbUserTagManager {

    private AbUserTagManager() {
    }

    public static AbUserTagManager get() {
        return Holder.instance;
    }

    /**
     * The holder class loads on the first get, which creates the single instance once and
     * thread-safely.
     */
    private static final class Holder {
        private static final AbUserTagManager instance = new AbUserTagManager();
    }

    public AbUserTagData generaAbUserTagData() {
        try {
            return create(UserTagDispatcher.get().getUserTagData());
        } catch (Throwable t) {
            // Empty tags, with null first app version and media source.
            return new AbUserTagData(new HashMap<>(), null, null);
        }
    }

    /**
     * First app version and media source are read from the same tag map and turned to text with
     * String.valueOf; absent ones stay null.
     */
    private static AbUserTagData create(UserTagData data) {
        Map<String, Object> tags = data.getAllTagMap();
        Object firstAppVersion = tags.get(UserTagKey.FIRST_APP_VERSION);
        Object mediaSource = tags.get(UserTagKey.MEDIA_SOURCE);
        return new AbUserTagData(tags, firstAppVersion == null ? null : String.valueOf(firstAppVersion),
                mediaSource == null ? null : String.valueOf(mediaSource));
    }

    public void observeAbUserTagChange(AbUserTagChangeListener listener) {
        // A null listener is ignored; each update is converted with create before the listener
        // sees it.
        if (listener == null) return;
        try {
            UserTagDispatcher.get().addUserTagUpdateListener(data -> listener.onChange(create(data)));
        } catch (Throwable ignored) {
        }
    }

    public void setPmFlowDomainTag(Map<String, String> flowDomainTag) {
        try {
            UserTagDispatcher.get().setPmFlowDomainTag(flowDomainTag);
        } catch (Throwable ignored) {
        }
    }

    public void setMoFlowDomainTag(Map<String, String> flowDomainTag) {
        try {
            UserTagDispatcher.get().setMoFlowDomainTag(flowDomainTag);
        } catch (Throwable ignored) {
        }
    }

    public interface AbUserTagChangeListener {
        void onChange(AbUserTagData abUserTagData);
    }
}
