/*
 * Mirrors the PmFlow domain tags between a persistent store from SpManager and the map returned by
 * getPmFlowDomainData(). init loads every stored entry into that map. setPmFlowDomainTag wipes
 * both sides and writes each accepted pair to each, so afterwards both hold the same keys. init
 * uses the context from its parameter, while the setter depends on LifeCycleManager already
 * holding the application.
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

public class PmFlowDomainProcessor extends BaseUserTagProcessor {

    public PmFlowDomainProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        SpManager.SharedProxy pmFlowDomainSharedProxy = getPmFlowDomainSharedProxy(parameter.getContext());
        Map<String, ?> pmFlowDomainMap = pmFlowDomainSharedProxy.getAll();
        // With nothing stored, init returns early and leaves the in-memory map untouched;
        // otherwise entries are merged in without clearing it first.
        if (pmFlowDomainMap == null || pmFlowDomainMap.isEmpty()) {
            return;
        }

        Map<String, String> tagMap = getUserTagData().getInnerTagData().getPmFlowDomainData();
        Set<? extends Map.Entry<String, ?>> entrys = pmFlowDomainMap.entrySet();
        for (Map.Entry<String, ?> entry : entrys) {
            tagMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }
    @Override
    public void setPmFlowDomainTag(Map<String, String> pmFlowDomainMap) {
        SpManager.SharedProxy pmFlowDomainSharedProxy = getPmFlowDomainSharedProxy(LifeCycleManager.get().getApplication());
        Map<String, String> tagMap = getUserTagData().getInnerTagData().getPmFlowDomainData();
        // Both copies are cleared before writing, so the argument fully replaces earlier tags and
        // a null or empty map leaves none.
        pmFlowDomainSharedProxy.clear();
        tagMap.clear();
        if (!DataProcessUtils.isMapNullOrEmpty(pmFlowDomainMap)) {
            Set<String> keys = pmFlowDomainMap.keySet();
            for (String key : keys) {
                // A pair is kept only when both key and value are non-empty; for example ("k", "")
                // is skipped and so ends up removed.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = pmFlowDomainMap.get(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // Memory and store are written together for each pair, which keeps them identical.
                tagMap.put(key, value);
                pmFlowDomainSharedProxy.setString(key, value);
            }
        }
    }

    private SpManager.SharedProxy getPmFlowDomainSharedProxy(Context context) {
        return SpManager.get().getPmFlowDomainSharedProxy(context);
    }

}
