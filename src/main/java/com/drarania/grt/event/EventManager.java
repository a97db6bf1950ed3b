/*
 * Dispatches app-lifecycle and bridge callbacks to the current list of BaseGrtEvent processors.
 * Each state change and each dispatch runs inside EventWorker.run, so the list and the shared
 * UserArea are only touched inside those tasks. startObserve registers the singleton as a
 * listener. init fills the UserArea from country, media source and the given install time, then
 * merges LTV data. updateEvents swaps in a new processor list whose members all share that one
 * UserArea.
 */
package com.drarania.grt.event;

import com.drarania.grt.GrtInitParameter;
import com.drarania.grt.bridge.BridgeManager;
import com.drarania.grt.bridge.GrtAdImpressionData;
import com.drarania.grt.bridge.GrtPurchaseData;
import com.drarania.grt.event.processor.BaseGrtEvent;
import com.drarania.grt.event.processor.UserArea;
import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventManager extends LifeCycleManager.SimpleAppStatusListener implements BridgeManager.BridgeListener {

    private final String TAG = "GRT_EventManager";

    /**
     * Replaced as a whole by updateEvents and walked by every callback.
     */
    private final List<BaseGrtEvent> mEventList = new ArrayList<>();
    private final UserArea mUserArea = new UserArea();

    /**
     * Holder idiom: the singleton is built on the first get(), under the JVM's
     * class-initialisation locking.
     */
    private static class Holder {
        private static final EventManager singleton = new EventManager();
    }

    private EventManager() {
    }

    public static EventManager get() {
        return Holder.singleton;
    }

    public void startObserve() {
        LifeCycleManager.get().addAppStatusListener(this);
        BridgeManager.startObserve(this);
    }

    public void init(GrtInitParameter initParameter) {

        EventWorker.run(() -> {
            mUserArea.initCountry();
            mUserArea.initMediaSource();
            mUserArea.setInstallTime(initParameter.getInstallTime());
            if (LogUtil.isShowLog()){
                LogUtil.log(TAG,"init："+mUserArea);
            }

            // Runs only after the UserArea fields above are set.
            LTVManager.get().mergeData();
        });
    }

    public void setAfData(Map<String, String> afData) {
        EventWorker.run(() -> {
            // A null map is dropped inside the task rather than before scheduling it.
            if (afData == null) {
                return;
            }
            mUserArea.updateMediaSource(afData);
            if (LogUtil.isShowLog()){
                LogUtil.log(TAG,"setAfData："+mUserArea);
            }
        });
    }

    public void updateEvents(List<BaseGrtEvent> eventList) {

        EventWorker.run(() -> {
            mEventList.clear();
            mEventList.addAll(eventList);
            for (BaseGrtEvent baseGrtEvent : mEventList) {
                // Every processor gets the same UserArea instance, so later init or setAfData
                // updates reach them without calling updateEvents again.
                baseGrtEvent.setEventArea(mUserArea);
                baseGrtEvent.onInit();
            }
        });
    }

    @Override
    public void onBackground() {
        super.onBackground();
        EventWorker.run(() -> {
            try {
                // A throw from one processor ends the loop, so later processors miss this
                // engagement; the error is only printed.
                for (BaseGrtEvent baseGrtEvent : mEventList) {
                    baseGrtEvent.onEngagement();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onAdImpression(GrtAdImpressionData data) {
        EventWorker.run(() -> {
            try {
                // LTV is raised first, so the impression is counted even if a processor throws.
                LTVManager.get().increaseLTV(data.getValue());
                for (BaseGrtEvent baseGrtEvent : mEventList) {
                    baseGrtEvent.onAdImpression(data);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onPurchased(GrtPurchaseData purchaseData) {

        EventWorker.run(() -> {
            try {
                for (BaseGrtEvent baseGrtEvent : mEventList) {
                    baseGrtEvent.onPurchased(purchaseData);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
