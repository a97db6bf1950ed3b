/*
 * Holds process-wide debug and test switches in one lazily created singleton. The holder class is
 * initialized on the first call to get(), and the JVM runs that initialization once. Fields are
 * plain and unsynchronized, and setters simply overwrite them, so readers see whatever was last
 * set.
 */
package com.minovex.adsdk.debug;

import android.text.TextUtils;

public class AdDebugManager {
    /**
     * Stays at -1 until setDebugRam is called; any int is accepted.
     */
    private int debugRam = -1;
    private boolean isDevMode;
    private boolean isInHouseTestMode;
    private String mTestAdConfigName;
    private boolean requestAlgorithm;
    private String mLearningsId;

    private static class Holder {
        private static final AdDebugManager singleton = new AdDebugManager();
    }

    public static AdDebugManager get() {
        return Holder.singleton;
    }

    private AdDebugManager() {
    }

    /**
     * Only turns dev mode on; no method here turns it back off.
     */
    public void openDevMode() {
        isDevMode = true;
    }

    public void openInHouseTestMode(boolean isInHouse) {
        isInHouseTestMode = isInHouse;
    }

    public void setTestAdConfigName(String configName) {
        mTestAdConfigName = configName;
    }

    public boolean isDevMode() {
        return isDevMode;
    }

    public boolean isRequestAlgorithm() {
        return requestAlgorithm;
    }

    public void setRequestAlgorithm(boolean requestAlgorithm) {
        this.requestAlgorithm = requestAlgorithm;
    }

    public boolean isInHouseTestMode() {
        return isInHouseTestMode;
    }

    /**
     * True only for a non-null, non-empty name, so an empty name counts as no test config.
     */
    public boolean isTestAdConfig() {
        return !TextUtils.isEmpty(getTestAdConfigName());
    }

    public String getTestAdConfigName() {
        return mTestAdConfigName;
    }

    public int getDebugRam() {
        return debugRam;
    }

    public void setDebugRam(int debugRam) {
        this.debugRam = debugRam;
    }

    public String getLearningsId() {
        return mLearningsId;
    }

    public void setLearningsId(String learningsId) {
        this.mLearningsId = learningsId;
    }
}
