/*
 * Builds and reports the SDK's analytics events. Each public stats method assembles one Android
 * Bundle for one event and passes it to statsEvent, which logs it while debug logging is on and
 * queues AbCenterAnalyzeUtil.sendEvent on a single background thread. Every bundle starts with the
 * shared fields from addPublicParams, then adds fields read from DataRepository's MediationUnit or
 * PlacementAdUnit, the caller's TrackingContext and the ad info bundle passed in. Request, fill,
 * fill-error, show and performance events are sent only for sample-chosen placements; otherwise
 * they are at most logged. Every method that builds a bundle catches all Throwables, so a failure
 * while reporting never propagates to the ad flow.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.cache.AdCacheManager;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.utils.AdStringUtils;
import com.minovex.adsdk.utils.ConvertUtils;
import com.minovex.adsdk.utils.PackageUtils;
import com.minovex.adsdk.utils.SampleUtils;
import com.minovex.adsdk.utils.TimeAnchorUtils;
import com.minovex.adsdk.utils.Utils;

public class Stats {
    /**
     * Placeholder written in place of a null, empty or absent source value, so the key is still
     * present in the event. It is public, so code outside this class can read the same marker.
     */
    public static final String VOID_STR = "void";
    private static final String TAG = "ADSDK_Stats";
    /**
     * Event names handed to the analytics sender; each public stats method below sends or logs
     * exactly one of them.
     */
    private static final String EVENT_CORE_INIT = "adsdk_core_init";
    private static final String EVENT_AD_CLICK = "adsdk_ad_click";
    private static final String EVENT_CORE_UPDATE = "adsdk_core_update";
    private static final String EVENT_GET_CONFIG_COST = "adsdk_get_config_cost";

    private static final String EVENT_CONFIG_VALID_ERROR = "adsdk_config_valid_error";
    private static final String EVENT_ADAPTER_INIT_ERROR = "adsdk_adapter_init_error";
    private static final String EVENT_CONFIG_UPDATE_ERROR = "adsdk_config_update_error";
    private static final String EVENT_CORE_INIT_ERROR = "adsdk_core_init_error";
    private static final String EVENT_MEDIATION_REQUEST = "adsdk_mediation_request";


    private static final String EVENT_AD_MEDIATION_FILL = "adsdk_mediation_fill";
    private static final String EVENT_AD_MEDIATION_FILL_ERROR =
            "adsdk_mediation_fill_error";
    private static final String EVENT_AD_MEDIATION_SHOW =
            "adsdk_mediation_show";
    private static final String EVENT_AD_MEDIATION_SHOW_ERROR =
            "adsdk_mediation_show_error";
    private static final String EVENT_AD_MEDIATION_SHOW_RECEIVED =
            "adsdk_mediation_callback_received";
    private static final String EVENT_AD_REWARD_RECEIVED =
            "adsdk_rewarded_callback_received";
    private static final String EVENT_BANNER_DURATION = "adsdk_banner_duration";

    private static final String EVENT_AD_READY =
            "adsdk_ad_is_ready";
    private static final String EVENT_CLEAR_CACHE =
            "adsdk_clear_cache";
    private static final String EVENT_AD_CLOSE = "adsdk_ad_close";//广告业务关闭回调
    private static final String EVENT_AD_PERFORMANCE = "adsdk_ad_performance";//广告性能指标

    /**
     * Reports SDK initialisation with a snapshot of device and config state: WebView and Play
     * services versions, RAM, country, a random sample number, the strategy list, the config parse
     * and init costs from TimeAnchorUtils, and a JSON map of where each config came from. It is
     * sent without any sampling check.
     */
    public static void statsCoreInit() {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("webview_version",
                    Utils.getWebViewVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putDouble("RAM", PackageUtils.getDeviceRAM(AdLifecycleManager.get().getApplication()));
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            bundle.putInt("sample_number", SampleUtils.getRandomNumberForSample());
            bundle.putString("play_service_version",
                    Utils.getPlayServiceVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("strategy_info_list", DataRepository.get().getAllStrategyInfo());
            bundle.putDouble("config_cost", TimeAnchorUtils.getConfigParseCost());
            bundle.putDouble("init_cost", TimeAnchorUtils.getInitCost());
            // The US privacy flag is encoded as 1 for agreed and 2 otherwise, not as 1/0 like the
            // boolean fields in statsAdPerformance.
            bundle.putInt("us_privacy_agreed",
                    UserPrivacyConfig.isUSPrivacyAgreed() ? 1 :
                            2);
            // The config source map is turned into JSON and then to a string, because a Bundle
            // sent as an event carries flat values only.
            bundle.putString("config_source",
                    ConvertUtils.convertMapToJson(DataRepository.get().getConfigSourceMap()).toString());
            statsEvent(EVENT_CORE_INIT, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the same device and config fields as statsCoreInit except us_privacy_agreed, under
     * the update event name. When a device field is added to one of the two methods, it must be
     * added to the other as well.
     */
    public static void statsCoreUpdate() {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            bundle.putInt("sample_number", SampleUtils.getRandomNumberForSample());
            bundle.putDouble("RAM", PackageUtils.getDeviceRAM(AdLifecycleManager.get().getApplication()));
            bundle.putString("webview_version",
                    Utils.getWebViewVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("play_service_version",
                    Utils.getPlayServiceVersionName(AdLifecycleManager.get().getApplication()));
            bundle.putString("strategy_info_list", DataRepository.get().getAllStrategyInfo());
            bundle.putDouble("config_cost", TimeAnchorUtils.getConfigParseCost());
            bundle.putDouble("init_cost", TimeAnchorUtils.getInitCost());
            bundle.putString("config_source",
                    ConvertUtils.convertMapToJson(DataRepository.get().getConfigSourceMap()).toString());
            statsEvent(EVENT_CORE_UPDATE, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a failed core init. The int code is stored as a string, so error_code has the same
     * type here as in the config and adapter error events.
     */
    public static void statsCoreInitError(int errorCode, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("error_code", String.valueOf(errorCode));
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_CORE_INIT_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * The error code arrives already as a string and is passed through unchanged, unlike
     * statsCoreInitError.
     */
    public static void statsConfigUpdateError(String errorCode, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("error_code", errorCode);
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_CONFIG_UPDATE_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * config_source falls back to VOID_STR when it is null. errorMessage is put as given, so a
     * null message reaches the bundle as null.
     */
    public static void statsConfigValidError(String configSource, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            bundle.putString("config_source", configSource == null ? VOID_STR : configSource);
            bundle.putString("error_message", errorMessage);
            statsEvent(EVENT_CONFIG_VALID_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter init runs before any network has served an ad, so network is fixed to VOID_STR and
     * mediation carries the only source name.
     */
    public static void statsAdapterInitError(String mediation, String errorCode, String errorMessage) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("mediation", mediation);
            bundle.putString("network", VOID_STR);
            bundle.putString("error_code", errorCode);
            bundle.putString("error_message", errorMessage);
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_ADAPTER_INIT_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one request to a mediation unit. An unknown id is logged and dropped. Whether the
     * event is sent depends on the unit's placement: sample-chosen means send; otherwise the event
     * is only logged, and it is not built at all when logging is off.
     */
    public static void statsMediationRequest(String mediationId, TrackingContext trackingContext) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad mediationUnit not find  :" + mediationId);
                return;
            }
            // The placement is looked up by the unit's placement name and used without a null
            // check. A missing placement throws inside the try, and the catch ends the call
            // without an event.
            boolean isSampleChoose =
                    DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose();
            // This early return skips building a bundle that would be neither sent nor logged.
            if (!isSampleChoose && !LogUtil.isShowLog()) {
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            // Order of fields: placement_type, then the tracking context via applyTo, placement,
            // and segment. Segment gets a null info bundle because no ad has loaded yet, so AdMob
            // mediation reports segment as VOID_STR.
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyTo(bundle);
            // PlacementAdUnit相关字段
            bundle.putString("placement", mediationUnit.getPlacementName());
            // adunit相关字段
            putSegment(bundle, null, mediationUnit);
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            // logEvent with isSend false tags the line as not sent, which sets it apart from
            // statsEvent's real send in the log.
            if (isSampleChoose) {
                statsEvent(EVENT_MEDIATION_REQUEST, bundle);
            } else {
                logEvent(EVENT_MEDIATION_REQUEST, bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a successful load for a mediation unit together with its load duration.
     * adUnitInfoBundle must be non-null: putAdUnitInfoBundle and putRevenueBundle return early on
     * null, but the cache fields below read it directly, so a null bundle throws and the catch
     * drops the event.
     */
    public static void statsADMediationFill(String unitId, TrackingContext trackingContext, long duration,
                                            Bundle adUnitInfoBundle) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + unitId);
                return;
            }
            boolean isSampleChoose =
                    DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose();
            if (!isSampleChoose && !LogUtil.isShowLog()) {
                return;
            }
            // The bundle is built only after the sampling gate above, so when a placement is not
            // sampled and logging is off, no work is done beyond the two repository lookups.
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyTo(bundle);
            //adunitinfobundle相关字段
            putAdUnitInfoBundle(bundle, adUnitInfoBundle);
            //adunitinfobundle revenue 相关字段
            putRevenueBundle(bundle, adUnitInfoBundle);

            // cache 相关
            bundle.putInt("is_current_cache", adUnitInfoBundle.getInt("is_current_cache",
                    -1));
            // Reads the info key wf_hit_index but writes it as hit_index, with 1 when the key is
            // absent. The is_current_cache value just above defaults to -1 in the same way.
            bundle.putInt("hit_index",
                    adUnitInfoBundle.getInt("wf_hit_index", 1));
            // config_info is only added to fill events; the other mediation events do not carry
            // it.
            bundle.putString("config_info", mediationUnit.getConfigInfo());
            bundle.putString("mediation", mediationUnit.getMediation().getName());
            bundle.putString("mediation_id", mediationUnit.getMediationId());
            // PlacementAdUnit相关字段
            bundle.putString("placement", mediationUnit.getPlacementName());
            // The caller's long duration is widened to double. Its unit is whatever the caller
            // measured.
            bundle.putDouble("duration", duration);

            // adunit相关字段
            putSegment(bundle, adUnitInfoBundle, mediationUnit);
            // This event passes the real info bundle to putSegment, so AdMob mediation can report
            // the segment that the loaded ad returned.
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            if (isSampleChoose) {
                statsEvent(EVENT_AD_MEDIATION_FILL, bundle);
            } else {
                logEvent(EVENT_AD_MEDIATION_FILL, bundle, false);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a failed load. adError's code is read before the sampling gate, so a null error
     * throws and nothing is sent or logged.
     */
    public static void statsADMediationFillError(String unitId, TrackingContext trackingContext, AdError adError,
                                                 long duration) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + unitId);
                return;
            }
            boolean isSampleChoose =
                    DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose();
            // no-fill and app-in-background errors are never sent
            isSampleChoose = isSampleChoose && adError.getCode() != AdError.NoFill.getCode()
                    && adError != AdError.AppInBackground;

            // Example: on a sample-chosen placement, a NoFill error leaves isSampleChoose false.
            // With logging off the method returns here; with logging on the event is only logged,
            // through logEvent with isSend false.
            if (!isSampleChoose && !LogUtil.isShowLog()) {
                return;
            }

            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyTo(bundle);

            bundle.putString("mediation", mediationUnit.getMediation().getName());
            // mediation_id is the id passed in, where the fill and show events use the unit's own
            // getMediationId.
            bundle.putString("mediation_id", unitId);
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putDouble("duration", duration);    //上报耗时

            // adunit相关字段
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            // The cosmos fields carry the SDK's own AdError code and message. The mediation and
            // network fields below come from the error's extra bundle under other key names than
            // the ones statsADMediationShowError reads. Any rename on the side that builds the
            // error must be made here too.
            bundle.putString("cosmos_error_code", "" + adError.getCode());
            bundle.putString("cosmos_error_message", adError.getErrorMessage());
            // No info bundle is available on a load failure, so AdMob mediation reports segment as
            // VOID_STR.
            putSegment(bundle, null, mediationUnit);
            //mediationError
            bundle.putString("mediation_error_code",
                    adError.getExtraBundleValue("network_error_code"));

            bundle.putString("mediation_error_message",
                    adError.getExtraBundleValue("network_error_msg"));

            //networkError
            bundle.putString("network_error_code",
                    adError.getExtraBundleValue("secondary_error_code"));

            bundle.putString("network_error_message",
                    adError.getExtraBundleValue("secondary_error_message"));


            if (isSampleChoose) {
                statsEvent(EVENT_AD_MEDIATION_FILL_ERROR, bundle);
            } else {
                logEvent(EVENT_AD_MEDIATION_FILL_ERROR, bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every entry of costBundle over the public fields, so a cost key named sdk_version or
     * ad_session_id would replace them. Example: a costBundle with no last_response_trace_id, or
     * with an empty one, ends up with VOID_STR for that key.
     */
    public static void statsConfigRequestCost(Bundle costBundle) {
        try {
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putAll(costBundle);
            if (TextUtils.isEmpty(bundle.getString("last_response_trace_id"))) {
                bundle.putString("last_response_trace_id", VOID_STR);
            }
            // country is written after putAll, so it overrides any country value in costBundle.
            bundle.putString("country", AbCenterUtil.getCountry(AdLifecycleManager.get().getApplication()));
            statsEvent(EVENT_GET_CONFIG_COST, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an ad impression. It also notifies AdCacheManager.onAdShow with the placement, unit
     * and show id, and puts the returned state in cache_info. Because this happens after the
     * sampling gate, the early return for unsampled placements with logging off also skips that
     * cache call.
     */
    public static void statsADMediationShow(String unitId, TrackingContext trackingContext, Bundle adUnitInfoBundle) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + unitId);
                return;
            }
            // The placement is kept in a local because the cache call below needs the
            // PlacementAdUnit itself, not just its name.
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName());
            boolean isSampleChoose = placementAdUnit.isSampleChoose();
            if (!isSampleChoose && !LogUtil.isShowLog()) {
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            //adunitinfobundle相关字段
            putAdUnitInfoBundle(bundle, adUnitInfoBundle);
            //adunitinfobundle revenue 相关字段
            putRevenueBundle(bundle, adUnitInfoBundle);
            // adunit相关字段
            putSegment(bundle, adUnitInfoBundle, mediationUnit);
            // PlacementAdUnit相关字段
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            // The show id comes from the tracking context. AdStringUtils.getOrDefault replaces a
            // missing id before it is passed to the cache manager.
            String showId = TrackingContext.getOrDefault(trackingContext).getAdShowId();
            bundle.putString("cache_info",
                    AdCacheManager.get().onAdShow(placementAdUnit, unitId, AdStringUtils.getOrDefault(showId)).toString());

            if (isSampleChoose) {
                statsEvent(EVENT_AD_MEDIATION_SHOW, bundle);
            } else {
                logEvent(EVENT_AD_MEDIATION_SHOW, bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports resource use around a shown ad; trigger names what caused this sample. memoryUseMB
     * and cpuUsage come from the caller and every other device figure from deviceStatus.
     * deviceStatus must be non-null, or the catch drops the event.
     */
    public static void statsAdPerformance(String unitId, TrackingContext trackingContext, String trigger, double memoryUseMB, double cpuUsage,
                                          DeviceStatus deviceStatus, Bundle adUnitInfoBundle) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad performance error ad unit not found :" + unitId);
                return;
            }
            boolean isSampleChoose =
                    DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose();

            if (!isSampleChoose && !LogUtil.isShowLog()) {
                return;
            }

            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);

            // applyAfterShow is used, as in the other events that follow a show, instead of the
            // applyTo used for request, fill and show-error events.
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            putAdUnitInfoBundle(bundle, adUnitInfoBundle);
            putRevenueBundle(bundle, adUnitInfoBundle);
            putSegment(bundle, adUnitInfoBundle, mediationUnit);

            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);

            // trigger is stored as given, so a null trigger is sent as null.
            bundle.putString("trigger", trigger);

            // Memory and storage figures are sent in megabytes as doubles. thermal_state and
            // battery_level are copied as ints unchanged.
            bundle.putDouble("memory_used_mb", memoryUseMB);
            bundle.putDouble("memory_left_mb", deviceStatus.memoryLeftMb);
            bundle.putDouble("cpu_usage_percent", cpuUsage);
            bundle.putInt("thermal_state", deviceStatus.thermalState);
            bundle.putDouble("memory_total_mb", deviceStatus.memoryTotalMb);
            // Booleans become 1 or 0 ints here, unlike the 1/2 encoding of us_privacy_agreed in
            // statsCoreInit.
            bundle.putInt("is_low_memory", deviceStatus.isLowMemory ? 1 : 0);
            bundle.putInt("is_low_power_mode", deviceStatus.isLowPowerMode ? 1 : 0);
            bundle.putDouble("memory_heap_used_mb", deviceStatus.memoryHeapUsedMb);
            bundle.putDouble("memory_heap_total_mb", deviceStatus.memoryHeapTotalMb);
            bundle.putInt("battery_level", deviceStatus.batteryLevel);
            bundle.putInt("battery_charging_state", deviceStatus.batteryChargingState ? 1 : 0);
            bundle.putDouble("storage_left_mb", deviceStatus.storageLeftMb);
            bundle.putDouble("thermal_headroom", deviceStatus.thermalHeadroom);

            if (isSampleChoose) {
                statsEvent(EVENT_AD_PERFORMANCE, bundle);
            } else {
                logEvent(EVENT_AD_PERFORMANCE, bundle, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that the mediation show callback arrived. There is no sampling gate, so it is always
     * sent. Its cache_info comes from AdCacheManager.onAdShowReceived, which is keyed by placement
     * name, while onAdShow gets the PlacementAdUnit.
     */
    public static void statsMediationCallbackReceived(String unitId, TrackingContext trackingContext,
                                                      Bundle adUnitInfoBundle) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad mediationUnit not find  :" + unitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            //adunitinfobundle相关字段
            putAdUnitInfoBundle(bundle, adUnitInfoBundle);
            //adunitinfobundle revenue 相关字段
            putRevenueBundle(bundle, adUnitInfoBundle);
            // adunit相关字段
            putSegment(bundle, adUnitInfoBundle, mediationUnit);
            // PlacementAdUnit相关字段
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", unitId);
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            // A fresh TrackingContext.getOrDefault call gives the same fallback handling as the
            // applyAfterShow call above when trackingContext is null.
            String showId = TrackingContext.getOrDefault(trackingContext).getAdShowId();
            bundle.putString("cache_info",
                    AdCacheManager.get().onAdShowReceived(mediationUnit.getPlacementName(), unitId,
                            AdStringUtils.getOrDefault(showId)).toString());
            statsEvent(EVENT_AD_MEDIATION_SHOW_RECEIVED, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a click and is always sent. Revenue fields are not copied, unlike show and callback
     * events.
     */
    public static void statsADClick(String unitId, TrackingContext trackingContext, Bundle adUnitInfoBundle) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + unitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            //adunitinfobundle相关字段
            putAdUnitInfoBundle(bundle, adUnitInfoBundle);
            // adunit相关字段
            putSegment(bundle, adUnitInfoBundle, mediationUnit);
            // PlacementAdUnit相关字段
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", unitId);
            statsEvent(EVENT_AD_CLICK, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports an ad close and is always sent. Duration is measured from the show timestamp that
     * StatsIdStore holds for this unit.
     */
    public static void statsADClose(String unitId, TrackingContext trackingContext, Bundle adUnitInfoBundle) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error ad unit not find  :" + unitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            //adunitinfobundle相关字段
            putAdUnitInfoBundle(bundle, adUnitInfoBundle);
            // adunit相关字段
            putSegment(bundle, adUnitInfoBundle, mediationUnit);
            // PlacementAdUnit相关字段
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            long timeStamp = StatsIdStore.get().getShowTimestamp(unitId);
            // Example: a show stored at 10000 ms with a close at 25000 ms gives duration 15000.0.
            // When no timestamp is stored, getShowTimestamp returns -1 and duration is -1.
            double duration = timeStamp != -1 ? (System.currentTimeMillis() - timeStamp) : -1;
            bundle.putDouble("duration", duration);   //上报耗时

            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", unitId);
            statsEvent(EVENT_AD_CLOSE, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a failed show and is always sent. The tracking context is applied with applyTo, and
     * position and ad_show_id are then taken from StatsIdStore by placement, overwriting any such
     * keys the context wrote.
     */
    public static void statsADMediationShowError(String unitId, TrackingContext trackingContext,
                                                 Bundle adUnitInfoBundle, AdError adError) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error mediation unit not find  :" + unitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyTo(bundle);

            //adunitinfobundle相关字段
            putAdUnitInfoBundle(bundle, adUnitInfoBundle);
            // adunit相关字段
            putSegment(bundle, adUnitInfoBundle, mediationUnit);
            // PlacementAdUnit相关字段
            bundle.putString("placement", mediationUnit.getPlacementName());
            // The show id below is looked up by placement plus this position. A null position is
            // passed to getShowId as is, while the position field itself gets the default.
            String position = StatsIdStore.get().getPosition(mediationUnit.getPlacementName());
            bundle.putString("position",
                    AdStringUtils.getOrDefault(position));
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            bundle.putString("ad_show_id",
                    AdStringUtils.getOrDefault(StatsIdStore.get().getShowId(mediationUnit.getPlacementName(), position)));
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());

            // getMsg is used here where the fill error uses getErrorMessage. The extra keys read
            // below have the same names as the output fields they fill.
            bundle.putString("cosmos_error_code", String.valueOf(adError.getCode()));
            bundle.putString("cosmos_error_message", adError.getMsg());
            bundle.putString("mediation_error_code",
                    adError.getExtraBundleValue("mediation_error_code"));

            bundle.putString("mediation_error_message",
                    adError.getExtraBundleValue("mediation_error_message"));

            bundle.putString("network_error_code",
                    adError.getExtraBundleValue("network_error_code"));

            bundle.putString("network_error_message",
                    adError.getExtraBundleValue("network_error_message"));
            statsEvent(EVENT_AD_MEDIATION_SHOW_ERROR, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports that the rewarded callback arrived and is always sent. It carries the same identity
     * fields as a click, without revenue or cache info.
     */
    public static void statsADRewardCallbackReceived(String unitId, TrackingContext trackingContext,
                                                     Bundle adUnitInfoBundle) {
        try {
            MediationUnit mediationUnit = DataRepository.get().getMediationUnit(unitId);
            if (mediationUnit == null) {
                Log.e(TAG, "stats ad show error mediation unit not find  :" + unitId);
                return;
            }
            Bundle bundle = new Bundle();
            addPublicParams(bundle);
            bundle.putString("placement_type", mediationUnit.getPlacementAdType().name);
            // 上层调用链信息
            TrackingContext.getOrDefault(trackingContext).applyAfterShow(bundle);
            //adunitinfobundle相关字段
            putAdUnitInfoBundle(bundle, adUnitInfoBundle);
            // adunit相关字段
            putSegment(bundle, adUnitInfoBundle, mediationUnit);
            // PlacementAdUnit相关字段
            bundle.putString("placement", mediationUnit.getPlacementName());
            bundle.putString("mediation_ad_type", mediationUnit.getAdType().name);
            bundle.putString("mediation", mediationUnit.getMediation().name);
            bundle.putString("mediation_id", mediationUnit.getMediationId());
            statsEvent(EVENT_AD_REWARD_RECEIVED, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports how long a banner placement was displayed, keyed by placement name only. The
     * placement must exist, because refresh_seconds is read from it. A missing placement throws,
     * and the catch drops the event.
     */
    public static void statsBannerDuration(String placementName, double duration) {
        try {
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementName);
            Bundle bundle = new Bundle();
            addPublicParams(bundle, placementAdUnit);
            bundle.putString("placement", placementName);
            // Position and show id come from StatsIdStore in the same way as in
            // statsADMediationShowError, each defaulted when absent.
            String position = StatsIdStore.get().getPosition(placementName);
            bundle.putString("position",
                    AdStringUtils.getOrDefault(position));
            bundle.putString("ad_show_id",
                    AdStringUtils.getOrDefault(StatsIdStore.get().getShowId(placementName, position)));
            bundle.putDouble("duration", duration);   //上报耗时
            // The int or double refresh interval from the placement is stored as a double next to
            // duration.
            bundle.putDouble("refresh_seconds", placementAdUnit.getBannerRefreshSeconds());
            statsEvent(EVENT_BANNER_DURATION, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Convenience overload: a ready result gets reason VOID_STR and a not-ready result gets
     * no_fill.
     */
    public static void statsADReady(String placementName, String unitId, boolean isReady) {
        statsADReady(placementName, unitId, isReady, isReady ? VOID_STR : "no_fill");
    }

    /**
     * When isReady is true, the unit id must resolve to a mediation unit or the event is dropped.
     * When it is false, the unit id is never looked up. The reason is passed only to
     * AdCacheManager.isReady, whose result becomes cache_info.
     */
    public static void statsADReady(String placementName, String unitId, boolean isReady, String reason) {
        try {
            MediationUnit mediationUnit =
                    isReady ? DataRepository.get().getMediationUnit(unitId) : null;
            if (isReady && mediationUnit == null) {
                Log.e(TAG, "stats ad ready error ad unit not find  :" + unitId);
                return;
            }

            // All other fields are placement-level, so the placement overload of addPublicParams
            // fills the strategy and plan ids.
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementName);
            Bundle bundle = new Bundle();
            addPublicParams(bundle, placementAdUnit);
            bundle.putString("placement", placementName);
            String position = StatsIdStore.get().getPosition(placementName);
            bundle.putString("position",
                    AdStringUtils.getOrDefault(position));
            bundle.putString("ad_show_id",
                    AdStringUtils.getOrDefault(StatsIdStore.get().getShowId(placementName, position)));
            // ready_status is the only field that differs between ready and not-ready reports,
            // apart from what the cache manager returns for the reason.
            bundle.putString("ready_status",
                    isReady ? "ready" : "not_ready");
            bundle.putString("cache_info",
                    AdCacheManager.get().isReady(placementAdUnit, reason).toString());

            statsEvent(EVENT_AD_READY, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that a placement's cache was cleared. The caller's bundle is copied last, so any key
     * in it, including placement or ad_show_id, replaces the value set here.
     */
    public static void statsADClearCache(String placementName, TrackingContext trackingContext, Bundle bundle) {
        try {
            PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementName);
            Bundle statsBundle = new Bundle();
            addPublicParams(statsBundle, placementAdUnit);
            statsBundle.putString("placement", placementName);
            statsBundle.putString("ad_show_id",
                    AdStringUtils.getOrDefault(TrackingContext.getOrDefault(trackingContext).getAdShowId()));
            statsBundle.putAll(bundle);
            statsEvent(EVENT_CLEAR_CACHE, statsBundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Overload for mediation units. It passes strategy, domain and plan ids through as they are;
     * only the two plan group ids go through AdStringUtils.getOrDefault.
     */
    private static void addPublicParams(Bundle bundle, MediationUnit adUnit) {
        addPublicParams(bundle);
        bundle.putString("placement_type", adUnit.getPlacementAdType().name);
        bundle.putString("strategy_id", adUnit.getStrategyId());
        bundle.putString("domain_id", adUnit.getDomainId());
        bundle.putString("plan_id", adUnit.getPlanId());
        bundle.putString("plan_group_id",
                AdStringUtils.getOrDefault(adUnit.getPlanGroupId()));
        bundle.putString("plan_group_condition_id",
                AdStringUtils.getOrDefault(adUnit.getPlanGroupConditionId()));
    }

    /**
     * Overload for placement-level events. Every id is passed through AdStringUtils.getOrDefault,
     * and placement_type comes from the placement's own ad type.
     */
    private static void addPublicParams(Bundle bundle, PlacementAdUnit placementAdUnit) {
        addPublicParams(bundle);
        bundle.putString("placement_type", placementAdUnit.getAdType().name);
        bundle.putString("strategy_id", AdStringUtils.getOrDefault(placementAdUnit.getStrategyId()));
        bundle.putString("domain_id", AdStringUtils.getOrDefault(placementAdUnit.getDomainId()));
        bundle.putString("plan_id", AdStringUtils.getOrDefault(placementAdUnit.getPlanId()));
        bundle.putString("plan_group_id",
                AdStringUtils.getOrDefault(placementAdUnit.getPlanGroupId()));
        bundle.putString("plan_group_condition_id",
                AdStringUtils.getOrDefault(placementAdUnit.getPlanGroupConditionId()));
    }

    /**
     * Fields every event carries: a fixed SDK version string and the session id from StatsIdStore,
     * so events from one session share an ad_session_id.
     */
    private static void addPublicParams(Bundle bundle) {
        bundle.putString("sdk_version", "7.2.3.0");
        bundle.putString("ad_session_id", StatsIdStore.get().getSid());
    }

    /**
     * Logs before queuing, so the debug line shows the bundle as it is handed over. The lambda
     * holds the same Bundle object, so callers must not change it after this call, because the
     * send runs later on ThreadUtils' single thread.
     */
    private static void statsEvent(String eventName, Bundle bundle) {
        if (LogUtil.isShowLog()) {
            logEvent(eventName, bundle, true);
        }
        ThreadUtils.runOnSingleThread(() -> AbCenterAnalyzeUtil.sendEvent(eventName, bundle));
    }

    /**
     * Tags the log line REAL_SEND or NOT_SEND, so events held back by sampling can be told apart
     * in the log. The text comes from AbCenterAnalyzeUtil.getEventLog.
     */
    private static void logEvent(String adEventName, Bundle bundle, boolean isSend) {
        LogUtil.i(isSend ? "ADSDK_ADEVENT_REAL_SEND" : "ADSDK_ADEVENT_NOT_SEND",
                AbCenterAnalyzeUtil.getEventLog(adEventName, bundle));
    }

    /**
     * For AdMob mediation the segment comes from the ad's info bundle, or is VOID_STR when there
     * is no bundle or no segment key; a key that is present with a null value is copied as null.
     * Every other mediation uses the unit's configured max segment message and ignores the info
     * bundle.
     */
    private static void putSegment(Bundle bundle, Bundle adUnitInfoBundle, MediationUnit mediationUnit) {
        if (mediationUnit.getMediation() == Mediation.ADMOBMEDIATION) {
            if (adUnitInfoBundle != null && adUnitInfoBundle.containsKey("segment")) {
                bundle.putString("segment", adUnitInfoBundle.getString("segment"));
            } else {
                bundle.putString("segment", VOID_STR);
            }
        } else {
            bundle.putString("segment", mediationUnit.getMaxSegmentMsg());
        }
    }

    /**
     * Copies six identity fields. When info is non-null, all six keys are always present, with
     * VOID_STR for missing or empty values; when info is null, none of them is added.
     */
    private static void putAdUnitInfoBundle(Bundle outBundle, Bundle info) {
        if (outBundle == null || info == null) {
            return;
        }
        copyString(outBundle, info, "network");
        copyString(outBundle, info, "ad_unit_id");
        copyString(outBundle, info, "ad_type");
        copyString(outBundle, info, "id_type");
        copyString(outBundle, info, "creative_id");
        copyString(outBundle, info, "waterfall_name");
    }

    /**
     * Revenue keys are copied only when present: currency when non-null, and ad_value as a double
     * and precision as an int only if the key exists. An absent value therefore stays absent
     * instead of being sent as 0.
     */
    private static void putRevenueBundle(Bundle outBundle, Bundle info) {
        if (outBundle == null || info == null) {
            return;
        }
        String currency = info.getString("currency");
        if (currency != null) {
            outBundle.putString("currency", currency);
        }
        if (info.containsKey("ad_value")) {
            outBundle.putDouble("ad_value", info.getDouble("ad_value", 0.0));
        }
        if (info.containsKey("precision")) {
            outBundle.putInt("precision", info.getInt("precision", 0));
        }
    }

    /**
     * Example: info whose network is missing or empty yields network set to VOID_STR; a non-empty
     * value is copied unchanged.
     */
    private static void copyString(Bundle outBundle, Bundle info, String key) {
        String value = info.getString(key);
        outBundle.putString(key, TextUtils.isEmpty(value) ? VOID_STR : value);
    }
}
