/*
 * Process-wide singleton that keeps the identifiers and timestamps used when reporting ad stats,
 * keyed by mediation or placement id. The session id is created once on first read. Request ids
 * are replaced by updateRequestId or created on first lookup. Show ids are stored under the
 * placement id plus its current position. Show times use wall-clock millis, while load starts use
 * elapsedRealtime. Lookups for unknown keys return "void", -1 or 0 instead of null.
 */
package com.minovex.adsdk.core;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一些id的缓存保存
 * */
public class StatsIdStore {

    /**
     * Request id per mediation id: updateRequestId always replaces it, while getRequestId only
     * fills it in when absent.
     */
    private final Map<String, String> mRequestIdMap = new HashMap<>();
    /**
     * 按中介源保存当前广告位
     */
    private final Map<String, String> mPositionMap = new HashMap<>();
    /**
     * Keyed by placement id concatenated with position, so the same placement keeps a separate
     * show id for each position.
     */
    private final Map<String, String> mShowIdMap = new HashMap<>();
    /**
     * Wall-clock time of the latest show per mediation id, as written by updateShowTimestamp.
     */
    private final Map<String, Long> mShowTimestamp = new HashMap<>();
    /**
     * Set lazily by getSid and never reset, so every later call returns the same UUID.
     */
    private String mSessionId;
    //按中介源保存开始加载的时间戳
    private final Map<String, Long> mLoadTimeMap = new HashMap<>();

    private StatsIdStore() {
    }

    /**
     * The Holder class is loaded on the first call here, which creates the single instance at that
     * moment.
     */
    public static StatsIdStore get() {
        return StatsIdStore.Holder.singleton;
    }

    /**
     * 首次调用时生成 sessionId，之后在进程内不变
     */
    public String getSid() {
        // isEmpty is true for both null and "", so the first call always generates an id.
        if(TextUtils.isEmpty(mSessionId)) {
            mSessionId = java.util.UUID.randomUUID().toString();
        }
        return mSessionId;
    }


    /**
     * 为该中介源生成新的 requestId
     */
    public void updateRequestId(MediationUnit mediationUnit) {
        // A null unit is ignored and leaves any existing id in place.
        if(null == mediationUnit) {
            return;
        }
        String key = mediationUnit.getMediationId();
        mRequestIdMap.put(key, java.util.UUID.randomUUID().toString());
    }

    /**
     * Repeated calls return the same id until updateRequestId replaces it; an unknown mid gets a
     * fresh UUID on its first call.
     */
    public String getRequestId(String mid) {
        if(!mRequestIdMap.containsKey(mid)) {
            mRequestIdMap.put(mid, java.util.UUID.randomUUID().toString());
        }
        return mRequestIdMap.get(mid);
    }

    public void updatePositionAndShowId(String placementId, String position, String showId) {
        mPositionMap.put(placementId, position);
        // The key is the placement id and position joined with no separator, e.g. "m1" + "banner"
        // gives "m1banner"; getShowId must build it the same way.
        String key = placementId + mPositionMap.get(placementId);
        mShowIdMap.put(key, showId);
    }

    /**
     * Only the position changes, so getShowId with the new position returns "void" until
     * updatePositionAndShowId stores a show id for it.
     */
    public void updatePosition(String placementId, String position) {
        mPositionMap.put(placementId, position);
    }

    public String getPosition(String placementId) {
        if(mPositionMap.containsKey(placementId)) {
            return mPositionMap.get(placementId);
        } else  {
            return "void";
        }
    }

    public String getShowId(String placementId, String pos) {
        String key = placementId + pos;
        if(mShowIdMap.containsKey(key)) {
            return mShowIdMap.get(key);
        } else  {
            return "void";
        }
    }

    public void updateShowTimestamp(String mediationId) {
        mShowTimestamp.put(mediationId, System.currentTimeMillis());
    }

    /**
     * -1 means no show was recorded; other values are in System.currentTimeMillis units.
     */
    public long getShowTimestamp(String mid) {
        if(mShowTimestamp.containsKey(mid)) {
            return mShowTimestamp.get(mid);
        } else {
            return -1;
        }
    }

    /**
     * 距开始加载经过的毫秒数，没有记录时返回 0
     */
    public long getLoadDuration(String mediationId) {
        // elapsedRealtime is not affected by wall-clock changes; for example, a start of 5000 read
        // at 7500 gives 2500 ms, and abs keeps the result non-negative.
        if(mLoadTimeMap.containsKey(mediationId)) {
            long start = mLoadTimeMap.get(mediationId);
            return Math.abs(SystemClock.elapsedRealtime() - start);
        } else {
            return 0;
        }
    }

    /**
     * 缓存开始加载的时间戳
     */
    public void cacheLoadStartTime(MediationUnit mediationUnit) {
        // A later call overwrites the start, so the duration is measured from the most recent
        // load.
        mLoadTimeMap.put(mediationUnit.getMediationId(), SystemClock.elapsedRealtime());
    }

    private static class Holder {
        private static final StatsIdStore singleton = new StatsIdStore();
    }
}
