/*
 * Reports ad revenue as one configured event with af_revenue in USD, but banner impressions are
 * not sent one by one. Their values build up in a running total, which is added to the next
 * non-banner impression or flushed when onEngagement is called.
 */
package com.drarania.grt.event.processor;

import android.os.Bundle;

import com.drarania.grt.bridge.GrtAdImpressionData;
import com.drarania.grt.config.model.BaseGrtModel;
import com.drarania.grt.config.model.IaaRevenueSamsungModel;
import com.drarania.grt.util.LogUtil;

public class IaaRevenueSamsungEvent extends BaseGrtEvent<IaaRevenueSamsungModel> {
    private final String TAG = "GRT_IaaRevenueSamsungEvent";

    // banner 广告累计总 ltv
    private double mBannerLtv;

    public IaaRevenueSamsungEvent(IaaRevenueSamsungModel grtModel) {
        super(grtModel);
    }

    @Override
    public void onEngagement() {
        super.onEngagement();
        if (LogUtil.isShowLog()) {
            LogUtil.log(TAG, "onEngagement, banner total adValue：" + mBannerLtv);
        }
        // Only a positive pending total is sent, and zeroing it afterwards stops the same banner
        // value from being counted again.
        if (mBannerLtv > 0) {
            sendEvent(mBannerLtv);
            mBannerLtv = 0;
        }
    }

    @Override
    public void onAdImpression(GrtAdImpressionData data) {
        super.onAdImpression(data);

        double requestAdValue = data.getValue();
        if (data.isBanner()) {
            mBannerLtv += requestAdValue;
            if (LogUtil.isShowLog()) {
                LogUtil.log(TAG, "show banner, total adValue：" + mBannerLtv);
            }
            return;
        }

        // Example: banners worth 0.01 and 0.02, then a non-banner ad worth 0.5, send 0.53 and
        // clear the total.
        sendEvent(requestAdValue + mBannerLtv);
        mBannerLtv = 0;
    }

    private void sendEvent(double value) {
        IaaRevenueSamsungModel grtRevenueSamsungModel = getGrtModel();
        String eventName = grtRevenueSamsungModel.getEventName();

        BaseGrtModel.EventAreaModel eventAreaModel = grtRevenueSamsungModel.getEventAreaModel();
        Bundle params = new Bundle();
        params.putDouble("af_revenue", value);
        params.putString("af_currency", "USD");
        sendEvent(eventName, params, eventAreaModel);
    }
}
