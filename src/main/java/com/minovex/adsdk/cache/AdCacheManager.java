/*
 * Tracks, for each mediation id, one cache entry holding its state, price, network, ad unit and
 * tracking ids, in a process-wide singleton. Request, fill, fill-error, expiry, show and destroy
 * callbacks move entries between AdState values, each change made atomically with
 * ConcurrentHashMap compute or computeIfPresent. isReady and onAdShow first re-derive each unit's
 * state from its loaded adapter, then turn the entries of one placement into a JSON array. A
 * filled entry that a new fill replaces is parked in a second map until getReplaceCacheInfo reads
 * it once. The remaining builders pack kept, cleared and expired units into Bundles and JSON for
 * reporting.
 */
package com.minovex.adsdk.cache;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.AdStringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告缓存管理器
 * <p>
 * 该类的核心职责是管理广告映射单元的缓存状态。
 */
public class AdCacheManager {

    private static final String TAG = "ADSDK_AdCacheManager";

    /**
     * volatile lets the double-checked locking in get() skip the lock once the instance is
     * published, without another thread seeing a partly built object.
     */
    private static volatile AdCacheManager instance;

    /**
     * 广告缓存状态枚举
     */
    public enum AdState {
        /**
         * The numbers run from -1, for a unit with no request started since process start, to 3,
         * for a shielded fill; getValue exposes them.
         */
        INITIATING(-1),
        NO_FILLED(0),
        REQUESTING(1),
        FILLED(2),
        SHIELD(3);

        private final int value;

        AdState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * FILLED maps to "void" because a filled entry has no reason to be not ready. SHIELD still
         * reports "shield" even though isFilled treats it as filled.
         */
        public String notReadyReason() {
            switch (this) {
                case INITIATING:
                    return "initiating";
                case REQUESTING:
                    return "requesting";
                case FILLED:
                    return "void";
                case SHIELD:
                    return "shield";
                case NO_FILLED:
                default:
                    return "no_fill";
            }
        }
    }

    /**
     * 广告缓存条目
     */
    public static class AdCacheEntry {
        /**
         * The cache* ids come from the tracking context or from the unit, depending on the
         * factory. The original* ids are set only by onAdFilled from its Bundle and stay null
         * otherwise.
         */
        public String mediationId;
        public String cacheStrategyId;
        public String cacheDomainId;
        public String cachePlanId;
        public String originalPlanId;
        public String originalStrategyId;
        public String originalDomainId;
        public String originalPlanGroupId;
        public String originalPlanGroupConditionId;
        /**
         * adFillTimestamp stays 0 unless onAdFilled sets it. wfHitIndex starts at 1, the same
         * default onAdFilled uses when the Bundle lacks the key.
         */
        public long adFillTimestamp = 0;
        public int wfHitIndex = 1;
        public String mediation;
        public double adValue;
        public String placementName;
        public String adRequestId;
        public String netWork;
        public String adUnitId;
        public String segment;
        public String planGroupId;
        public String planGroupConditionId;

        /**
         * 当前缓存状态
         */
        public AdState state;

        /**
         * Used by the fill and request paths. Strategy, plan, domain and plan-group ids and the
         * request id come from the tracking context, not from the unit.
         */
        public static AdCacheEntry createAdCacheEntry(MediationUnit unit,
                                                      TrackingContext trackingContext,
                                                      double adValue,
                                                      AdState adState) {
            final AdCacheEntry entry = new AdCacheEntry();
            TrackingContext tc = TrackingContext.getOrDefault(trackingContext);
            entry.mediationId = unit.getMediationId();
            entry.cacheStrategyId = AdStringUtils.getOrDefault(tc.getStringValue("strategy_id"));
            entry.cachePlanId = AdStringUtils.getOrDefault(tc.getStringValue("plan_id"));
            entry.cacheDomainId = AdStringUtils.getOrDefault(tc.getStringValue("domain_id"));
            entry.planGroupId = AdStringUtils.getOrDefault(tc.getStringValue("plan_group_id"));
            entry.planGroupConditionId = AdStringUtils.getOrDefault(tc.getStringValue("plan_group_condition_id"));

            entry.mediation = unit.getMediation().name;
            entry.mediationId = unit.getMediationId();
            entry.segment = unit.getMaxSegmentMsg();
            // Only FILLED or SHIELD entries carry the unit's real network and ad unit id. Any
            // other state stores "void", so the JSON never names a network for an ad that is not
            // held.
            if (adState == AdState.FILLED || adState == AdState.SHIELD) {
                entry.netWork = unit.getNetwork();
                entry.adUnitId = unit.getAdUnitId();
            } else {
                entry.netWork = "void";
                entry.adUnitId = "void";
            }
            entry.placementName = unit.getPlacementName();
            entry.adRequestId = tc.getAdRequestId();
            entry.adValue = adValue;
            entry.updateState(adState);
            return entry;
        }

