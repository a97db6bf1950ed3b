package com.drarania.grt.util;

import android.os.Bundle;

import com.drarania.grt.bridge.BridgeManager;

import java.util.Collections;

/**
 * Config diagnostics, sent to the learnings platform: a malformed config entry (warn) and a failed
 * remote config fetch (error, code "0" network, "1" parse, "2" other).
 */
public class StatsUtils {
    private static final String RECEIVER = "learnings";

    public static void statsConfigWarn() {
        BridgeManager.sendEvent("grt_config_warn", new Bundle(), Collections.singletonList(RECEIVER));
    }

    public static void statsConfigError(String code, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("message", msg);
        BridgeManager.sendEvent("grt_config_error", bundle, Collections.singletonList(RECEIVER));
    }
}
