/*
 * Restores AppsFlyer data and campaign tags from storage at init, then takes in fresh AF maps and
 * config results. setAfData persists the map as JSON and copies media source, campaign and agency
 * into the inner tag data. It then hands an AfData to AfDataManager and starts a new config
 * request. setConfig stores the optimize goal and model and rebuilds the UA ad tag file, so the
 * next init reads them back.
 */
package com.drarania.usertag.processor.inner;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.af.AfData;
import com.drarania.usertag.af.AfDataManager;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.config.ConfigResultManager;
import com.drarania.usertag.debug.DebugTagOverride;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * AppsFlyer conversion data (kept as JSON in the inner store, sent with every config request) and the
 * campaign tags the tag server derives from it: optimize goal/model and the UA ad tags (own store).
 */
public class AfTagProcessor extends BaseUserTagProcessor {
    /**
     * Keys in the inner store; the UA ad tags are kept in their own file, where getAll and clear
     * cover exactly that map.
     */
    private static final String SP_KEY_AF_DATA = "sp_key_af_data";
    private static final String SP_KEY_OPTIMIZE_GOAL = "sp_key_optimize_goal";
    private static final String SP_KEY_OPTIMIZE_MODEL = "sp_key_optimize_model";

    public AfTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        Context context = parameter.getContext();
        Map<String, String> afData = getLocalAfData(context);
        if (!DataProcessUtils.isMapNullOrEmpty(afData)) {
            // Restoring at start passes false for notify, while setAfData passes true, so only
            // fresh data carries the flag to AfDataManager.
            applyAfData(afData, false);
        }
        UserTagData.InnerTagData inner = getUserTagData().getInnerTagData();
        // Empty when no goal was ever stored, since setConfig stores only non-empty values.
        inner.setOptimizeGoal(getInnerSharedProxy(context).getString(SP_KEY_OPTIMIZE_GOAL, ""));
        inner.setOptimizeModel(getInnerSharedProxy(context).getString(SP_KEY_OPTIMIZE_MODEL, ""));
        // Every entry in the UA file is a tag, so getAll restores the whole map; String.valueOf
        // turns any non-string value into text.
        for (Map.Entry<String, ?> entry : getUaAdTagSharedProxy(context).getAll().entrySet()) {
            inner.getUaAdTagData().put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Stores the data, tells the AF listeners and asks the tag server again with it.
     */
    @Override
    public void setAfData(Map<String, String> afData) {
        // Works on a copy, so the caller's map stays unchanged by the override and the later
        // steps.
        Map<String, String> data = DebugTagOverride.get().applyToAfMap(new HashMap<>(afData));
        // Stored before applying and requesting, so a restart after this point restores the same
        // data in init.
        getInnerSharedProxy(LifeCycleManager.get().getApplication())
                .setString(SP_KEY_AF_DATA, new JSONObject(data).toString());
        applyAfData(data, true);
        // Asked last, when the inner tag data already holds the new media source and campaign
        // fields.
        ConfigResultManager.get().localAfRequestConfig();
    }

    private void applyAfData(Map<String, String> map, boolean notify) {
        AfData afData = new AfData(map);
        UserTagData.InnerTagData inner = getUserTagData().getInnerTagData();
        inner.setMediaSource(afData.getMediaSource());
        inner.setCampaignId(afData.getCampaignId());
        inner.setCampaignName(afData.getCampaignName());
        inner.setAgency(afData.getAgency());
        AfDataManager.get().setAfData(afData, notify);
    }

    /**
     * An empty or missing value keeps the current one; a non-empty UA ad tag map replaces the old.
     */
    @Override
    public void setConfig(ConfigData config) {
        Application app = LifeCycleManager.get().getApplication();
        UserTagData.InnerTagData inner = getUserTagData().getInnerTagData();
        Map<String, String> campaignProp = config.getCampaignProp();
        if (!DataProcessUtils.isMapNullOrEmpty(campaignProp)) {
            // Example: {optimize_goal: "cpi", optimize_model: ""} stores and sets the goal "cpi"
            // but leaves the earlier model in place.
            String goal = campaignProp.get("optimize_goal");
            if (!TextUtils.isEmpty(goal)) {
                getInnerSharedProxy(app).setString(SP_KEY_OPTIMIZE_GOAL, goal);
                inner.setOptimizeGoal(goal);
            }
            String model = campaignProp.get("optimize_model");
            if (!TextUtils.isEmpty(model)) {
                getInnerSharedProxy(app).setString(SP_KEY_OPTIMIZE_MODEL, model);
                inner.setOptimizeModel(model);
            }
        }
        Map<String, String> uaAdTag = config.getUaAdTag();
        if (!DataProcessUtils.isMapNullOrEmpty(uaAdTag)) {
            SpManager.SharedProxy sp = getUaAdTagSharedProxy(app);
            // File and in-memory map are emptied first, so tags missing from the new map are
            // dropped.
            sp.clear();
            inner.getUaAdTagData().clear();
            for (Map.Entry<String, String> entry : uaAdTag.entrySet()) {
                // Entries with an empty key or value are skipped, so {a: "1", b: ""} leaves only a
                // in both places.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    sp.setString(entry.getKey(), entry.getValue());
                    inner.getUaAdTagData().put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * The stored AF data; null when none is stored or it can't be read.
     */
    public static Map<String, String> getLocalAfData(Context context) {
        // Reads the JSON that setAfData wrote. Any parse failure gives null rather than a partly
        // filled map.
        String data = getInnerSharedProxy(context).getString(SP_KEY_AF_DATA, "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(data);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns a non-string JSON value into its text form, so every value comes
                // back as a string.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static SpManager.SharedProxy getUaAdTagSharedProxy(Context context) {
        return SpManager.get().getUaAdTagSharedProxy(context);
    }
}
