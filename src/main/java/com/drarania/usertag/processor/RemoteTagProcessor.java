/*
 * Holds tags delivered in remote config, in two persisted stores (single values and lists)
 * mirrored by maps in the remote section of UserTagData. init rebuilds memory from the stores;
 * setConfig replaces them when a config result passes the base class's type check, first the
 * single-value tags and then the list tags. Each stored entry is the whole tag object as JSON,
 * while memory holds only the extracted value.
 */
package com.drarania.usertag.processor;

import android.app.Application;
import android.content.Context;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.config.ConfigData.UserProp.RemoteListUserTag;
import com.drarania.usertag.config.ConfigData.UserProp.RemoteUserTag;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.util.GsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 远程拉取下来的用户标签
 */
public class RemoteTagProcessor extends BaseUserTagProcessor {

    public RemoteTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter userTagInitParameter) {
        // 使用远程数据
        initUserTags(userTagInitParameter);
        // The two loads fill different maps, so their order does not change the result.
        initListUserTags(userTagInitParameter);
    }

    private void initUserTags(UserTagInitParameter userTagInitParameter) {
        SpManager.SharedProxy sp = getRemoteSharedProxy(userTagInitParameter.getContext());
        Map<String, ?> userTags = sp.getAll();
        if (userTags == null || userTags.isEmpty()) {
            return;
        }
        Map<String, String> tagDataMap = getUserTagData()
                .getRemoteTagData()
                .getAllTagData();
        for (Map.Entry<String, ?> entry : userTags.entrySet()) {
            // The stored string is the JSON written by RemoteUserTag.toJson in updateUserTags; it
            // is passed through the static RemoteUserTag.getTagValue to yield the value kept in
            // memory.
            tagDataMap.put(entry.getKey(),
                    RemoteUserTag.getTagValue(String.valueOf(entry.getValue())));
        }
    }

    private void initListUserTags(UserTagInitParameter userTagInitParameter) {
        SpManager.SharedProxy sp = getRemoteListSharedProxy(userTagInitParameter.getContext());
        Map<String, ?> listUserTags = sp.getAll();
        if (listUserTags == null || listUserTags.isEmpty()) {
            return;
        }
        Map<String, List<String>> userTags = getUserTagData()
                .getRemoteTagData()
                .getAllListTagData();
        for (Map.Entry<String, ?> entry : listUserTags.entrySet()) {
            // Two steps: RemoteListUserTag.getTagValue takes the stored JSON and yields a string
            // that GsonUtils.fromJson then parses into the list.
            String value = RemoteListUserTag
                    .getTagValue(String.valueOf(entry.getValue()));
            userTags.put(entry.getKey(), GsonUtils.fromJson(value));
        }
    }

    @Override
    public void setConfig(ConfigData config) {
        // Order matters: the list step removes its keys from the single-value store, so running it
        // second keeps a key that arrives as a list from being restored as a single value.
        updateUserTags(config);
        updateListUserTags(config);
    }

    private void updateUserTags(ConfigData config) {
        final ConfigData.UserProp userProp = config.getUserProp();
        if (userProp == null) {
            return;
        }
        final List<RemoteUserTag> remoteUserTags = userProp.getUserTags();
        // A missing or empty tag list returns before anything is cleared, so earlier remote tags
        // stay in place; only a non-empty list replaces them.
        if (remoteUserTags == null || remoteUserTags.isEmpty()) {
            return;
        }
        Application app = LifeCycleManager.get().getApplication();
        SpManager.SharedProxy sp = getRemoteSharedProxy(app);
        Map<String, String> dataAll = getUserTagData().getRemoteTagData().getAllTagData();
        // Full replacement: keys absent from the new config are dropped from both the store and
        // memory.
        sp.clear();
        dataAll.clear();
        for (RemoteUserTag remoteUserTag : remoteUserTags) {
            String key = remoteUserTag.getTagId();
            dataAll.put(key, remoteUserTag.getTagValue());
            // Memory gets the value alone, while the store gets the whole tag as JSON so init can
            // recover it.
            sp.setString(key, remoteUserTag.toJson());
        }
    }

    private void updateListUserTags(ConfigData config) {
        final ConfigData.UserProp userProp = config.getUserProp();
        if (userProp == null) {
            return;
        }
        final List<RemoteListUserTag> remoteListUserTags = userProp.getListUserTags();
        if (remoteListUserTags == null || remoteListUserTags.isEmpty()) {
            return;
        }
        Application app = LifeCycleManager.get().getApplication();
        SpManager.SharedProxy sp = getRemoteListSharedProxy(app);
        Map<String, List<String>> dataAll = getUserTagData().getRemoteTagData().getAllListTagData();
        sp.clear();
        dataAll.clear();
        SpManager.SharedProxy newSp = getRemoteSharedProxy(app);
        Map<String, String> newDataAll = getUserTagData().getRemoteTagData().getAllTagData();
        for (RemoteListUserTag remoteListUserTag : remoteListUserTags) {
            String key = remoteListUserTag.getTagId();
            dataAll.put(key, remoteListUserTag.getTagValueList());
            sp.setString(key, remoteListUserTag.toJson());
            // A key now delivered as a list is removed from the single-value store and map, so the
            // two remote kinds do not both hold it.
            newSp.remove(key);
            newDataAll.remove(key);
        }
    }

    private SpManager.SharedProxy getRemoteSharedProxy(Context context) {
        return SpManager.get().getRemoteSharedProxy(context);
    }

    private SpManager.SharedProxy getRemoteListSharedProxy(Context context) {
        return SpManager.get().getRemoteListSharedProxy(context);
    }

}
