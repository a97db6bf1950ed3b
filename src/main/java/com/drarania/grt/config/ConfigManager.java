/*
 * Hands a GetConfigListener the event list built from the configuration, choosing the source on
 * each call. A channel rule combined with the BridgeManager channel check returns a fixed event
 * set, and the debug test mode reads a config asset. Otherwise the cached file is replayed, and
 * the remote config is fetched once the app has cold-started to the foreground. The version stored
 * in shared preferences and the JSON file in internal storage form the cache together. A newer
 * server version overwrites both and triggers another onSuccess, while failures go to StatsUtils
 * instead of the listener.
 */
package com.drarania.grt.config;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.grt.GrtInitParameter;
import com.drarania.grt.bridge.BridgeManager;
import com.drarania.grt.config.model.AdvancedTaiChiModel;
import com.drarania.grt.config.model.AroModel;
import com.drarania.grt.config.model.IaaAfPurchaseModel;
import com.drarania.grt.config.model.IaaFbPurchaseModel;
import com.drarania.grt.config.model.IaaFbRoasModel;
import com.drarania.grt.config.model.IaaRevenueModel;
import com.drarania.grt.config.model.IaaRevenueSamsungModel;
import com.drarania.grt.config.model.IapAfPurchaseModel;
import com.drarania.grt.config.model.IapFbPurchaseModel;
import com.drarania.grt.config.model.IapRevenueModel;
import com.drarania.grt.config.model.IapSalesRevenueModel;
import com.drarania.grt.config.model.LtvModel;
import com.drarania.grt.config.model.TiktokVboModel;
import com.drarania.grt.config.model.UacLtvDaysModel;
import com.drarania.grt.config.model.UacLtvRepeatModel;
import com.drarania.grt.debug.GrtDebugManager;
import com.drarania.grt.event.processor.BaseGrtEvent;
import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.manager.RelyTaskManager;
import com.drarania.grt.manager.SpManager;
import com.drarania.grt.util.LogUtil;
import com.drarania.grt.util.StatsUtils;
import com.minovex.adsdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    private final String TAG = "GRT_ConfigManager";
    /**
     * Holds the last accepted server version, which stays paired with the file from getConfigFile.
     */
    private final String SP_KEY_CONFIG_VERSION = "sp_key_config_version_v2";

    private ConfigManager() {
    }

    /**
     * The class loader creates the instance lazily and thread-safely on the first get().
     */
    private static class Holder {
        private static final ConfigManager singleton = new ConfigManager();
    }

    public static ConfigManager get() {
        return Holder.singleton;
    }

    //<editor-fold desc="config">
    public void startObserve() {
        LifeCycleManager.get().addAppStatusListener(new LifeCycleManager.SimpleAppStatusListener() {
            @Override
            public void onColdStartToForeground() {
                super.onColdStartToForeground();
                // Marking the task lets RelyTaskManager run work queued under this key, such as
                // the remote fetch. The listener then removes itself so the marking happens once.
                RelyTaskManager.get().markTaskCanDeal(TASK_KEY_APP_ENTER_FRONT);
                LifeCycleManager.get().removeAppStatusListener(this);
            }
        });
    }

    private final String TASK_KEY_APP_ENTER_FRONT = "task_key_app_enter_front";

    public void getConfig(GrtInitParameter mInitParameter, GetConfigListener listener) {
        // The early return skips cache and network completely, and the listener receives the fixed
        // list on the caller's thread.
        if (mInitParameter.isChannelRule() && BridgeManager.isSamsungChannel()) {
            LogUtil.log(TAG, "is samsung channel, not request config");
            listener.onSuccess(generaSamsungEvent());
            return;
        }

        //test方式加载本地配置
        if (GrtDebugManager.get().isTestConfig()) {
            // The test path runs on ConfigWorker and never reads or writes the cache.
            ConfigWorker.run(() -> listener.onSuccess(generaEvent(FileUtils.readAssetFileContent(LifeCycleManager.get().getApplication(), GrtDebugManager.get().getTestConfigPath()))));
            return;
        }

        // Both calls are asynchronous, so the listener can fire twice: once with the cached file
        // and again if the server sends a newer version.
        getLocalConfig(mInitParameter, listener);
        getRemoteConfig(mInitParameter, listener);
    }

    private void getLocalConfig(GrtInitParameter mInitParameter, GetConfigListener listener) {
        ConfigWorker.run(() -> {
            File file = getConfigFile(mInitParameter.getContext());
            // On a first run there is no file, so only the remote fetch can deliver.
            if (!file.exists()) {
                LogUtil.log(TAG, "get local config failed, file not exist");
                return;
            }
            String content = FileUtils.readLocalFileContent(file);
            // An empty file is skipped silently, the same as a missing one.
            if (TextUtils.isEmpty(content)) {

                return;
            }
            listener.onSuccess(generaEvent(content));
        });
    }

    private void getRemoteConfig(GrtInitParameter mInitParameter, GetConfigListener listener) {
        // The fetch waits until the foreground task is marked, then moves to ConfigWorker because
        // request blocks.
        RelyTaskManager.get().dealTask(TASK_KEY_APP_ENTER_FRONT, () -> ConfigWorker.run(() -> {
            String productionId = mInitParameter.getProductionId();
            String version = getConfigVersion();

            try {
                File file = getConfigFile(mInitParameter.getContext());
                // Without the file, the stored version is dropped so the reply cannot match it.
                // For example, with "5" stored but the file gone, no version is sent, and a
                // returned "5" is written again.
                if (!file.exists()) {
                    version = "";
                }
                ConfigLoader configLoader = new ConfigLoader(mInitParameter);
                JSONObject dataObj = configLoader.request(productionId, version);
                // A missing version key throws JSONException, which is reported as a parse error.
                String dataVersion = dataObj.getString("version");

                if (TextUtils.isEmpty(dataVersion)) {
                    throw new IllegalArgumentException("version is null");
                }

                // A matching version returns without calling the listener, so the local load stays
                // the only delivery.
                if (TextUtils.equals(dataVersion, version)) {
                    //和本地version相同 不更新
                    LogUtil.log(TAG, "config version not change, just return");
                    return;
                }

                //更新最新的版本号
                saveConfigVersion(dataVersion);
                //更新最新的配置
                String data = dataObj.toString();
                FileUtils.saveLocalFile(getConfigFile(mInitParameter.getContext()), data);

                //如果更新,通知使用方(因为当前是新的配置)
                listener.onSuccess(generaEvent(data));
            } catch (Throwable t) {
                // Network, parse and file failures all end here, and the listener is not called,
                // so whatever the local load delivered stays in use.
                t.printStackTrace();

                ConfigError configError = getConfigError(t);
                StatsUtils.statsConfigError(configError.getErrorCode(), configError.getErrorMessage());
            }
        }));
    }

    /**
     * Returns "" when nothing is saved, and request then sends no version.
     */
    public String getConfigVersion() {
        return SpManager.get().getDefaultSharedProxy(LifeCycleManager.get().getApplication())
                .getString(SP_KEY_CONFIG_VERSION, "");
    }

    private void saveConfigVersion(String version) {
        SpManager.get().getDefaultSharedProxy(LifeCycleManager.get().getApplication())
                .setString(SP_KEY_CONFIG_VERSION, version);
    }

    /**
     * Removing the key makes getConfigVersion return "" again.
     */
    private void clearConfigVersion() {
        SpManager.get().getDefaultSharedProxy(LifeCycleManager.get().getApplication())
                .remove(SP_KEY_CONFIG_VERSION);
    }
    //</editor-fold>

    //<editor-fold desc="generate model event">
    List<BaseGrtEvent> generaSamsungEvent() {
        List<BaseGrtEvent> events = new ArrayList<>();
        // Built without any JSON, so it cannot fail on input.
        IaaRevenueSamsungModel.generateSamsungEvent(events);
        return events;
    }

    List<BaseGrtEvent> generaEvent(String data) {
        List<BaseGrtEvent> events = new ArrayList<>();
        // Each model appends to the shared list in turn. A throw from one skips the models after
        // it, but events already added are still returned, and invalid JSON yields an empty list.
        try {
            JSONObject rootJsonObj = new JSONObject(data);

            IaaRevenueModel.generateEvent(events, rootJsonObj);
            IapRevenueModel.generateEvent(events, rootJsonObj);
            IapSalesRevenueModel.generateEvent(events, rootJsonObj);
            AroModel.generateEvent(events, rootJsonObj);
            IaaFbPurchaseModel.generateEvent(events, rootJsonObj);
            IapFbPurchaseModel.generateEvent(events, rootJsonObj);
            IaaAfPurchaseModel.generateEvent(events, rootJsonObj);
            IapAfPurchaseModel.generateEvent(events, rootJsonObj);
            UacLtvRepeatModel.generateEvent(events, rootJsonObj);
            UacLtvDaysModel.generateEvent(events, rootJsonObj);
            IaaFbRoasModel.generateEvent(events, rootJsonObj);
            TiktokVboModel.generateEvent(events, rootJsonObj);
            LtvModel.generateEvent(events, rootJsonObj);
            AdvancedTaiChiModel.generateEvent(events, rootJsonObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Dumps the raw data and each built model only when logging is enabled.
        if (LogUtil.isShowLog()) {
            LogUtil.log(TAG, data);
            for (BaseGrtEvent event : events) {
                LogUtil.log(TAG, event.getGrtModel().toString());
            }
        }
        return events;
    }
    //</editor-fold>

    File getConfigFile(Context context) {
        // Lives in the app's internal files directory, so it disappears when app data is cleared.
        return new File(context.getFilesDir() + "/learnings_grt_config_v2.json");
    }

    ConfigError getConfigError(Throwable t) {
        ConfigError configError = new ConfigError();
        // IOException covers the loader's thrown errors. IllegalArgumentException comes from the
        // empty-version check, so it counts as a parse error.
        if (t instanceof IOException) {
            configError.setErrorCode(ConfigError.ERROR_CODE_NET);
        } else if (t instanceof JSONException || t instanceof IllegalArgumentException) {
            configError.setErrorCode(ConfigError.ERROR_CODE_PARSE);
        } else {
            configError.setErrorCode(ConfigError.ERROR_CODE_OTHER);
        }
        // The message may be null for exceptions created without one.
        configError.setErrorMessage(t.getMessage());
        return configError;
    }

    /**
     * The codes are the strings "0", "1" and "2", passed unchanged to StatsUtils.
     */
    public static class ConfigError {
        public static final String ERROR_CODE_NET = "0";
        public static final String ERROR_CODE_PARSE = "1";
        public static final String ERROR_CODE_OTHER = "2";

        private String errorCode;
        private String errorMessage;

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    /**
     * onSuccess may run on ConfigWorker or on the caller's thread, and it may run more than once
     * per getConfig call.
     */
    public interface GetConfigListener {
        void onSuccess(List<BaseGrtEvent> events);
    }
}
