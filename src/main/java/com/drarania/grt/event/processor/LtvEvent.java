/*
 * Fires one-off LTV milestone events. After every ad impression, the accumulated LTV from getLTV
 * is compared with each configured entry's threshold for the user's country. Each entry reached
 * for the first time is sent and marked in shared preferences. Sending splits the receivers:
 * appsflyer ones get af_revenue and af_currency next to value and currency, all in USD, and the
 * others get the plain bundle.
 */
package com.drarania.grt.event.processor;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.drarania.grt.bridge.GrtAdImpressionData;
import com.drarania.grt.config.model.BaseGrtModel;
import com.drarania.grt.config.model.LtvModel;
import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.manager.SpManager;

import java.util.List;

/**
 * ltv事件
 */
public class LtvEvent extends BaseGrtEvent<LtvModel> {
    private final String SP_KEY_LTV_THRESHOLD = "sp_key_ltv_threshold";

    public LtvEvent(LtvModel grtModel) {
        super(grtModel);
    }

    @Override
    public void onAdImpression(GrtAdImpressionData data) {
        super.onAdImpression(data);
        // 判断ltv阈值
        checkThreshold();
    }

    private void checkThreshold() {
        getUserArea().getLivingDay();
        String country = getUserArea().getCountry();
        double ltv = getLTV();
        boolean isModify = false;
        SpManager.SharedProxy spProxy = null;
        SharedPreferences.Editor editor = null;

        List<LtvModel.Ltv> ltvList = getGrtModel().getLtvList();
        for (LtvModel.Ltv ltvData : ltvList) {
            // A country-specific threshold wins, 'global' is the fallback, and an entry with
            // neither is skipped.
            LtvModel.Ltv.CountryThreshold threshold = ltvData.getCountryThresholdMap().get(country);
            if (threshold == null) {
                threshold = ltvData.getCountryThresholdMap().get("global");
            }
            if (threshold == null) {
                continue;
            }
            // The comparison is inclusive: with a threshold of 1.0, an LTV of 0.99 skips the entry
            // and 1.0 fires it.
            if (ltv < threshold.getValue()) {
                continue;
            }

            // Preferences are opened lazily, only once some threshold is met, and reused for the
            // rest of the loop.
            if (spProxy == null) {
                spProxy = SpManager.get().getSharedProxy(LifeCycleManager.get().getApplication(), SP_KEY_LTV_THRESHOLD);
            }
            String eventName = ltvData.getEventName();
            // Each event name reads as '0' until it is sent; once '1' is stored, later impressions
            // skip it.
            boolean notSentYet = "0".equals(spProxy.getString(eventName, "0"));
            if (notSentYet) {
                if (editor == null) {
                    editor = spProxy.getEditor();
                }
                editor.putString(eventName, "1");
                isModify = true;
                sendEvent(ltvData, ltv);
            }
        }

        // All marks are written by one apply, and only when something was sent, which is also
        // exactly when editor is non-null.
        if (isModify) {
            editor.apply();
        }
    }

    private void sendEvent(LtvModel.Ltv ltvData, double ltv) {
        BaseGrtModel.EventAreaModel eventAreaModel = ltvData.getEventAreaModel();

        // 发送 ltv 事件
        List<String> afList = eventAreaModel.getReceiverListInclude("appsflyer");
        Bundle params = new Bundle();
        params.putDouble("value", ltv);
        params.putString("currency", "USD");
        if (afList.isEmpty()) {
            // af 不发送
            sendEvent(ltvData.getEventName(), params, eventAreaModel);
            return;
        }

        // add af_revenue
        Bundle afParams = new Bundle();
        afParams.putAll(params);
        afParams.putDouble("af_revenue", ltv);
        afParams.putString("af_currency", "USD");
        sendEvent(ltvData.getEventName(), afParams, afList, eventAreaModel);

        // af 过滤
        List<String> noAfList = eventAreaModel.getReceiverListExclude("appsflyer");
        if (noAfList.isEmpty()) {
            return;
        }
        sendEvent(ltvData.getEventName(), params, noAfList, eventAreaModel);
    }
}