        /**
         * Used by syncCacheStateWithAdapter when no entry exists yet. Here every id comes from the
         * unit itself, and the caller supplies the request id, which is "void" on that path.
         */
        public static AdCacheEntry createAdCacheEntry(MediationUnit unit,
                                                      double adValue,
                                                      String adRequestId,
                                                      AdState adState) {
            final AdCacheEntry entry = new AdCacheEntry();
            entry.mediationId = unit.getMediationId();
            entry.cacheStrategyId = unit.getStrategyId();
            entry.cachePlanId = unit.getPlanId();
            entry.cacheDomainId = unit.getDomainId();

            entry.mediation = unit.getMediation().name;
            entry.mediationId = unit.getMediationId();
            entry.segment = unit.getMaxSegmentMsg();
            if (adState == AdState.FILLED || adState == AdState.SHIELD) {
                entry.netWork = unit.getNetwork();
                entry.adUnitId = unit.getAdUnitId();
            } else {
                entry.netWork = "void";
                entry.adUnitId = "void";
            }
            entry.placementName = unit.getPlacementName();
            entry.adRequestId = adRequestId;
            entry.adValue = adValue;
            entry.planGroupId = unit.getPlanGroupId();
            entry.planGroupConditionId = unit.getPlanGroupConditionId();
            entry.updateState(adState);
            return entry;
        }

        private AdCacheEntry() {
        }

        /**
         * These updaters are private, so state changes only through AdCacheManager methods, each
         * of which calls them inside a compute callback on cacheEntries.
         */
        private void updateState(AdState state) {
            this.state = state;
        }

        private void updateAdValue(double adValue) {
            this.adValue = adValue;
        }

        private void updateNetWork(String netWork) {
            this.netWork = netWork;
        }

        private void updateAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * 重置为未填充状态
         */
        private void resetNoFill() {
            // Ids, placement and request id are kept, so after a reset the entry still shows under
            // its placement as no_fill with price 0.0.
            state = AdState.NO_FILLED;
            this.adValue = 0.0;
            this.netWork = "void";
            this.adUnitId = "void";
        }

        /**
         * SHIELD counts as filled. It is the state syncCacheStateWithAdapter sets when the adapter
         * is valid and the source is "shield".
         */
        public boolean isFilled() {
            return state == AdState.FILLED || state == AdState.SHIELD;
        }

        /**
         * Copies every field, including state, price and the original* ids, into a new object.
         * onAdFilled parks this copy rather than the entry it is replacing.
         */
        public AdCacheEntry copyCache() {
            final AdCacheEntry entry = new AdCacheEntry();
            entry.mediationId = mediationId;
            entry.cacheStrategyId = cacheStrategyId;
            entry.cacheDomainId = cacheDomainId;
            entry.cachePlanId = cachePlanId;
            entry.mediation = mediation;
            entry.segment = segment;
            entry.mediationId = mediationId;
            entry.netWork = netWork;
            entry.adUnitId = adUnitId;
            entry.adRequestId = adRequestId;
            entry.placementName = placementName;
            entry.planGroupId = planGroupId;
            entry.planGroupConditionId = planGroupConditionId;
            entry.adFillTimestamp = adFillTimestamp;
            entry.wfHitIndex = wfHitIndex;
            entry.originalPlanId = originalPlanId;
            entry.originalStrategyId = originalStrategyId;
            entry.originalDomainId = originalDomainId;
            entry.originalPlanGroupId = originalPlanGroupId;
            entry.originalPlanGroupConditionId = originalPlanGroupConditionId;

            entry.updateAdValue(adValue);
            entry.updateState(state);
            return entry;
        }
    }

