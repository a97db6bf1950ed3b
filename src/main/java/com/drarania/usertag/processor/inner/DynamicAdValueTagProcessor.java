/*
 * Keeps a rolling record of recent interstitial eCPM values in the inner shared-preferences store
 * as a JSON list and publishes their average as the dynamic ad value. Each accepted impression
 * first prunes entries whose isTimeValid check fails, drops the oldest entry once five are held,
 * and appends the new value with the current time. init prunes the same way and then averages what
 * remains, so the in-memory tag changes only at init, not on each impression.
 */
package com.drarania.usertag.processor.inner;

import android.app.Application;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.processor.model.DynamicAdValue;
import com.drarania.usertag.util.DataProcessUtils;
import com.drarania.usertag.util.GsonUtils;
import com.drarania.usertag.util.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class DynamicAdValueTagProcessor extends BaseUserTagProcessor {
    private final String TAG = "UserTag_DynamicAdValueTagProcessor";
    private final String SP_KEY_DYNAMIC_AD_VALUE = "sp_key_dynamic_ad_value";
    /**
     * Upper bound on stored records; with five held, the oldest is removed before the new one is
     * added.
     */
    private final int INTER_IMPRESSION_COUNT_MAX = 5;
    private final String FILTER_AD_NETWORK_NAME = "facebook";

    public DynamicAdValueTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        Context context = parameter.getContext();

        updateLocalDynamicAdValueData(context);

        double currentEcpmAverageValue = getCurrentEcpmAverageValue(context);

        getUserTagData().getInnerTagData().setDynamicAdValue(currentEcpmAverageValue);
    }

    @Override
    public void onAdImpression(UserTagAdData adData) {
        // 根据广告类型过滤出插屏广告进行处理
        if (!adData.isValidInterEcpm()) {
            LogUtils.log(TAG, "onAdImpression is not inter ad, just return");
            return;
        }

        // 不统计脸书广告
        if (DataProcessUtils.contains(adData.getAdSource(), FILTER_AD_NETWORK_NAME)) {
            LogUtils.log(TAG, "onAdImpression is facebook, just return");
            return;
        }

        addDynamicAdValue(adData.getEcpm());
    }

    private void updateLocalDynamicAdValueData(Context context) {
        List<DynamicAdValue> localDynamicAdValueData = getLocalDynamicAdValueData(context);
        // Null or empty data returns without writing, so unreadable stored JSON is left as it is
        // here and is only replaced by the next addDynamicAdValue.
        if (DataProcessUtils.isListNullOrEmpty(localDynamicAdValueData)) {
            LogUtils.log(TAG, "updateLocalDynamicAdValueData, current data is null, just return");
            return;
        }

        List<DynamicAdValue> newValidDynamicAdValueData = new ArrayList<>();
        for (DynamicAdValue dynamicAdValue : localDynamicAdValueData) {
            if (dynamicAdValue.isTimeValid()) {
                newValidDynamicAdValueData.add(dynamicAdValue);
            }
        }

        LogUtils.log(TAG, "updateLocalDynamicAdValueData, now valid data: " + GsonUtils.toJson(newValidDynamicAdValueData));
        saveLocalDynamicAdValueData(context, newValidDynamicAdValueData);
    }

    private double getCurrentEcpmAverageValue(Context context) {
        List<DynamicAdValue> localDynamicAdValueData = getLocalDynamicAdValueData(context);
        if (DataProcessUtils.isListNullOrEmpty(localDynamicAdValueData)) {
            return 0;
        }
        double total = 0;
        for (DynamicAdValue dynamicAdValue : localDynamicAdValueData) {
            total += dynamicAdValue.getEcpm();
        }

        // Example: stored eCPMs 1.0, 2.0 and 2.0 give 5.0 / 3 = 1.666666..., rounded half-up at
        // six decimals to 1.666667.
        double average = total / localDynamicAdValueData.size();
        return BigDecimal.valueOf(average).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    private void addDynamicAdValue(double ecpm) {
        Application application = LifeCycleManager.get().getApplication();
        updateLocalDynamicAdValueData(application);

        List<DynamicAdValue> localDynamicAdValueData = getLocalDynamicAdValueData(application);
        if (localDynamicAdValueData == null) {
            localDynamicAdValueData = new ArrayList<>();
        }

        // 只保留最近的 INTER_IMPRESSION_COUNT_MAX 条记录
        if (localDynamicAdValueData.size() == INTER_IMPRESSION_COUNT_MAX) {
            localDynamicAdValueData.remove(0);
        }

        localDynamicAdValueData.add(new DynamicAdValue(ecpm, System.currentTimeMillis()));
        saveLocalDynamicAdValueData(application, localDynamicAdValueData);

        LogUtils.log(TAG, "addDynamicAdValue, now valid data: " + GsonUtils.toJson(localDynamicAdValueData));
    }

    private List<DynamicAdValue> getLocalDynamicAdValueData(Context context) {
        try {
            String dynamicAdValueData = getInnerSharedProxy(context).getString(SP_KEY_DYNAMIC_AD_VALUE, "");
            // Gson returns null for the empty default, and any parse failure is caught and also
            // mapped to null, so callers treat null as no data.
            return GsonUtils.getGson().fromJson(dynamicAdValueData, new TypeToken<List<DynamicAdValue>>() {
            }.getType());
        } catch (Throwable e) {
            return null;
        }
    }

    private void saveLocalDynamicAdValueData(Context context, List<DynamicAdValue> dynamicAdValueData) {
        // A null list is ignored rather than written, so existing stored data is kept.
        if (dynamicAdValueData == null) {
            return;
        }

        getInnerSharedProxy(context).setString(SP_KEY_DYNAMIC_AD_VALUE, GsonUtils.toJson(dynamicAdValueData));
    }
}
