/*
 * Keeps tags set by the host app in two persisted stores, one for single string values and one for
 * string lists saved as JSON, each mirrored by a map in the local section of UserTagData. init
 * copies both stores into memory. addLocalTag writes memory and the store for its kind, then
 * deletes the same key from the other kind, so after an add the key is held only as the kind just
 * written. removeLocalTag deletes the key from all four places.
 */
package com.drarania.usertag.processor;

import android.app.Application;
import android.content.Context;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.util.GsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 本地业务方存储的用户标签
 */
public class LocalTagProcessor extends BaseUserTagProcessor {

    public LocalTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter userTagInitParameter) {
        initUserTags(userTagInitParameter);
        initListUserTags(userTagInitParameter);
    }

    private void initUserTags(UserTagInitParameter userTagInitParameter) {
        SpManager.SharedProxy sp = getLocalSharedProxy(userTagInitParameter.getContext());
        // Values may come back as non-string preference types; String.valueOf turns each into
        // text, so a stored int 3 becomes "3" in memory.
        Map<String, ?> userTags = sp.getAll();
        // A missing or empty store leaves the memory map untouched; entries already in it are
        // kept, since this loop only adds.
        if (userTags == null || userTags.isEmpty()) {
            return;
        }
        Map<String, String> tagDataMap = getUserTagData()
                .getLocalTagData()
                .getAllTagData();
        for (Map.Entry<String, ?> entry : userTags.entrySet()) {
            tagDataMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    private void initListUserTags(UserTagInitParameter userTagInitParameter) {
        SpManager.SharedProxy sp = getLocalListSharedProxy(userTagInitParameter.getContext());
        Map<String, ?> listUserTags = sp.getAll();
        if (listUserTags == null || listUserTags.isEmpty()) {
            return;
        }
        Map<String, List<String>> userTags = getUserTagData()
                .getLocalTagData()
                .getAllListTagData();
        for (Map.Entry<String, ?> entry : listUserTags.entrySet()) {
            // Each list is kept as a JSON string and parsed back with GsonUtils.fromJson, the
            // reverse of the toJson call in the list form of addLocalTag.
            String value = String.valueOf(entry.getValue());
            userTags.put(entry.getKey(), GsonUtils.fromJson(value));
        }
    }

    @Override
    public void addLocalTag(String key, String value) {
        final Application app = LifeCycleManager.get().getApplication();
        final SpManager.SharedProxy sp = getLocalSharedProxy(app);
        final Map<String, String> dataAll = getUserTagData().getLocalTagData().getAllTagData();
        dataAll.put(key, value);
        sp.setString(key, value);
        // Drops any list tag under the same key, so a key switched from list to string is not read
        // back as both.
        removeKey(key,
                getLocalListSharedProxy(app),
                getUserTagData().getLocalTagData().getAllListTagData());
    }

    @Override
    public void addLocalTag(String key, List<String> value) {
        final Application app = LifeCycleManager.get().getApplication();
        final SpManager.SharedProxy sp = getLocalListSharedProxy(app);
        final Map<String, List<String>> dataAll = getUserTagData().getLocalTagData().getAllListTagData();
        dataAll.put(key, value);
        sp.setString(key, GsonUtils.toJson(value));
        // Mirror of the string case: a string tag under this key is removed once the key is stored
        // as a list.
        removeKey(key,
                getLocalSharedProxy(app),
                getUserTagData().getLocalTagData().getAllTagData());
    }

    /**
     * Clears one key from one preferences store and its matching memory map; the caller picks
     * which pair.
     */
    private void removeKey(String key, SpManager.SharedProxy sp, Map<?, ?> dataAll) {
        sp.remove(key);
        dataAll.remove(key);
    }

    @Override
    public void removeLocalTag(String key) {
        final Application app = LifeCycleManager.get().getApplication();
        removeKey(key,
                getLocalSharedProxy(app),
                getUserTagData().getLocalTagData().getAllTagData());
        removeKey(key,
                getLocalListSharedProxy(app),
                getUserTagData().getLocalTagData().getAllListTagData());
    }

    private SpManager.SharedProxy getLocalSharedProxy(Context context) {
        return SpManager.get().getLocalSharedProxy(context);
    }

    private SpManager.SharedProxy getLocalListSharedProxy(Context context) {
        return SpManager.get().getLocalListSharedProxy(context);
    }

}
