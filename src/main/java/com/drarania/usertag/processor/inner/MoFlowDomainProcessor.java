/*
 * Keeps the in-memory MoFlow domain tag map in step with a persistent key-value store. init copies
 * every stored entry into the map returned by getMoFlowDomainData(). setMoFlowDomainTag replaces
 * the contents of both the store and that map with the same filtered pairs. The store comes from
 * SpManager, opened with the context in the init parameter or, on set, with the application held
 * by LifeCycleManager.
 */
package com.drarania.usertag.processor.inner;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;

import java.util.Map;
import java.util.Set;

public class MoFlowDomainProcessor extends BaseUserTagProcessor {

    public MoFlowDomainProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        SpManager.SharedProxy moFlowDomainSharedProxy = getMoFlowDomainSharedProxy(parameter.getContext());
        Map<String, ?> moFlowDomainMap = moFlowDomainSharedProxy.getAll();

        // Stored entries are added on top of what the map already holds: stored keys overwrite,
        // and other keys stay.
        if (!DataProcessUtils.isMapNullOrEmpty(moFlowDomainMap)) {
            Map<String, String> tagMap = getUserTagData().getInnerTagData().getMoFlowDomainData();
            Set<? extends Map.Entry<String, ?>> entrys = moFlowDomainMap.entrySet();
            for (Map.Entry<String, ?> entry : entrys) {
                // Stored values come back loosely typed, so String.valueOf turns each one into
                // text.
                tagMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

    }
    @Override
    public void setMoFlowDomainTag(Map<String, String> moFlowDomainMap) {
        SpManager.SharedProxy moFlowDomainSharedProxy = getMoFlowDomainSharedProxy(LifeCycleManager.get().getApplication());
        Map<String, String> tagMap = getUserTagData().getInnerTagData().getMoFlowDomainData();
        // Clearing both copies first makes each call a full replacement: with {a=1} saved and
        // {b=2} passed in, only b remains, and a null or empty argument erases everything.
        moFlowDomainSharedProxy.clear();
        tagMap.clear();
        if (!DataProcessUtils.isMapNullOrEmpty(moFlowDomainMap)) {
            Set<String> keys = moFlowDomainMap.keySet();
            for (String key : keys) {
                // A pair with an empty key or value is skipped, so after the clear above it is
                // gone from both copies.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = moFlowDomainMap.get(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                tagMap.put(key, value);
                moFlowDomainSharedProxy.setString(key, value);
            }
        }
    }

    private SpManager.SharedProxy getMoFlowDomainSharedProxy(Context context) {
        return SpManager.get().getMoFlowDomainSharedProxy(context);
    }

}
