/*
 * Sends a value-based ad revenue event on every ad impression, gated by a flag that onInit derives
 * from the configured event area's media source, country and living-day limits. Each impression is
 * turned into a bundle whose keys depend on its mediation type. 'max' and 'admobmediation' each
 * get their own layout and any other non-empty type gets a generic one, with most string fields
 * defaulting to empty when null.
 */
package com.drarania.grt.event.processor;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.grt.bridge.GrtAdImpressionData;
import com.drarania.grt.config.model.BaseGrtModel;
import com.drarania.grt.config.model.TiktokVboModel;
import com.drarania.grt.util.LogUtil;

/**
 * tiktok vbo (value based optimization)
 */
public class TiktokVboEvent extends BaseGrtEvent<TiktokVboModel> {
    private final String TAG = "GRT_TiktokVboEvent";

    /**
     * Starts false and is set only by onInit, so impressions before it, or after a failed check,
     * are logged and dropped.
     */
    private boolean canSendEvent = false;

    public TiktokVboEvent(TiktokVboModel grtModel) {
        super(grtModel);
    }

    @Override
    public void onInit() {
        super.onInit();
        BaseGrtModel.EventAreaModel eventArea = getGrtModel().getEventAreaModel();
        UserArea userArea = getUserArea();
        // 判断 mediaSource
        String mediaSource = userArea.getMediaSource();
        // Each check rejects only if the area enables that limit and judges the user's value
        // invalid; the first rejection returns with the flag false.
        if (eventArea.isLimitMediaSource() && eventArea.isInvalidMediaSource(mediaSource)) {
            canSendEvent = false;
            return;
        }

        // 判断 country
        BaseGrtModel.EventAreaModel.Country country = eventArea.getCountry();
        String countryCode = userArea.getCountry();
        if (country.isLimitCountry() && country.isInvalidCountry(countryCode)) {
            canSendEvent = false;
            return;
        }

        // 判断存活天数
        int livingDay = userArea.getLivingDay();
        BaseGrtModel.EventAreaModel.UserLifeTime userLifeTime = eventArea.getUserLifeTime();
        if (userLifeTime.isLimitLivingDay() && userLifeTime.isInvalidLivingDay(livingDay)) {
            canSendEvent = false;
            return;
        }

        LogUtil.log(TAG, "send pangle VBO event");
        // Reached only when media source, country and living day all pass.
        canSendEvent = true;
    }

    @Override
    public void onAdImpression(GrtAdImpressionData data) {
        super.onAdImpression(data);
        if (!canSendEvent) {
            LogUtil.log(TAG, "can not send pangle VBO event, config not support!");
            return;
        }

        String eventName = getGrtModel().getEventName();
        BaseGrtModel.EventAreaModel eventArea = getGrtModel().getEventAreaModel();
        // One bundle goes to the area's whole receiver list, with no appsflyer split.
        sendEvent(eventName, generateEventBundle(data), eventArea.getReceiverList(), eventArea);
    }

    private Bundle generateEventBundle(GrtAdImpressionData data) {
        Bundle bundle = new Bundle();
        // A null data or an empty mediation type gives an empty bundle, which onAdImpression still
        // sends.
        if (data == null) {
            return bundle;
        }

        String mediationType = data.getMediationType();
        if (TextUtils.isEmpty(mediationType)) {
            return bundle;
        }

        // Matching is exact and case-sensitive, so 'MAX' would take the default layout.
        switch (mediationType) {
            case "max":
                // 处理 max
                fillMaxEventBundle(bundle, data);
                break;
            case "admobmediation":
                // 处理 admob
                fillAdMobMediationEventBundle(bundle, data);
                break;

            default:
                // 默认逻辑
                fillDefaultEventBundle(bundle, data);
                break;
        }

        return bundle;
    }

    // max 事件处理
    private void fillMaxEventBundle(Bundle bundle, GrtAdImpressionData data) {
        Bundle mediationFields = data.getMediationFields();
        // The value goes under 'revenue' unscaled and with no currency key, and ad_format is read
        // from the mediation fields, so it skips transformAdFormat.
        bundle.putDouble("revenue", data.getValue());
        bundle.putString("country_code", safeStr(data.getCountryCode()));
        bundle.putString("network_name", safeStr(data.getAdSource()));
        bundle.putString("ad_unit_id", safeStr(data.getAdUnitId()));
        bundle.putString("ad_format", safeFieldStr(mediationFields, "ad_format"));
        bundle.putString("network_placement", safeStr(data.getAdSourceId()));
        bundle.putString("device_ad_mediation_platform", "applovin_max_sdk");
    }

    // admob 事件处理
    private void fillAdMobMediationEventBundle(Bundle bundle, GrtAdImpressionData data) {
        Bundle mediationFields = data.getMediationFields();
        // Example: a value of 0.0025 is sent as 2500.0.
        bundle.putDouble("value", data.getValue() * 1000_000);
        bundle.putString("currency_code", safeStr(data.getCurrency()));
        bundle.putString("precision", safeStr(data.getPrecision()));
        bundle.putString("ad_unit_id", safeStr(data.getAdUnitId()));
        bundle.putString("ad_source_name", safeStr(data.getAdSource()));
        bundle.putString("ad_source_id", safeStr(data.getAdSourceId()));
        bundle.putString("ad_source_instance_name", safeFieldStr(mediationFields, "ad_source_instance_name"));
        bundle.putString("ad_source_instance_id", safeFieldStr(mediationFields, "ad_source_instance_id"));
        bundle.putString("mediation_group_name", safeFieldStr(mediationFields, "mediation_group_name"));
        bundle.putString("mediation_ab_test_name", safeFieldStr(mediationFields, "mediation_ab_test_name"));
        bundle.putString("mediation_ab_test_variant", safeFieldStr(mediationFields, "mediation_ab_test_variant"));
        bundle.putString("ad_format", transformAdFormat(data.getAdFormat()));
        bundle.putString("device_ad_mediation_platform", "admob_sdk");
    }

    // 默认逻辑
    private void fillDefaultEventBundle(Bundle bundle, GrtAdImpressionData data) {
        // The platform is derived from the type, e.g. 'abc' gives 'abc_sdk'.
        bundle.putString("device_ad_mediation_platform", safeStr(data.getMediationType()) + "_sdk");
        bundle.putDouble("value", data.getValue());
        bundle.putString("currency", safeStr(data.getCurrency()));
        bundle.putString("location_country", safeStr(data.getCountryCode()));
        bundle.putString("ad_revenue_network", safeStr(data.getAdSource()));
        bundle.putString("ad_format", transformAdFormat(data.getAdFormat()));
        bundle.putString("precision", safeStr(data.getPrecision()));
    }

    // 转换 rewarded
    private String transformAdFormat(String adFormat) {
        // Only the exact string 'reward' is renamed; any other value, null included, is returned
        // as is.
        return "reward".equals(adFormat) ? "rewarded" : adFormat;
    }

    // 获取有效字符串
    private String safeStr(String str) {
        // Null becomes an empty string so each string key is still written.
        return str != null ? str : "";
    }

    // 获取有效字符串
    private String safeFieldStr(Bundle mediationFields, String key) {
        // A null mediation bundle and a missing or null key both give an empty string.
        return mediationFields != null ? safeStr(mediationFields.getString(key)) : "";
    }
}
