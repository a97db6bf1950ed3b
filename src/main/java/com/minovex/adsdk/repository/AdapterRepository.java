/*
 * Keeps one process-wide registry of mediation adapters. Mediations are first recorded as
 * supported, then initAdapters creates an adapter for each by reflection and stores it in a map.
 * preInitPlatforms then starts init for each active mediation whose adapter exists. Init is
 * dispatched once per adapter, onto the UI thread or a single background thread, and a failure
 * stays marked until a later success clears it. Each adapter receives a config map built from
 * repository data, and updatePlatforms or updateInHouseConfig pushes a rebuilt map to adapters
 * that were already created.
 */
package com.minovex.adsdk.repository;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.PlacementAdUnit;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.TimeOutConfig;
import com.minovex.adsdk.debug.AdDebugManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterRepository {

    private static final String TAG = "ADSDK_AdapterRepository";
    /**
     * Mediations whose adapter classes initAdapters tries to load; UNKNOWN is never stored here
     * because addSupportMediation maps it to IN_HOUSE.
     */
    private final Set<Mediation> mSupportMediationSet = new HashSet<>();
    /**
     * Mediations that preInitPlatforms starts init for; an entry has no effect unless its adapter
     * is already in mAdapterMap.
     */
    private final Set<Mediation> mActiveMediationSet = new HashSet<>();
    /**
     * Adapters whose init has been dispatched; an adapter is added before dispatch and never
     * removed, so each adapter is dispatched at most once, whether init then succeeds or fails.
     */
    private final Set<CosmosAdapter> mAdapterInitSet = new HashSet<>();
    /**
     * Adapters currently marked as failed: added when dispatch throws or the init listener reports
     * an error, and removed on a later onSuccess.
     */
    private final Set<CosmosAdapter> mAdapterInitErrorSet = new HashSet<>();
    private final Map<Mediation, CosmosAdapter> mAdapterMap = new HashMap<>();
    /**
     * Lazy holder: the instance is created when get() first touches this class, and class
     * initialization makes that creation happen only once.
     */
    private static class Holder {
        private static final AdapterRepository singleton = new AdapterRepository();
    }

    public void addActiveMediation(Mediation mediation) {
        mActiveMediationSet.add(mediation);
    }

    public void preInitPlatforms() {
        // Must run after initAdapters, because getLoadAdapter returns null for a mediation not yet
        // reflected and doInitAdapter then does nothing for it.
        for (Mediation mediation : mActiveMediationSet) {
            CosmosAdapter loadAdapter = AdapterRepository.get().getLoadAdapter(mediation);
            AdapterRepository.get().doInitAdapter(loadAdapter);
        }
    }

    public void updatePlatforms(){
        // Only adapters already created are refreshed, and each gets a newly built map; IN_HOUSE
        // gets the in-house form through getConfigExpandMap.
        for (CosmosAdapter adapter : mAdapterMap.values()) {
            NetworkConfig networkConfig = DataRepository.get()
                    .getNetworkConfig(adapter.getPlatform());
            adapter.updateConfig(getConfigExpandMap(networkConfig,adapter.getPlatform()));
        }
    }

    public void updateInHouseConfig(){
        CosmosAdapter adapter = mAdapterMap.get(Mediation.IN_HOUSE);
        if (adapter != null) {
            NetworkConfig networkConfig = DataRepository.get()
                    .getNetworkConfig(adapter.getPlatform());
            adapter.updateConfig(getConfigExpandMap(networkConfig,adapter.getPlatform()));
        }
    }

    public static AdapterRepository get() {
        return Holder.singleton;
    }

    private AdapterRepository() {

    }

    public void addSupportMediation(Mediation value) {
        // UNKNOWN falls back to IN_HOUSE, so adding both UNKNOWN and IN_HOUSE leaves a single
        // entry in the set.
        if (value == Mediation.UNKNOWN) {
            mSupportMediationSet.add(Mediation.IN_HOUSE);
        } else {
            mSupportMediationSet.add(value);
        }
    }

    public Set<Mediation> getSupportPlatform() {
        // Returns the live field rather than a copy, so callers see later additions.
        return mSupportMediationSet;
    }

    public CosmosAdapter getLoadAdapter(Mediation mediation) {
        return mAdapterMap.get(mediation);
    }


    public void initAdapters() {
        long startTime = System.currentTimeMillis();
        for (Mediation mediation : mSupportMediationSet) {
            // Adapters that already exist are kept, so a repeat call only reflects mediations
            // added since then, plus any that failed to load before, because failed loads are
            // never stored.
            if (mAdapterMap.containsKey(mediation)) {
                continue;
            }
            CosmosAdapter adapter = reflectAdapterInstance(mediation);
            if (adapter == null){
                Log.e(TAG,"please Check whether the mediation is connected: "+mediation);
            }else {
                mAdapterMap.put(mediation, adapter);
            }
        }
        // The logged count is the size of the supported set, which includes mediations whose
        // adapter could not be created.
        LogUtil.i(TAG, "reflect all platform use total  :" + (System.currentTimeMillis() - startTime) + " init over size: " + mSupportMediationSet.size());
    }

    public void doInitAdapter(CosmosAdapter adapter) {
        try {
            // A null adapter (a mediation not reflected) or one that was already dispatched
            // returns here with no change.
            if (adapter == null || mAdapterInitSet.contains(adapter)) {
                return;
            }
            mAdapterInitSet.add(adapter);

            //判断是否在主线程初始化
            long startTime = System.currentTimeMillis();
            Log.d(TAG, "doInitAdapter : " + adapter.getPlatform());
            // The adapter picks its own thread. Init runs later in the posted task, so the
            // duration logged below measures only the dispatch, and exceptions thrown inside
            // initAdapter do not reach this catch.
            if (adapter.runInitOnMainThread()) {
                ThreadUtils.runOnUiThread(() -> {
                    initAdapter(adapter);
                });
            } else {
                ThreadUtils.runOnSingleThread(() -> {
                    initAdapter(adapter);
                });
            }
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "adapter init Platform : " + adapter.getPlatform() + "  duration : " + Math.abs(System.currentTimeMillis() - startTime));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // The adapter stays in mAdapterInitSet, so doInitAdapter will not dispatch it again.
            mAdapterInitErrorSet.add(adapter);
            LogUtil.w(TAG, "sendAdapter2MainThread() exception = " + e.toString());
        }
    }


    private void initAdapter(CosmosAdapter adapter) {
        // The config is read when the posted task runs, not when doInitAdapter was called.
        NetworkConfig networkConfig = DataRepository.get().getNetworkConfig(adapter.getPlatform());
        adapter.init(AdLifecycleManager.get().getApplication(),
                networkConfig.getAppId(),
                getConfigExpandMap(networkConfig,adapter.getPlatform()),
                new IInitListener() {
                    @Override
                    public void onSuccess() {
                        // Clears any failure mark, so isAdapterInitError turns false after a later
                        // successful init.
                        mAdapterInitErrorSet.remove(adapter);
                    }

                    @Override
                    public void onError(AdError error) {
                        // The error code is sent as a string; for example, code 3 becomes "3".
                        Stats.statsAdapterInitError(adapter.getPlatform(), error.getCode() + "", error.getErrorMessage());
                        mAdapterInitErrorSet.add(adapter);
                    }
                });
    }

    private Map<String, Object> getConfigExpandMap(NetworkConfig networkConfig,String platform) {
        // The in-house adapter gets a different map built only from repository data, and
        // networkConfig is not read on this path.
        if (Mediation.IN_HOUSE.name.equals(platform)){
            return getInHouseConfigExpandMap();
        }
        Map<String, Object> configMap = networkConfig.toMap();
        // 注入额外的字段
        String apsAppKey = DataRepository.get().getAttachPlatformAppId(Platform.APS);
        if (!TextUtils.isEmpty(apsAppKey)) {
            configMap.put("apsAppKey", apsAppKey);
        }
        String verveAppToken = DataRepository.get().getAttachPlatformAppId(Platform.VERVE);
        if (!TextUtils.isEmpty(verveAppToken)) {
            configMap.put("verveAppToken", verveAppToken);
        }
        LogUtil.i(TAG, "getConfigExpandMap: apkAppKey = " + apsAppKey + ", verveAppToken = " + verveAppToken);
        // Every non-in-house adapter receives the ad unit ids and segment lists of the
        // Mediation.MAX entries, whatever its own mediation is.
        Pair<List<String>, List<Pair<Integer, List<Integer>>>> adUnitIdsAndSegments = DataRepository.get().getAllMediationIdsAndSegments(Mediation.MAX);
        configMap.put("allAdUnitIds",adUnitIdsAndSegments.first);
        configMap.put("allSegments",adUnitIdsAndSegments.second);
        //splash b2b_ad_unit_ids
        List<PlacementAdUnit> placementAdUnitByType = DataRepository.get().getPlacementAdUnitByType(AdType.SPLASH);
        // Collects the mediation id of every unit under every splash placement, in order and with
        // repeats kept; for example, placements with units [a, b] and [c] give [a, b, c].
        List<String> b2bIds = new ArrayList<>();
        for (PlacementAdUnit placementAdUnit : placementAdUnitByType) {
            List<MediationUnit> mediationUnits = placementAdUnit.getMediationUnits();
            for (MediationUnit unit : mediationUnits) {
                b2bIds.add(unit.getMediationId());
            }
        }
        configMap.put("disable_b2b_ad_unit_ids",b2bIds);
        return configMap;

    }

    public Map<String, Object> getInHouseConfigExpandMap() {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            List<MediationUnit> inHouseMediationSet = DataRepository.get().getInHouseMediationSet();
            // With no in-house units this early return yields an empty map, so isTestMode and
            // isAdMute are not added below either.
            if (inHouseMediationSet == null || inHouseMediationSet.isEmpty()) {
                return new HashMap();
            }
            JSONArray jsonArray = new JSONArray();

            for (MediationUnit mediationUnit : inHouseMediationSet) {
                if (mediationUnit == null) {
                    continue;
                }
                JSONObject json = mediationUnit.toJSON();
                // sampleChoose is added only when the unit's placement name resolves to a
                // placement; otherwise the unit JSON goes in unchanged.
                PlacementAdUnit placementAdUnit =
                        DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName());
                if (placementAdUnit != null) {
                    json.put("sampleChoose", placementAdUnit.isSampleChoose());
                }
                jsonArray.put(json);
            }
            jsonObject.put("adInfo", jsonArray);
            JSONObject adInfoExtraObj = new JSONObject();

            adInfoExtraObj.put("sdkVersion", "7.2.3.0");
            adInfoExtraObj.put("adSessionId", StatsIdStore.get().getSid());
            jsonObject.put("extra", adInfoExtraObj);

            // add network 配置
            Map<String, NetworkConfig> networkConfigMap = DataRepository.get().getNetworkConfigMap();
            if (networkConfigMap != null && !networkConfigMap.isEmpty()) {
                JSONObject networkConfigObj = new JSONObject();
                networkConfigMap.forEach((key, value) -> {
                    if (value != null) {
                        // A config that fails to serialize is skipped, and the other entries are
                        // still written.
                        try {
                            networkConfigObj.put(key, value.toJSON());
                        } catch (Exception e) {
                        }
                    }
                });
                jsonObject.put("networkConfigMap", networkConfigObj);
            }

            // add timeoutConfig 配置
            Map<String, TimeOutConfig> timeOutConfigMap = DataRepository.get().getTimeoutConfigMap();
            if (timeOutConfigMap != null && !timeOutConfigMap.isEmpty()) {
                JSONObject timeOutConfigObj = new JSONObject();
                timeOutConfigMap.forEach((key, value) -> {
                    if (value != null) {
                        try {
                            timeOutConfigObj.put(key, value.toJSON());
                        } catch (Exception e) {
                        }
                    }
                });

                jsonObject.put("timeoutConfig", timeOutConfigObj);
            }

            // The whole payload reaches the adapter as one JSON string under "config". If anything
            // above throws, this key is missing, but the two flags below are still set.
            map.put("config", jsonObject.toString());

        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.w(TAG, "getInHouseConfigExpandMap() exception = " + e.toString());
        }
        map.put("isTestMode", AdDebugManager.get().isInHouseTestMode());
        map.put("isAdMute", false);

        return map;
    }



    /**
     * True while the adapter is in the failure set, that is, after a failed dispatch or onError
     * and before any onSuccess.
     */
    public boolean isAdapterInitError(CosmosAdapter adapter) {
        return mAdapterInitErrorSet.contains(adapter);
    }

    public CosmosAdapter reflectAdapterInstance(Mediation mediation) {
        try {
            // Each adapter class is loaded by name and built with its no-argument constructor.
            // When the class is not packaged, Class.forName throws and the method returns null,
            // which is also the result for any mediation not listed.
            switch (mediation) {
                case MAX:
                    return (CosmosAdapter) Class.forName("com.minovex.adsdk.mediation.applovinmax.MaxAdapter").newInstance();
                case ADMOBMEDIATION:
                    return (CosmosAdapter) Class.forName("com.minovex.adsdk.mediation.admobmediation.AdmobAdapter").newInstance();
                case MSP:
                    return (CosmosAdapter) Class.forName("com.minovex.adsdk.mediation.msp.MspAdapter").newInstance();
                case IN_HOUSE:
                    return (CosmosAdapter) Class.forName("com.minovex.adsdk.mediation.inhouse.InHouseAdapter").newInstance();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
