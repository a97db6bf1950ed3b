/*
 * Routes every tag input to a fixed list of processors that all write into the one UserTagData
 * owned by UserTagDataManager, then lays the debug overrides over it and tells the listeners. Each
 * public event goes through dispatch, which hands it to the processors in list order and then
 * notifies once. startObserve wires app lifecycle, ad callbacks and fold changes into the same
 * path; init loads every processor, posts the first notice to the UI thread and starts the config
 * requests, whose results come back as setConfig dispatches.
 */
package com.drarania.usertag;

import android.app.Application;

import com.drarania.usertag.bridge.BridgeManager;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.config.ConfigResultManager;
import com.drarania.usertag.debug.DebugTagOverride;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.RelyTaskManager;
import com.drarania.usertag.processor.IUserTagProcessor;
import com.drarania.usertag.processor.LocalTagProcessor;
import com.drarania.usertag.processor.RemoteTagProcessor;
import com.drarania.usertag.processor.inner.AdValueTagProcessor;
import com.drarania.usertag.processor.inner.AfPushApiTagProcessor;
import com.drarania.usertag.processor.inner.AfTagProcessor;
import com.drarania.usertag.processor.inner.DeviceTagProcessor;
import com.drarania.usertag.processor.inner.DynamicAdValueTagProcessor;
import com.drarania.usertag.processor.inner.FoldStatusProcessor;
import com.drarania.usertag.processor.inner.MoFlowDomainProcessor;
import com.drarania.usertag.processor.inner.PmFlowDomainProcessor;
import com.drarania.usertag.util.ThreadUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Hands every event to all processors, which fill the shared UserTagData, then tells the tag
 * listeners. Apart from init, it is called on the UI thread.
 */
public class UserTagProcessorManager {
    /**
     * Must stay above the processor fields: initializers run in source order, so moving it down
     * would pass null to each processor.
     */
    private final UserTagData mUserTagData = UserTagDataManager.get().getUserTagData();
    /**
     * Kept apart as well as in the list so startObserve can attach its change listener and
     * activity observer.
     */
    private final FoldStatusProcessor mFoldStatusProcessor = new FoldStatusProcessor(mUserTagData);
    /**
     * List order is the order in which every event reaches the processors.
     */
    private final List<IUserTagProcessor> mProcessors = Arrays.asList(
            new DeviceTagProcessor(mUserTagData),
            new LocalTagProcessor(mUserTagData),
            new RemoteTagProcessor(mUserTagData),
            new AfTagProcessor(mUserTagData),
            new AfPushApiTagProcessor(mUserTagData),
            new AdValueTagProcessor(mUserTagData),
            new DynamicAdValueTagProcessor(mUserTagData),
            mFoldStatusProcessor,
            new MoFlowDomainProcessor(mUserTagData),
            new PmFlowDomainProcessor(mUserTagData));
    /**
     * Read and set only inside synchronized startObserve, so a second call returns before
     * registering anything twice.
     */
    private boolean isObserving;

    private UserTagProcessorManager() {
    }

    public static UserTagProcessorManager get() {
        return Holder.singleton;
    }

    /**
     * Runs once, from the provider at process start (or from init): watches the activities so the
     * first one that comes up releases the config request, the ad SDK's fills and impressions, and
     * the fold state.
     */
    public synchronized void startObserve(Application application) {
        if (isObserving) {
            return;
        }
        isObserving = true;
        LifeCycleManager.get().startObserve(application);
        LifeCycleManager.get().addAppStatusListener(new LifeCycleManager.AppStatusListener() {
            @Override
            public void onColdStartToForeground() {
                // Only a cold start that reaches the foreground marks this config task key as
                // ready to be dealt with.
                RelyTaskManager.get().markTaskCanDeal(ConfigResultManager.TASK_KEY_APP_ENTER_FRONT);
            }
        });
        BridgeManager.startObserve(application, new BridgeManager.BridgeListener() {
            @Override
            public void onAdImpression(UserTagAdData data) {
                // Posted to the UI thread, where dispatch and the tag listeners are meant to run.
                ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.this.onAdImpression(data));
            }

            @Override
            public void onAdFill(UserTagAdData data) {
                ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.this.onAdFill(data));
            }
        });
        // Fold changes skip dispatch: no other processor hears of them, only the overrides and
        // listeners run.
        mFoldStatusProcessor.setFoldStateChangeListener(this::notifyUpdate);
        mFoldStatusProcessor.registerActivityObserver(application);
    }

    /**
     * Loads every processor's stored and device tags at once (the listeners and the analytics
     * property get them on the UI thread), then queues the config requests.
     */
    public void init(UserTagInitParameter parameter) {
        // Loaded before the processors so the applyTo below has the overrides to lay on.
        DebugTagOverride.get().load(parameter.getContext());
        for (IUserTagProcessor processor : mProcessors) {
            processor.init(parameter);
        }
        // Run after every processor, so overrides win over stored and device values.
        DebugTagOverride.get().applyTo(mUserTagData);
        // init is not on the UI thread, so the first notice is posted there.
        ThreadUtils.runOnUiThread(this::notifyUpdate);
        // Each config result, of whatever type, is dispatched so all processors get it and the
        // listeners are told once.
        ConfigResultManager.get().initRequestConfig(parameter,
                (config, type) -> dispatch(processor -> processor.setConfig(config, type)));
    }

    public void setAfData(Map<String, String> afData) {
        dispatch(processor -> processor.setAfData(afData));
    }

    public void addLocalTag(String key, String value) {
        dispatch(processor -> processor.addLocalTag(key, value));
    }

    public void addLocalTag(String key, List<String> value) {
        dispatch(processor -> processor.addLocalTag(key, value));
    }

    public void removeLocalTag(String key) {
        dispatch(processor -> processor.removeLocalTag(key));
    }

    public void setMoFlowDomainTag(Map<String, String> data) {
        dispatch(processor -> processor.setMoFlowDomainTag(data));
    }

    public void setPmFlowDomainTag(Map<String, String> data) {
        dispatch(processor -> processor.setPmFlowDomainTag(data));
    }

    public void onAdImpression(UserTagAdData data) {
        dispatch(processor -> processor.onAdImpression(data));
    }

    public void onAdFill(UserTagAdData data) {
        dispatch(processor -> processor.onAdFill(data));
    }

    private void dispatch(Consumer<IUserTagProcessor> event) {
        for (IUserTagProcessor processor : mProcessors) {
            event.accept(processor);
        }
        // One notice per event, after the last processor has run.
        notifyUpdate();
    }

    /** Debug overrides stay on top of every change. */
    private void notifyUpdate() {
        // Reapplied each time because a processor may have written over an overridden value.
        DebugTagOverride.get().applyTo(mUserTagData);
        UserTagDataManager.get().notifyUserTagUpdate();
    }

    private static class Holder {
        private static final UserTagProcessorManager singleton = new UserTagProcessorManager();
    }
}
