/*
 * On each ad impression, reads the LTV from the base class and checks every configured repeat
 * threshold against the gain since the LTV last stored for that threshold. When the gain reaches
 * the threshold, the current LTV becomes the new stored mark and an event carrying the gain as a
 * USD value is sent. Marks live in their own preferences file, and all of them are written through
 * one editor applied once after the loop. Receivers matched by "appsflyer" get a copy of the
 * bundle with af_revenue and af_currency added.
 */
package com.drarania.grt.event.processor;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.drarania.grt.bridge.GrtAdImpressionData;
import com.drarania.grt.config.model.BaseGrtModel;
import com.drarania.grt.config.model.UacLtvRepeatModel;
import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.manager.SpManager;

import java.util.List;

public class UacLtvRepeatEvent extends BaseGrtEvent<UacLtvRepeatModel> {
    private final String SP_REPEAT_TASK_NAME = "adsdk_ltv_repeat";

    public UacLtvRepeatEvent(UacLtvRepeatModel uacLtvRepeatModel) {
        super(uacLtvRepeatModel);
    }

    @Override
    public void onAdImpression(GrtAdImpressionData grtAdImpressionData) {
        super.onAdImpression(grtAdImpressionData);
        double ltv = getLTV();
        SpManager.SharedProxy sharedProxy = SpManager.get().getSharedProxy(LifeCycleManager.get().getApplication(), SP_REPEAT_TASK_NAME);
        boolean isNeedSave = false;
        SharedPreferences.Editor editor = sharedProxy.getEditor();
        for (UacLtvRepeatModel.LtvRepeat ltvRepeat : getGrtModel().getLtvRepeatList()) {
            // Example: threshold 0.5, stored mark 1.2, ltv 1.8 gives a gain of 0.6 ≥ 0.5, so 0.6
            // is sent; at ltv 2.1 the gain is 0.3 and nothing fires.
            double currentSendValue = ltv - getLastReportLtv(sharedProxy, ltvRepeat.getThreshold());
            if (currentSendValue >= ltvRepeat.getThreshold()) {
                isNeedSave = true;
                // Stores the whole LTV rather than the gain, so the next gain for this threshold
                // is measured from here; the key is the threshold's string form, e.g. "0.5".
                editor.putString(String.valueOf(ltvRepeat.getThreshold()), String.valueOf(ltv));

                Bundle bundle = new Bundle();
                bundle.putDouble("value", currentSendValue);
                bundle.putString("currency", "USD");
                sendEvent(ltvRepeat, bundle, currentSendValue);
            }
        }
        // apply() is skipped when no threshold fired, so impressions that report nothing do not
        // write the file.
        if (isNeedSave) {
            editor.apply();
        }
    }

    /**
     * Sends to the event area as a whole when no receiver matches "appsflyer"; otherwise sends
     * twice, once to the matched receivers and once to the rest.
     */
    private void sendEvent(UacLtvRepeatModel.LtvRepeat ltvRepeat, Bundle bundle, double currentSendValue) {
        BaseGrtModel.EventAreaModel eventAreaModel = ltvRepeat.getEventAreaModel();

        List<String> afReceiverList = eventAreaModel.getReceiverListInclude("appsflyer");
        if (afReceiverList.isEmpty()) {
            sendEvent(ltvRepeat.getEventName(), bundle, ltvRepeat.getEventAreaModel());
            return;
        }
        Bundle afBundle = new Bundle();
        // Copies into a new bundle so the plain bundle sent to the other receivers stays free of
        // the af_ keys.
        afBundle.putAll(bundle);
        afBundle.putDouble("af_revenue", currentSendValue);
        afBundle.putString("af_currency", "USD");

        sendEvent(ltvRepeat.getEventName(), afBundle, afReceiverList, ltvRepeat.getEventAreaModel());

        List<String> exclusiveAfReceiverList = eventAreaModel.getReceiverListExclude("appsflyer");
        // If every receiver matched "appsflyer", the first send already covered the area.
        if (exclusiveAfReceiverList.isEmpty()) {
            return;
        }
        sendEvent(ltvRepeat.getEventName(), bundle, exclusiveAfReceiverList, eventAreaModel);
    }

    /**
     * A missing key yields "0". Any failure, such as a non-numeric string or a value stored under
     * another type, also returns 0, so the full LTV then counts as the gain.
     */
    private double getLastReportLtv(SpManager.SharedProxy sharedProxy, double threshold) {
        try {
            return Double.parseDouble(sharedProxy.getString(String.valueOf(threshold), "0"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
