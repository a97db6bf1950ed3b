/*
 * Base for event processors: a subclass overrides the empty callbacks it needs and calls
 * sendEvent, which drops the event unless it has receivers and the user passes the area check,
 * then hands it to BridgeManager. The check reads the UserArea given by setEventArea. getLTV reads
 * the single LTVManager total, so every processor sees the same value.
 */
package com.drarania.grt.event.processor;

import android.os.Bundle;

import com.drarania.grt.bridge.BridgeManager;
import com.drarania.grt.bridge.GrtAdImpressionData;
import com.drarania.grt.bridge.GrtPurchaseData;
import com.drarania.grt.config.model.BaseGrtModel;
import com.drarania.grt.event.LTVManager;
import com.drarania.grt.util.LogUtil;

import java.util.List;

/**
 * One configured event: EventManager hands it the user area, then the init, engagement (app to
 * background), ad impression and purchase callbacks, all on EventWorker. It sends through
 * analytics to its receivers, only for users inside its area.
 */
public abstract class BaseGrtEvent<T extends BaseGrtModel> {
    private static final String TAG = "GRT_BaseGrtEvent";

    private final T grtModel;
    private UserArea userArea;

    public BaseGrtEvent(T grtModel) {
        this.grtModel = grtModel;
    }

    public T getGrtModel() {
        return grtModel;
    }

    public void setEventArea(UserArea userArea) {
        this.userArea = userArea;
    }

    public UserArea getUserArea() {
        return userArea;
    }

    public double getLTV() {
        return LTVManager.get().getLTV();
    }

    public void onInit() {
    }

    public void onEngagement() {
    }

    public void onAdImpression(GrtAdImpressionData data) {
    }

    public void onPurchased(GrtPurchaseData data) {
    }

    protected void sendEvent(String eventName, Bundle params, BaseGrtModel.EventAreaModel eventAreaModel) {
        sendEvent(eventName, params, eventAreaModel.getReceiverList(), eventAreaModel);
    }

    protected void sendEvent(String eventName, Bundle params, List<String> receivers, BaseGrtModel.EventAreaModel eventAreaModel) {
        // Receivers can be a filtered list, e.g. from getReceiverListExclude, and an empty one
        // sends nothing.
        if (receivers.isEmpty() || !isInArea(eventAreaModel)) {
            LogUtil.log(TAG, eventName + " not sent: no receiver, or the user is outside its area");
            return;
        }
        BridgeManager.sendEvent(eventName, params, receivers);
    }

    private boolean isInArea(BaseGrtModel.EventAreaModel area) {
        // Before a UserArea is set, every user counts as inside every area.
        if (userArea == null) {
            return true;
        }
        // Each limit is checked only when its flag is on, and any one failing excludes the user.
        if (area.isLimitMediaSource() && area.isInvalidMediaSource(userArea.getMediaSource())) {
            return false;
        }
        if (area.getCountry().isLimitCountry() && area.getCountry().isInvalidCountry(userArea.getCountry())) {
            return false;
        }
        return !(area.getUserLifeTime().isLimitLivingDay() && area.getUserLifeTime().isInvalidLivingDay(userArea.getLivingDay()));
    }
}
