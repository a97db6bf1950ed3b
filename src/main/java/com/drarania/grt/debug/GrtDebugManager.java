package com.drarania.grt.debug;

import android.content.Context;

import com.drarania.grt.bridge.GrtAdImpressionData;
import com.drarania.grt.bridge.GrtPurchaseData;
import com.drarania.grt.event.EventManager;
import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.manager.SpManager;

import java.io.InputStream;

/**
 * Backs the debug screen: a test install time (0 = not set, kept across restarts), fake ad
 * impressions and purchases fed into the same event path as real ones, and the test config: an
 * asset at getTestConfigPath(), used in place of the cached and remote configs when the app ships it.
 */
public class GrtDebugManager {
    private static final String SP_KEY_DEBUG_INSTALL_TIME = "sp_key_debug_install_time";
    private static final String TEST_CONFIG_PATH = "grt/grt_test_config.json";

    private GrtDebugManager() {
    }

    private static class Holder {
        private static final GrtDebugManager singleton = new GrtDebugManager();
    }

    public static GrtDebugManager get() {
        return Holder.singleton;
    }

    public boolean isTestConfig() {
        Context context = LifeCycleManager.get().getApplication();
        try (InputStream ignored = context.getAssets().open(TEST_CONFIG_PATH)) {
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public String getTestConfigPath() {
        return TEST_CONFIG_PATH;
    }

    public void setInstallTime(long installTime) {
        getSharedProxy().setLong(SP_KEY_DEBUG_INSTALL_TIME, installTime);
    }

    public long getInstallTime() {
        return getSharedProxy().getLong(SP_KEY_DEBUG_INSTALL_TIME, 0);
    }

    /**
     * A fake impression of the given format ("reward", "banner") at the given eCPM (per mille, USD).
     */
    public void onAdImpression(String adFormat, double ecpm) {
        GrtAdImpressionData data = new GrtAdImpressionData();
        data.setAdFormat(adFormat);
        data.setValue(ecpm / 1000);
        data.setCurrency("USD");
        EventManager.get().onAdImpression(data);
    }

    public void onPurchaseData(double value) {
        GrtPurchaseData data = new GrtPurchaseData();
        data.setValue(value);
        data.setCurrency("USD");
        EventManager.get().onPurchased(data);
    }

    private SpManager.SharedProxy getSharedProxy() {
        return SpManager.get().getDefaultSharedProxy(LifeCycleManager.get().getApplication());
    }
}
