/*
 * Manages three groups of internal tags that arrive in config results of type ALL or AF_PUSH_API:
 * a key-value map saved as one JSON object in the inner preferences store, an optimize goal and an
 * optimize model saved there as two strings, and a UA ad tag map kept in a preferences store of
 * its own. init loads all three from storage into the inner section of UserTagData; setConfig
 * overwrites each group only when the config carries data for it, writing storage as well as
 * memory. The static hasAfPushApiData lets callers check for saved map data without an instance.
 */
package com.drarania.usertag.processor.inner;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.config.ConfigResultManager;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;
import com.drarania.usertag.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AfPushApiTagProcessor extends BaseUserTagProcessor {

    private final String TAG = "UserTag_AfPushApiTagProcessor";

    /**
     * Static because the static getLocalAfPushApiData reads it; the two keys below are used only
     * from instance methods.
     */
    private static final String SP_KEY_AF_PUSH_API = "sp_key_af_push_api";
    private final String SP_KEY_OPTIMIZE_GOAL_AF_PUSH_API = "sp_key_optimize_goal_af_push_api";
    private final String SP_KEY_OPTIMIZE_MODEL_AF_PUSH_API = "sp_key_optimize_model_af_push_api";

    public AfPushApiTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter userTagInitParameter) {
        Context context = userTagInitParameter.getContext();
        setAfPushApiData(context);
        // The optimize values are always set, falling back to empty strings when nothing was
        // saved, while the two map loads return early on empty storage.
        setAfPushApiOptimizeData(context);
        setAfPushApiUaAdTagData(context);
    }

    private void setAfPushApiData(Context context) {
        final UserTagData.InnerTagData innerTagData = getUserTagData().getInnerTagData();
        final Map<String, String> localAfPushApiData = getLocalAfPushApiData(context);
        if (DataProcessUtils.isMapNullOrEmpty(localAfPushApiData)) {
            LogUtils.log(TAG, "local afPushApiData is empty");
            return;
        }
        // putAll adds to whatever the map already holds; stored keys overwrite existing ones with
        // the same name.
        innerTagData.getAfPushApiData().putAll(localAfPushApiData);
    }

    private void setAfPushApiOptimizeData(Context context) {
        final UserTagData.InnerTagData innerTagData = getUserTagData().getInnerTagData();
        innerTagData.setAfPushApiOptimizeGoal(getLocalAfPushApiOptimizeGoal(context));
        innerTagData.setAfPushApiOptimizeModel(getAfPushApiLocalOptimizeModel(context));
    }

    private void setAfPushApiUaAdTagData(Context context) {
        final SpManager.SharedProxy sp = getAfPushApiUaAdTagSharedProxy(context);
        final Map<String, ?> uaAdTagData = sp.getAll();
        if (DataProcessUtils.isMapNullOrEmpty(uaAdTagData)) {
            LogUtils.log(TAG, "local afPushApiUaAdTagData is empty");
            return;
        }
        final Map<String, String> dataMap = getUserTagData().getInnerTagData()
                .getAfPushApiUaAdTagData();
        for (Map.Entry<String, ?> entry : uaAdTagData.entrySet()) {
            // value一定是转为String类型的
            dataMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    @Override
    public void setConfig(ConfigData config) {
        Application app = LifeCycleManager.get().getApplication();
        updateAfPushApiData(app, config);
        // The three updates are independent; a group missing from the config is skipped and keeps
        // its earlier values.
        updateAfPushApiOptimizeData(app, config);
        updatePushApiUaAdTagData(app, config);
    }

    /**
     * Accepts AF_PUSH_API where the base check accepts EXCLUDE_AF_PUSH_API, so this processor
     * handles the result type the base check rejects, and both accept ALL.
     */
    @Override
    public boolean canSetConfig(ConfigResultManager.ConfigResultType type) {
        return type == ConfigResultManager.ConfigResultType.ALL
                || type == ConfigResultManager.ConfigResultType.AF_PUSH_API;
    }

    private void updateAfPushApiData(Context context, ConfigData config) {
        final Map<String, String> dataInMemory = getUserTagData().getInnerTagData().getAfPushApiData();
        final Map<String, String> remoteData = config.getAfPushApiTag();
        if (DataProcessUtils.isMapNullOrEmpty(remoteData)) {
            LogUtils.log(TAG, "remote afPushApiData is empty");
            return;
        }
        // The map is saved before memory is swapped; saveAfPushApiData swallows any error, so
        // memory is replaced even when the write fails.
        saveAfPushApiData(context, remoteData);
        // Clear then putAll replaces memory wholesale: keys not in the remote map are dropped.
        dataInMemory.clear();
        dataInMemory.putAll(remoteData);
    }

    private void updateAfPushApiOptimizeData(Context context, ConfigData config) {
        final UserTagData.InnerTagData innerTagData = getUserTagData().getInnerTagData();
        final Map<String, String> remoteData = config.getAfPushApiCampaignProp();
        if (DataProcessUtils.isMapNullOrEmpty(remoteData)) {
            LogUtils.log(TAG, "remote afPushApiCampaignProp is empty");
            return;
        }
        final String optimizeGoal = remoteData.get("optimize_goal_af_push_api");
        // Goal and model are updated independently; an empty or missing value leaves the previous
        // one in storage and memory.
        if(!TextUtils.isEmpty(optimizeGoal)){
            saveAfPushApiOptimizeGoal(context, optimizeGoal);
            innerTagData.setAfPushApiOptimizeGoal(optimizeGoal);
        }
        final String optimizeModel = remoteData.get("optimize_model_af_push_api");
        if(!TextUtils.isEmpty(optimizeModel)){
            saveAfPushApiOptimizeModel(context, optimizeModel);
            innerTagData.setAfPushApiOptimizeModel(optimizeModel);
        }
    }

    private void updatePushApiUaAdTagData(Context context, ConfigData config) {
        final Map<String, String> remoteData = config.getAfPushApiUaAdTag();
        if (DataProcessUtils.isMapNullOrEmpty(remoteData)) {
            LogUtils.log(TAG, "remote afPushApiUaAdTag is empty");
            return;
        }
        final SpManager.SharedProxy localSp = getAfPushApiUaAdTagSharedProxy(context);
        final Map<String, String> localMap = getUserTagData().getInnerTagData().getAfPushApiUaAdTagData();
        localSp.clear();
        localMap.clear();
        for (Map.Entry<String, String> entry : remoteData.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            // Entries with an empty key or value are skipped after the clear, so {"x":"1","y":""}
            // leaves only x in the store and in memory.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            localSp.setString(key, value);
            localMap.put(key, value);
        }
    }

    private void saveAfPushApiData(Context context, Map<String, String> map) {
        if (map != null) {
            try {
                // The whole map becomes one JSON object string, for example {"a":"1"}, stored
                // under a single key.
                String val = new JSONObject(map).toString();
                getInnerSharedProxy(context).setString(SP_KEY_AF_PUSH_API, val);
            } catch (Throwable ignored) {
            }
        }
    }

    private static Map<String, String> getLocalAfPushApiData(Context context){
        String data = getInnerSharedProxy(context)
                .getString(SP_KEY_AF_PUSH_API, "");
        // Returns null both when nothing was saved and when the saved text fails to parse, which
        // callers treat the same as an empty map via isMapNullOrEmpty.
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            try {
                JSONObject object = new JSONObject(data);
                Map<String, String> map = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString keeps each value as text, so a JSON number 5 comes back as "5".
                    map.put(key, object.optString(key));
                }
                return map;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    private String getLocalAfPushApiOptimizeGoal(Context context) {
        return getInnerSharedProxy(context)
                .getString(SP_KEY_OPTIMIZE_GOAL_AF_PUSH_API, "");
    }

    private void saveAfPushApiOptimizeGoal(Context context, String optimizeGoal) {
        getInnerSharedProxy(context).setString(SP_KEY_OPTIMIZE_GOAL_AF_PUSH_API, optimizeGoal);
    }

    private String getAfPushApiLocalOptimizeModel(Context context) {
        return getInnerSharedProxy(context)
                .getString(SP_KEY_OPTIMIZE_MODEL_AF_PUSH_API, "");
    }

    private void saveAfPushApiOptimizeModel(Context context, String optimizeModel) {
        getInnerSharedProxy(context).setString(SP_KEY_OPTIMIZE_MODEL_AF_PUSH_API, optimizeModel);
    }

    private SpManager.SharedProxy getAfPushApiUaAdTagSharedProxy(Context context) {
        return SpManager.get().getAfPushApiUaAdTagSharedProxy(context);
    }

    /**
     * Reads persisted data, not memory, so it returns true only when a saved JSON object parses to
     * at least one key, and it does not depend on init having run.
     */
    public static boolean hasAfPushApiData(Context context){
        return !DataProcessUtils.isMapNullOrEmpty(getLocalAfPushApiData(context));
    }

}
