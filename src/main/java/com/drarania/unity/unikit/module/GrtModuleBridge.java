/*
 * Forwards two calls to GrtModule through UnityUtil.runOnUiThread: one opens its debug view, and
 * the other fetches an LTV value and sends it as text to a receiver and method named by the
 * caller.
 */
package com.drarania.unity.unikit.module;

import com.drarania.unikit.module.GrtModule;
import com.drarania.unity.unikit.util.UnityUtil;

public class GrtModuleBridge {

    public static void openDebugView() {
        UnityUtil.runOnUiThread(() -> GrtModule.openDebugView(UnityUtil.getContext()));
    }

    public static void getLTV(String receiver, String method) {
        UnityUtil.runOnUiThread(() -> GrtModule.getLTV(ltv ->
                UnityUtil.unitySendMessage(receiver, method, String.valueOf(ltv))
        ));
    }
}
