/*
 * Process-wide holder for the push SDK's init parameters. The Holder class creates the instance
 * lazily on the first get(), and init stores the parameters. Each getter returns a default (null
 * context, "Android", false) until init has run.
 */
package com.minovex.push;

import android.content.Context;

public class PushConfigManager {

    private static class Holder {

        private static final PushConfigManager singleton = new PushConfigManager();
    }

    public static PushConfigManager get() {
        return Holder.singleton;
    }

    private PushSdk.InitParameter initParameter;

    /**
     * Replaces any earlier parameters.
     */
    public void init(PushSdk.InitParameter parama) {
        this.initParameter = parama;
    }

    public Context getContext() {
        if (initParameter == null) {
            return null;
        }
        return initParameter.getContext();
    }

    public String getPlatform() {
        if (initParameter == null) {
            return "Android";
        }
        return initParameter.getPlatform();
    }

    public boolean isDebug() {
        if (initParameter == null) {
            return false;
        }
        return initParameter.isDebug();
    }


}
