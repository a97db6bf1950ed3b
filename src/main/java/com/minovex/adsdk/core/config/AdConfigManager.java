/*
 * Fetches the ad configuration through a chain of processors and reports the outcome to a
 * listener. init must run first, because every processor is built from its initParameter and
 * abCenterHelper. getAdConfig hands its work to AdRelyTaskManager under the app-enter-front task,
 * then on the IO thread tries remote (3000 timeout), local and asset in that order. In test-config
 * mode it uses only the test processor. The first non-null result wins; otherwise the last thrown
 * error, or a generic one, is reported. updateRemoteAdConfig does a single remote fetch with a
 * 30000 timeout. Both post their callback through runOnSingleThread.
 */
package com.minovex.adsdk.core.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.processor.AssetConfigProcessor;
import com.minovex.adsdk.core.config.processor.IConfigProcessor;
import com.minovex.adsdk.core.config.processor.LocalConfigProcessor;
import com.minovex.adsdk.core.config.processor.RemoteConfigProcessor;
import com.minovex.adsdk.core.config.processor.TestConfigProcessor;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.debug.AdDebugManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * fetch ad config
 */
public class AdConfigManager {


    /**
     * Calls are posted through ThreadUtils.runOnSingleThread. Each getAdConfig run ends in exactly
     * one of the two methods.
     */
    public interface AdConfigResultListener {
        void onSuccess(AdConfigResult adConfigResult);

        void onFail(Throwable e);
    }

    private final String TAG = "ADSDK_AdConfigManager";

    /**
     * Used only for the first remote attempt in getAdConfig. A short wait lets the local and asset
     * fallbacks run sooner.
     */
    private static final int INIT_TIMEOUT = 3000;

    /**
     * Used only by updateRemoteAdConfig, which has no fallback after the remote fetch.
     */
    private static final int UPDATE_TIMEOUT = 30000;

    private AdInitParameter initParameter;
    private AbCenterHelper abCenterHelper;
    /**
     * volatile, so a thread calling isInit() sees the write made in init.
     */
    private volatile boolean isInit;

    private AdConfigManager() {

    }

    /**
     * isInit is set last, so it becomes true only after both fields are assigned.
     */
    public void init(AdInitParameter initParameter) {
        this.initParameter = initParameter;
        abCenterHelper = new AbCenterHelper(initParameter.getContext(), AbCenterHelper.From.AD_SDK)
                .setShowLog(initParameter.isShowLog());
        isInit = true;
    }

    public void getAdConfig(AdConfigResultListener listener) {
        // The lambda is handed to AdRelyTaskManager under TASK_KEY_APP_ENTER_FRONT, and that
        // manager decides when it runs.
        AdRelyTaskManager.getInstance().dealTask(AdRelyTaskManager.TASK_KEY_APP_ENTER_FRONT,
                () -> {
                    // The tag data is read once, before the IO hop, and the same snapshot is given
                    // to every processor in the chain.
                    AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
                    ThreadUtils.runOnIOThread(() -> {
                        // Each run gets a new UUID request id, asks for every config type and is
                        // tagged with the INIT timing.
                        Options options = new Options.Builder()
                                .timeout(INIT_TIMEOUT)
                                .setRequestId(UUID.randomUUID().toString())
                                .openLog(LogUtil.isShowLog())
                                .setConfigType(AdConfigLoader.ConfigType.CONFIG_TYPE_ALL)
                                .setRequestTiming(AdConfigContract.RequestTiming.INIT.getValue())
                                .build();

                        // Only the most recent exception is kept for onFail; earlier ones are only
                        // logged.
                        Throwable finalThrowable = null;
                        List<IConfigProcessor> configProcessors;
                        // The debug flag replaces the whole chain with the test processor, so
                        // there is no fallback.
                        if (AdDebugManager.get().isTestAdConfig()) {
                            configProcessors = Collections.singletonList(getTestProcessor());
                        } else {
                            // The list order is the priority order, and only the remote processor
                            // receives the options. For example, if remote throws, local returns
                            // null and asset returns a result, the asset result is delivered; if
                            // asset also returned null, onFail gets the remote error.
                            configProcessors = Arrays.asList(
                                    getRemoteProcessor().withOptions(options),
                                    getLocalProcessor(),
                                    getAssetProcessor());
                        }
                        for (IConfigProcessor adConfigProcessor : configProcessors) {
                            try {
                                AdConfigResult adConfigResult = adConfigProcessor.getAdConfigResult(abUserTagData);
                                // A null result counts as a miss without an error: the loop moves
                                // on and leaves finalThrowable unchanged.
                                if (adConfigResult != null) {
                                    notifyGetAdConfigSuccess(adConfigResult, listener);
                                    // Returning here exits the IO lambda, so the fail callback
                                    // below is skipped.
                                    return;
                                }
                            } catch (Throwable e) {
                                finalThrowable = e;
                                LogUtil.e(TAG, adConfigProcessor.getName() + ": " + e.getMessage());
                            }
                        }
                        // Reached only when no processor produced a non-null result.
                        notifyGetAdConfigFail(listener, finalThrowable);
                    });
                });
    }