    /**
     * 核心缓存集合，写操作通过 compute / computeIfPresent 原子完成。
     */
    private final Map<String, AdCacheEntry> cacheEntries = new ConcurrentHashMap<>();
    /**
     * Concurrent map written only from inside the compute callbacks of cacheEntries, and drained by
     * getReplacedCache, so each replaced entry is reported at most once.
     */
    private final Map<String, AdCacheEntry> replacedCacheMap = new ConcurrentHashMap<>();

    /**
     * Ids get added by startRequest, and no shown code takes them out. syncCacheStateWithAdapter
     * uses this set to tell INITIATING (never requested) from NO_FILLED (requested, nothing
     * loaded).
     */
    private final Set<String> mStartedMediationIds = ConcurrentHashMap.newKeySet();
    private AdCacheManager() {
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static AdCacheManager get() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始请求广告
     * <p>
     * 当启动广告预获取时，首先将状态设置为“请求中”。
     * 若已有填充的缓存，则保留原缓存不变。
     * </p>
     *
     * @param unit 请求的广告映射单元
     * @param trackingContext 事件打点数据结构。
     */
    public void startRequest(MediationUnit unit, TrackingContext trackingContext) {
        // A missing unit or an empty id is ignored, and nothing is recorded for it.
        if (unit == null || TextUtils.isEmpty(unit.getMediationId())) return;

        // 记录已触发请求
        mStartedMediationIds.add(unit.getMediationId());

        // 获取缓存，如果已经缓存了广告，那么就使用原来的；否则创建新的cache对象
        cacheEntries.compute(unit.getMediationId(), (k, v) -> {
            // A held fill survives a new request. For example, an entry in FILLED at price 1.5 is
            // returned unchanged, while a NO_FILLED entry is replaced by a REQUESTING one with
            // price 0.0 and network "void".
            if (v == null || !v.isFilled()) {
                return AdCacheEntry.createAdCacheEntry(
                        unit,
                        TrackingContext.getOrDefault(trackingContext),
                        0.0,
                        AdState.REQUESTING
                );
            }
            // 已经存在广告就不更新
            return v;
        });
    }

    /**
     * 广告已经填充，此时有广告，准备缓存
     * <p>
     * 将得到的广告映射单元与广告价值之间的关系存储起来，
     * 并记录 Bundle 中携带的投放参数。
     * 若此前已持有可用广告，被替换的缓存会保存到 replacedCacheMap。
     * </p>
     */
    public void onAdFilled(MediationUnit mediationUnit, TrackingContext trackingContext, double adValue, Bundle bundle) {
        if (mediationUnit == null || TextUtils.isEmpty(mediationUnit.getMediationId())) return;
        // A new FILLED entry always replaces whatever was stored. Building it inside compute keeps
        // the replace-and-park step atomic for this id.
        cacheEntries.compute(mediationUnit.getMediationId(), (mid, existingEntry) -> {
            AdCacheEntry newEntry = AdCacheEntry.createAdCacheEntry(
                    mediationUnit,
                    trackingContext,
                    adValue,
                    AdState.FILLED
            );

            // Only a FILLED or SHIELD predecessor gets parked. One slot exists per id, so a second
            // replacement before getReplaceCacheInfo reads the slot overwrites the first.
            if (existingEntry != null && (existingEntry.state == AdState.FILLED || existingEntry.state == AdState.SHIELD)) {
                // 若此前已持有可用广告，将这份被置换的数据保存进 replacedMap
                replacedCacheMap.put(mid, existingEntry.copyCache());
            }

            // 注入 Bundle 额外的投放参数
            newEntry.adFillTimestamp = System.currentTimeMillis();
            // A null Bundle or a missing key falls back to 1 for the hit index and "void" for each
            // original id.
            newEntry.wfHitIndex = bundle != null ? bundle.getInt("wf_hit_index", 1) : 1;
            newEntry.originalPlanId = bundle != null
                    ? bundle.getString("original_plan_id", "void") : "void";
            newEntry.originalStrategyId = bundle != null
                    ? bundle.getString("original_strategy_id", "void") : "void";
            newEntry.originalDomainId = bundle != null
                    ? bundle.getString("original_domain_id", "void") : "void";
            newEntry.originalPlanGroupId = bundle != null
                    ? bundle.getString("original_plan_group_id", "void") : "void";
            newEntry.originalPlanGroupConditionId = bundle != null
                    ? bundle.getString("original_plan_group_condition_id", "void") : "void";

            return newEntry;
        });
    }

    /**
     * 广告填充失败，重置状态
     */
    public void onAdFillError(String mediationId) {
        // computeIfPresent means an id with no entry is left absent rather than created in
        // NO_FILLED.
        if (TextUtils.isEmpty(mediationId)) return;
        cacheEntries.computeIfPresent(mediationId, (k, v) -> {
            v.resetNoFill();
            return v;
        });
    }

    /**
     * 广告过期，重置状态
     */
    public void onExpired(String mediationId) {
        // Has the same effect as a fill error: state NO_FILLED, price 0.0, network and ad unit
        // "void".
        if (TextUtils.isEmpty(mediationId)) return;
        cacheEntries.computeIfPresent(mediationId, (k, v) -> {
            v.resetNoFill();
            return v;
        });
    }

    /**
     * 获取广告位的可用状态。
     * <p>
     * 先根据适配器同步各映射单元的缓存状态，再输出该广告位的缓存信息。
     * </p>
     */
    public JSONArray isReady(PlacementAdUnit placementAdUnit, String source) {
        // The state stored by the callbacks is not trusted here. Every unit is re-checked against
        // its adapter before the JSON is built.
        JSONArray result;
        if (placementAdUnit != null && placementAdUnit.getMediationUnits() != null) {
            // The ids come from getCurrentMediationUnits, while the sync walks getMediationUnits.
            // An entry outside the current list is reported only while requesting, filled or
            // shielded.
            final Set<String> currentMediationIds = AdCacheManager.this.extractMediationIds(placementAdUnit);
            Iterator<MediationUnit> it = placementAdUnit.getMediationUnits().iterator();
            while (it.hasNext()) {
                syncCacheStateWithAdapter(it.next(), source);
            }

            // A null ignored id never matches an entry's id, so no entry is skipped for that
            // reason.
            result = toJSONArrayByPlacement(placementAdUnit.getPlacementId(), currentMediationIds, null);
        } else {
            result = new JSONArray();
        }

        return result;
    }

    /**
     * 广告展示，清空状态
     */
    public JSONArray onAdShow(PlacementAdUnit placementAdUnit, String showingMId, String from) {
        // Without a placement there is nothing to report, and the shown id is not reset either.
        if (placementAdUnit == null) return new JSONArray();

        if (!TextUtils.isEmpty(showingMId)) {
            // 重置当前展示的广告（不再可用）
            cacheEntries.computeIfPresent(showingMId, (k, v) -> {
                v.resetNoFill();
                return v;
            });
        }

        // 获取当前有效的映射ID集合，用于提取最新的缓存状态与过滤
        final Set<String> mediationIds = AdCacheManager.this.extractMediationIds(placementAdUnit);

        if (placementAdUnit.getMediationUnits() != null) {
            for (MediationUnit unit : placementAdUnit.getMediationUnits()) {
                // Passing null as the source means a valid adapter yields FILLED, never SHIELD.
                syncCacheStateWithAdapter(unit, null);
            }
        }

        return toJSONArrayByPlacement(placementAdUnit.getPlacementId(), mediationIds, showingMId);
    }

    /**
     * 根据广告位 id 处理广告展示
     */
    public JSONArray onAdShowReceived(String pid, String mid, String from) {
        // Looks the placement up by id. If the repository has no such placement, onAdShow returns
        // an empty array.
        return onAdShow(DataRepository.get().getPlacementAdUnit(pid), mid, from);
    }

    /**
     * 清空状态（销毁广告使用）
     */
    public void destroyCache(String mediationId) {
        // Unlike resetNoFill, this keeps the network and ad unit id and changes only state and
        // price.
        if (TextUtils.isEmpty(mediationId)) return;

        cacheEntries.computeIfPresent(mediationId, (k, v) -> {
            v.updateState(AdState.NO_FILLED);
            v.updateAdValue(0.0);
            return v;
        });
    }

    /**
     * 调试输出，构建缓存信息 JSON
     */
    public JSONObject buildCacheInfoJson(AdConfigLoader.ConfigType configType) {
        // CONFIG_TYPE_ALL turns on both flags. For example, CONFIG_TYPE_REWARDED sets only
        // requestIsFullscreen, so the output holds "reward" and "interstitial" arrays and no
        // "banner" key.
        JSONObject json = new JSONObject();
        try {
            boolean requestIsFullscreen = configType == AdConfigLoader.ConfigType.CONFIG_TYPE_ALL
                    || configType == AdConfigLoader.ConfigType.CONFIG_TYPE_REWARDED
                    || configType == AdConfigLoader.ConfigType.CONFIG_TYPE_INTERSTITIAL;
            boolean requestIsBanner = configType == AdConfigLoader.ConfigType.CONFIG_TYPE_ALL
                    || configType == AdConfigLoader.ConfigType.CONFIG_TYPE_BANNER;

            JSONArray rewardJsonArray = new JSONArray();
            JSONArray interJsonArray = new JSONArray();
            JSONArray bannerJsonArray = new JSONArray();

            for (AdCacheEntry entry : cacheEntries.values()) {
                // Only filled or shielded entries are listed. The entry's placementName is used as
                // the placement id for the repository lookup, and an unknown placement drops the
                // entry.
                if (!entry.isFilled()) continue;

                PlacementAdUnit unit = DataRepository.get().getPlacementAdUnit(entry.placementName);
                if (unit == null) continue;

                AdType adType = unit.getAdType();
                if (AdType.REWARDED.equals(adType) && requestIsFullscreen) {
                    rewardJsonArray.put(toCacheInfoItem(entry));
                } else if (AdType.INTERSTITIAL.equals(adType) && requestIsFullscreen) {
                    interJsonArray.put(toCacheInfoItem(entry));
                } else if (AdType.BANNER.equals(adType) && requestIsBanner) {
                    bannerJsonArray.put(toCacheInfoItem(entry));
                }
            }

            if (requestIsFullscreen) {
                json.put("reward", rewardJsonArray);
                json.put("interstitial", interJsonArray);
            }
            if (requestIsBanner) {
                json.put("banner", bannerJsonArray);
            }
        } catch (Throwable t) {
            // ignore
        }
        return json;
    }

    /**
     * Empty network, ad unit and original plan id values pass through AdStringUtils.getOrDefault.
     * The fill timestamp is 0 unless the entry was filled through onAdFilled.
     */
    private static JSONObject toCacheInfoItem(AdCacheEntry entry) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("originalPlanId", AdStringUtils.getOrDefault(entry.originalPlanId));
        object.put("mediationId", entry.mediationId);
        object.put("mediation", entry.mediation);
        object.put("adValue", entry.adValue);
        object.put("network", AdStringUtils.getOrDefault(entry.netWork));
        object.put("adUnitId", AdStringUtils.getOrDefault(entry.adUnitId));
        object.put("adFillTimestamp", entry.adFillTimestamp);
        object.put("wfHitIndex", entry.wfHitIndex);
        return object;
    }

