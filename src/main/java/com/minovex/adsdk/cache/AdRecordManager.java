/*
 * Keeps recently shown ads per ad type in memory, mirrors each show and click to a database on a
 * single background thread, and reports the records as JSON grouped by ad type. init must run
 * first: addShown and updateClickInfo do nothing before it, while getLatestEvents initializes
 * itself with the application context. The map is filled from the database once, lazily, on the
 * first getLatestEvents call, and each access to it is synchronized on the map itself. When read,
 * lists are trimmed to at most MAX_SIZE entries and to the last 36 hours.
 */
package com.minovex.adsdk.cache;

import android.content.Context;
import android.os.Bundle;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.db.AdShownDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRecordManager {


    private static final String TAG = "AlgorithmParams";
    /**
     * Cap on records kept per ad type.
     */
    public static final int MAX_SIZE = 50;
    /**
     * Keyed by ad type name; each list is appended in show order.
     */
    private final Map<String, List<AdRecord>> mAdShownMap = new HashMap<>();
    private AdShownDBManager mDataManager;
    /**
     * Both flags are read without a lock, so they are volatile to make writes from other threads
     * visible.
     */
    private volatile boolean hasLoadFromDB = false;
    private volatile boolean hasInit = false;

    private AdRecordManager() {
    }

    private static class SingletonHolder {
        private static final AdRecordManager INSTANCE = new AdRecordManager();
    }

    public static AdRecordManager get() {
        return AdRecordManager.SingletonHolder.INSTANCE;
    }

    /**
     * Later calls are ignored, even when they pass a different context.
     */
    public void init(Context context) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        mDataManager = new AdShownDBManager(context);
    }

    /**
     * Requires init to have created mDataManager. putAll replaces any list already stored under a
     * key the database returns.
     */
    private void loadAdRecordFromDB() {
        if (hasLoadFromDB) {
            return;
        }
        final Map<String, List<AdRecord>> map = mDataManager.getShowRecordByTypes(AdType.INTERSTITIAL.getName(),
                AdType.REWARDED.getName(), AdType.BANNER.getName());
        synchronized (mAdShownMap) {
            mAdShownMap.putAll(map);
        }
        hasLoadFromDB = true;
    }

    public void cleanExpiredData() {
        if (mDataManager != null) {
            mDataManager.deleteExpiredData();
        }
    }

    /**
     * The config type picks the keys. For example, CONFIG_TYPE_BANNER yields only the banner
     * array, while CONFIG_TYPE_REWARDED or CONFIG_TYPE_INTERSTITIAL yields both the rewarded and
     * interstitial arrays. Any exception is swallowed, so the result may lack keys.
     */
    public JSONObject getLatestEvents(AdConfigLoader.ConfigType paramsType) {
        if (!hasInit) {
            AdRecordManager.get().init(AppStatus.getInstance().getApplication());
        }
        // clean expired data first
        cleanExpiredData();
        if (!hasLoadFromDB) {
            loadAdRecordFromDB();
        }
        JSONObject latestEventsObj = new JSONObject();
        try {
            if (paramsType == AdConfigLoader.ConfigType.CONFIG_TYPE_ALL
                    || paramsType == AdConfigLoader.ConfigType.CONFIG_TYPE_REWARDED
                    || paramsType == AdConfigLoader.ConfigType.CONFIG_TYPE_INTERSTITIAL) {
                latestEventsObj.put(AdType.REWARDED.getName(), getShownJSONArray(AdType.REWARDED.getName()));
                latestEventsObj.put(AdType.INTERSTITIAL.getName(), getShownJSONArray(AdType.INTERSTITIAL.getName()));
            }
            if (paramsType == AdConfigLoader.ConfigType.CONFIG_TYPE_ALL
                    || paramsType == AdConfigLoader.ConfigType.CONFIG_TYPE_BANNER) {
                latestEventsObj.put(AdType.BANNER.getName(), getShownJSONArray(AdType.BANNER.getName()));
            }
        } catch (Throwable e) {
        }
        LogUtil.i(TAG, "latestEventsObj:" + latestEventsObj);
        return latestEventsObj;
    }

    /**
     * The first show of a type creates its list.
     */
    public void addShown(MediationUnit unit, Bundle adInfo) {
        if (!hasInit) {
            return;
        }
        AdRecord adRecord = AdRecord.createAdRecord(unit, adInfo, AdRecord.AdState.SHOWN);
        String adType = unit.getPlacementAdType().getName();
        synchronized (mAdShownMap) {
            List<AdRecord> adRecords = mAdShownMap.get(adType);
            if (adRecords == null) {
                adRecords = new ArrayList<>();
                mAdShownMap.put(adType, adRecords);
            } else if (adRecords.size() > MAX_SIZE) {
                adRecords.remove(0);
            }
            adRecords.add(adRecord);
        }
        // The record is serialized on the background thread and stored with a clicked flag of
        // "false".
        ThreadUtils.runOnSingleThread(() -> mDataManager.insertShowRecord(adType,
                adRecord.toShownJSON().toString(), adRecord.getAdShowId(), "false"));
    }

    /**
     * Marks the newest in-memory record of the unit's ad type as clicked. The database update is
     * keyed only by ad type.
     */
    public void updateClickInfo(MediationUnit unit) {
        if (!hasInit) {
            return;
        }
        synchronized (mAdShownMap) {
            String adType = unit.getPlacementAdType().getName();
            if (mAdShownMap.get(adType) == null) {
                return;
            }
            List<AdRecord> adRecords = mAdShownMap.get(adType);
            if (CheckUtil.isListNullOrEmpty(adRecords)) {
                return;
            }
            // The last element is the latest show, because addShown appends and deleteInvalidData
            // sorts by ascending show time.
            adRecords.get(adRecords.size() - 1).setClicked(true);
            ThreadUtils.runOnSingleThread(() -> mDataManager.updateClickInfo(adType));
        }
    }

    /**
     * Returns an empty array for a type with no records. The stored list is pruned in place before
     * it is serialized.
     */
    private JSONArray getShownJSONArray(String adType) {
        JSONArray array = new JSONArray();
        synchronized (mAdShownMap) {
            if (!mAdShownMap.containsKey(adType)) {
                return array;
            }
            List<AdRecord> adRecordList = mAdShownMap.get(adType);
            deleteInvalidData(adRecordList);
            if (adRecordList == null || adRecordList.isEmpty()) {
                return array;
            }
            for (AdRecord adRecord : adRecordList) {
                array.put(adRecord.toShownJSON());
            }
        }
        return array;
    }

    /**
     * Sorting by ascending showTs puts the oldest record at index 0, so the trimming loop removes
     * the oldest first. Null records and stale records are dropped afterwards.
     */
    private void deleteInvalidData(List<AdRecord> adRecordList) {
        if (adRecordList == null || adRecordList.isEmpty()) {
            return;
        }
        Collections.sort(adRecordList, (o1, o2) -> Long.compare(o1.getShowTs(), o2.getShowTs()));
        while (adRecordList.size() > MAX_SIZE) {
            adRecordList.remove(0);
        }
        Iterator<AdRecord> iterator = adRecordList.iterator();
        while (iterator.hasNext()) {
            AdRecord record = iterator.next();
            if (record == null) {
                iterator.remove();
            } else {
                long showTs = record.getShowTs();
                long now = System.currentTimeMillis();
                // 1000*60*60*36 is 129,600,000 ms, or 36 hours, which fits in an int. A record
                // shown 37 hours ago is removed.
                if ((now - showTs) > 1000 * 60 * 60 * 36) {
                    iterator.remove();
                }
            }
        }
    }

}
