/*
 * Turns each purchase into one configured event carrying its value and currency. Receivers that
 * match appsflyer get a copy with extra af_revenue and af_currency keys, and everyone else gets
 * the plain bundle.
 */
package com.drarania.grt.event.processor;

import android.os.Bundle;

import com.drarania.grt.bridge.GrtPurchaseData;
import com.drarania.grt.config.model.BaseGrtModel;
import com.drarania.grt.config.model.IapSalesRevenueModel;

import java.util.List;

public class IapSalesRevenueEvent extends BaseGrtEvent<IapSalesRevenueModel> {
    public IapSalesRevenueEvent(IapSalesRevenueModel grtModel) {
        super(grtModel);
    }

    @Override
    public void onPurchased(GrtPurchaseData data) {
        super.onPurchased(data);
        
        IapSalesRevenueModel grtSalesRevenueModel = getGrtModel();
        String eventName = grtSalesRevenueModel.getEventName();

        double value = data.getValue();
        String currency = data.getCurrency();
        Bundle params = new Bundle();
        params.putDouble("value", value);
        params.putString("currency", currency);

        BaseGrtModel.EventAreaModel eventAreaModel = grtSalesRevenueModel.getEventAreaModel();

        // af 特殊处理
        List<String> afList = eventAreaModel.getReceiverListInclude("appsflyer");
        // With no appsflyer receiver, the plain bundle goes out through the overload without a
        // receiver list.
        if (afList.isEmpty()) {
            // af 不发送
            sendEvent(eventName, params, eventAreaModel);

            return;
        }

        // IAP 添加 af_revenue
        Bundle afParams = new Bundle();
        // Copying params first means appsflyer receivers get value and currency plus the same
        // numbers under the af_ keys.
        afParams.putAll(params);
        afParams.putDouble("af_revenue", value);
        afParams.putString("af_currency", currency);
        sendEvent(eventName, afParams, afList, eventAreaModel);

        // Other receivers get the bundle without af_ keys; if none remain, nothing more is sent.
        List<String> noAfList = eventAreaModel.getReceiverListExclude("appsflyer");
        if (noAfList.isEmpty()) {
            return;
        }
        sendEvent(eventName, params, noAfList, eventAreaModel);
    }
}