    /**
     * Passes no id set, so no current-list filter applies. Passes "" as the ignored id, so only an
     * entry whose id is "" would be skipped.
     */
    public JSONArray toJSONArrayByPlacement(String placementId) {
        return toJSONArrayByPlacement(placementId, null, "");
    }

    /**
     * 将缓存数据转换为JSONArray，用于 isReady 接口数据返回
     */
    public JSONArray toJSONArrayByPlacement(String placementId, Set<String> currentMediationIds, String ignoredMediationId) {
        JSONArray jsonArray = new JSONArray();
        // An empty or null placement id returns an empty array and never scans the map.
        if (TextUtils.isEmpty(placementId)) return jsonArray;
        try {
            for (AdCacheEntry it : cacheEntries.values()) {
                if (!placementId.equals(it.placementName)) continue;
                // Entries belong to the placement whose id equals their placementName. Here the
                // entry just shown is left out.
                if (it.mediationId.equals(ignoredMediationId)) continue;

                // 不在当前映射集合中的，只保留请求中或已填充的
                if (currentMediationIds != null && !currentMediationIds.contains(it.mediationId)) {
                    if (it.state == AdState.REQUESTING || it.state == AdState.FILLED || it.state == AdState.SHIELD){
                        jsonArray.put(getJsonObject(it));
                    }
                    continue;
                }

                jsonArray.put(getJsonObject(it));
            }
        } catch (JSONException e) {
            // ignore
        }
        return jsonArray;
    }