    private IConfigProcessor getTestProcessor() {
        return new TestConfigProcessor(initParameter, abCenterHelper);
    }

    private IConfigProcessor getLocalProcessor() {
        return new LocalConfigProcessor(initParameter, abCenterHelper);
    }

    private IConfigProcessor getRemoteProcessor() {
        return new RemoteConfigProcessor(initParameter, abCenterHelper);
    }

    private IConfigProcessor getAssetProcessor() {
        return new AssetConfigProcessor(initParameter, abCenterHelper);
    }

    private void notifyGetAdConfigSuccess(AdConfigResult adConfigResult, AdConfigResultListener listener) {
        ThreadUtils.runOnSingleThread(() -> {
            if (listener != null) {
                listener.onSuccess(adConfigResult);
            }
        });
    }

    private void notifyGetAdConfigFail(AdConfigResultListener listener, Throwable finalThrowable) {
        ThreadUtils.runOnSingleThread(() -> {
            Throwable throwable = finalThrowable;
            // finalThrowable is null when every processor returned null without throwing, so a
            // generic Throwable is passed and onFail never receives null.
            if (throwable == null) {
                throwable = new Throwable("config get error");
            }

            if (listener != null) {
                listener.onFail(throwable);
            }
        });
    }

    public void updateRemoteAdConfig(AdConfigLoader.ConfigType configType, AdConfigResultListener listener,
                                     AdConfigContract.RequestTiming requestTiming) {
        // Returns without calling the listener, so in test-config mode neither onSuccess nor
        // onFail fires.
        if (AdDebugManager.get().isTestAdConfig()) {
            LogUtil.i(TAG, "forceLocal not update adConfig");
            return;
        }

        // The tag data is read on the caller's thread, not inside a deferred task as in
        // getAdConfig.
        AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        ThreadUtils.runOnIOThread(() -> {
            // Unlike the init request, this one carries the init source from DataRepository and
            // uses the caller's config type and timing.
            Options options = new Options.Builder()
                    .timeout(UPDATE_TIMEOUT)
                    .setRequestId(UUID.randomUUID().toString())
                    .setRequestInitSource(DataRepository.get().getInitSource())
                    .openLog(LogUtil.isShowLog())
                    .setConfigType(configType)
                    .setRequestTiming(requestTiming.getValue())
                    .build();
            IConfigProcessor remoteAdConfigProcessor = getRemoteProcessor().withOptions(options);
            try {
                AdConfigResult adConfigResult = remoteAdConfigProcessor.getAdConfigResult(abUserTagData);
                if (adConfigResult != null) {
                    notifyGetAdConfigSuccess(adConfigResult, listener);
                    return;
                }
                // A null remote result is reported as a failure with the generic message from
                // notifyGetAdConfigFail.
                notifyGetAdConfigFail(listener, null);
            } catch (Throwable e) {
                notifyGetAdConfigFail(listener, e);
            }
        });
    }

    public boolean isInit() {
        return isInit;
    }

    public static AdConfigManager get() {
        return AdConfigManager.Holder.singleton;
    }

    private static class Holder {
        private static final AdConfigManager singleton = new AdConfigManager();
    }
}