    /**
     * is_fill is true for SHIELD as well as FILLED. not_ready_reason is "void" for FILLED and
     * "shield" for SHIELD.
     */
    private static JSONObject getJsonObject(AdCacheEntry it) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("strategy_id", it.cacheStrategyId);
        object.put("domain_id", it.cacheDomainId);
        object.put("plan_id", it.cachePlanId);
        object.put("mediation_id", it.mediationId);
        object.put("mediation", it.mediation);
        object.put("segment", it.segment);
        object.put("is_fill", it.isFilled());
        object.put("price", it.adValue);
        object.put("ad_request_id", it.adRequestId);
        object.put("not_ready_reason", it.state.notReadyReason());
        object.put("plan_group_id", AdStringUtils.getOrDefault(it.planGroupId));
        object.put("plan_group_condition_id", AdStringUtils.getOrDefault(it.planGroupConditionId));
        object.put("network", it.netWork);
        object.put("ad_unit_id", it.adUnitId);
        return object;
    }

    /**
     * expire_duration is always "void" here. A missing or empty kept list gives "void" for both
     * kept_cache and cleared_cache.
     */
    public Bundle getReplaceCacheInfo(String clearTiming, List<MediationUnit> keptUnits) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("clear_timing", clearTiming);
        JSONArray arrayJson;
        if (keptUnits != null && !keptUnits.isEmpty()) {
            arrayJson = getCacheArray(keptUnits);
            dataBundle.putString("kept_cache", arrayJson.toString());
        } else {
            dataBundle.putString("kept_cache", "void");
        }
        // Only the first kept unit's id is looked up. Because the parked entry is removed as it is
        // read, a second call for the same id reports cleared_cache as "void".
        arrayJson = keptUnits != null && !keptUnits.isEmpty()
                ? getReplacedCache(keptUnits.get(0).getMediationId()) : null;
        if (arrayJson == null || arrayJson.length() == 0) {
            dataBundle.putString("cleared_cache", "void");
        } else {
            dataBundle.putString("cleared_cache", arrayJson.toString());
        }
        dataBundle.putString("expire_duration", "void");
        return dataBundle;
    }

    /**
     * Each section falls back to the string "void" rather than an empty JSON array.
     */
    public Bundle getClearCacheInfo(String clearTiming, List<MediationUnit> keptUnits, List<MediationUnit> clearedUnits, long duration) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("clear_timing", clearTiming);
        JSONArray arrayJson;
        if (keptUnits != null && !keptUnits.isEmpty()) {
            arrayJson = getCacheArray(keptUnits);
            dataBundle.putString("kept_cache", arrayJson.toString());
        } else {
            dataBundle.putString("kept_cache", "void");
        }
        if (clearedUnits != null && !clearedUnits.isEmpty()) {
            arrayJson = getCacheArray(clearedUnits);
            dataBundle.putString("cleared_cache", arrayJson.toString());
        } else {
            dataBundle.putString("cleared_cache", "void");
        }

        // duration 0 or less gives "void" even when units were cleared. A null cleared list makes
        // the loop throw inside getExpiredCache's try, which yields an empty array and so also
        // "void".
        arrayJson = getExpiredCache(clearedUnits, duration);
        if (duration <= 0 || arrayJson.length() == 0) {
            dataBundle.putString("expire_duration", "void");
        } else {
            dataBundle.putString("expire_duration", arrayJson.toString());
        }
        return dataBundle;
    }

    /**
     * Reads the current values from each MediationUnit, not from the cache entries. An exception
     * stops the loop, and the items added before it are kept.
     */
    private JSONArray getCacheArray(List<MediationUnit> units) {
        JSONArray ja = new JSONArray();
        try {
            for (MediationUnit unit : units) {
                JSONObject object = new JSONObject();
                object.put("mediation", unit.getMediation().name);
                object.put("network", unit.getNetwork());
                object.put("ad_unit_id", unit.getAdUnitId());
                object.put("ad_value", unit.getAdValue());
                ja.put(object);
            }
        } catch (Throwable t) {
            //ignore
        }
        return ja;
    }

    /**
     * Every item carries the same duration, written as a string. For example, duration 3000 gives
     * "3000" on each cleared unit.
     */
    private JSONArray getExpiredCache(List<MediationUnit> cleardUnits, long duration) {
        JSONArray ja = new JSONArray();
        try {
            for (MediationUnit unit : cleardUnits) {
                JSONObject object = new JSONObject();
                object.put("mediation", unit.getMediation().name);
                object.put("network", unit.getNetwork());
                object.put("ad_unit_id", unit.getAdUnitId());
                object.put("duration", String.valueOf(duration));
                ja.put(object);
            }
        } catch (Throwable t) {
            //ignore
        }
        return ja;
    }

    /**
     * remove makes the read one-shot, so each parked entry is reported at most once. An absent id
     * gives an empty array.
     */
    private JSONArray getReplacedCache(String mediationId) {
        final JSONArray ja = new JSONArray();
        try {
            AdCacheEntry entry = replacedCacheMap.remove(mediationId);
            if (entry != null) {
                JSONObject object = new JSONObject();
                object.put("mediation", entry.mediation);
                object.put("network", entry.netWork);
                object.put("ad_unit_id", entry.adUnitId);
                object.put("ad_value", entry.adValue);
                ja.put(object);
            }
        } catch (Throwable t) {
            //ignore
        }
        return ja;
    }

    // =============================================================
    // 内部工具方法
    // =============================================================

    /**
     * 提取映射ID集合
     */
    private Set<String> extractMediationIds(PlacementAdUnit placementAdUnit) {
        // Always returns a non-null set, empty when the placement or its current units are
        // missing.
        Set<String> mediationIds = new HashSet<>();
        if (placementAdUnit != null && placementAdUnit.getCurrentMediationUnits() != null) {
            for (MediationUnit unit : placementAdUnit.getCurrentMediationUnits()) {
                mediationIds.add(unit.getMediationId());
            }
        }
        return mediationIds;
    }

    /**
     * 同步广告单元缓存状态
     */
    private void syncCacheStateWithAdapter(MediationUnit unit, String from) {
        // Units without an id or without a loaded adapter are skipped, and their stored state is
        // left as it was.
        if (unit == null || unit.getMediationId() == null) return;
        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(unit.getMediation());
        if (adapter == null) return;

        final AdState newState;
        // The checks run in priority order: valid, then running, then never requested, then
        // NO_FILLED. For example, a unit absent from mStartedMediationIds whose adapter is neither
        // valid nor running becomes INITIATING.
        if (adapter.isValid(unit.getMediationId())) {
            newState = "shield".equals(from) ? AdState.SHIELD : AdState.FILLED;
        } else if (adapter.isRunning(unit.getMediationId())) {
            newState = AdState.REQUESTING;
        } else if (!mStartedMediationIds.contains(unit.getMediationId())) {
            newState = AdState.INITIATING;
        } else {
            newState = AdState.NO_FILLED;
        }

        // 使用原子更新 Map
        cacheEntries.compute(unit.getMediationId(), (mid, targetEntry) -> {
            // A missing entry is created from the unit with request id "void". Only FILLED or
            // SHIELD take the unit's current price; every other state starts at 0.0.
            if (targetEntry == null) {
                // 无缓存，直接创建
                final boolean shouldInit = newState != AdState.FILLED && newState != AdState.SHIELD;
                double initAdValue = shouldInit ? 0.0 : unit.getAdValue();
                return AdCacheEntry.createAdCacheEntry(unit, initAdValue, "void", newState);
            } else {
                // 更新状态
                targetEntry.updateState(newState);

                // 如果是填充或屏蔽状态，更新价格等信息
                if (newState == AdState.FILLED || newState == AdState.SHIELD) {
                    // Filled states refresh price, network and ad unit from the unit, since the
                    // adapter may now hold a different ad than the one recorded at fill time.
                    targetEntry.updateAdValue(unit.getAdValue());
                    targetEntry.updateNetWork(unit.getNetwork());
                    targetEntry.updateAdUnitId(unit.getAdUnitId());
                } else if (newState == AdState.NO_FILLED) {
                    // 如果变为未填充，重置部分状态
                    targetEntry.resetNoFill();
                }
                // INITIATING and REQUESTING change only the state and keep the previous price and
                // network. NO_FILLED also clears them through resetNoFill.
                return targetEntry;
            }
        });
    }
}
