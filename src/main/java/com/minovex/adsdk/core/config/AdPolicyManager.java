/*
 * Singleton that decides when the ad configuration should be refreshed and forwards refresh
 * requests to MinovexMixer. init registers a foreground listener that requests a full update when
 * AdConditionMonitor accepts the time spent in background. If no media source is known yet, it
 * also registers an observer that triggers one full update when a source arrives. Show and click
 * callbacks record events for interstitial, rewarded and banner units and may request an update
 * for that ad type. isPermitShow gates interstitial and rewarded shows via AdConditionMonitor.
 */
package com.minovex.adsdk.core.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.adsdk.MinovexMixer;
import com.minovex.adsdk.cache.AdRecordManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.config.remote.AdConditionMonitor;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.utils.IBMUtils;
import com.minovex.adsdk.utils.Utils;

/**
 * The manager of update ad config.
 */
public class AdPolicyManager {

    private static final String TAG = "AdConfigUpdateManager";

    /**
     * Holder idiom: the JVM initializes Holder on the first get(), creating the single instance
     * lazily, and class initialization runs only once.
     */
    private static class Holder {
        private static final AdPolicyManager singleton = new AdPolicyManager();
    }

    public static AdPolicyManager get() {
        return AdPolicyManager.Holder.singleton;
    }

    /**
     * This flag is persisted in SharedProxy, so a media-source-triggered update is requested at
     * most once across launches.
     */
    private static final String SP_KEY_MEDIA_SOURCE_UPDATED = "cosmos_media_source_updated";

    /**
     * Set on the first init so that later calls do not register the listeners again.
     */
    private volatile boolean hasInit = false;

    private AdPolicyManager() {
    }

    public void init() {
        if (!hasInit) {
            hasInit = true;
            AppStatus.getInstance().addAppStatusListener(new AdLifecycleManager.SimpleActivityStatusListener() {
                // Starts at registration and is reset on every background event. The elapsed time
                // at foreground is therefore the time spent in background, or the time since init
                // if no background event has occurred yet.
                long startTime = System.currentTimeMillis();

                @Override
                public void onBackground() {
                    super.onBackground();
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onBackToForeground() {
                    super.onBackToForeground();
                    if (AdConditionMonitor.get().shouldUpdateOnFg(System.currentTimeMillis() - startTime)) {
                        AdPolicyManager.get().updateAdConfig(AdConfigLoader.ConfigType.CONFIG_TYPE_ALL);
                    }
                }
            });

            // The observer is only registered when no media source is known at init time.
            if (TextUtils.isEmpty(IBMUtils.getMediaSource())) {
                AbUserTagManager.get().observeAbUserTagChange(cosmosData -> onMediaSourceChanged(cosmosData.getMediaSource()));
            }
        }
    }

    void onMediaSourceChanged(String newSource) {
        SharedProxy sharedProxy =
                SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication());
        // One-shot: this acts only while the flag is unset and the new source is non-empty and
        // differs from the current one. It then requests a LOCAL_CONTROL update and sets the flag,
        // so later source changes are ignored.
        if (!sharedProxy.getBoolean(SP_KEY_MEDIA_SOURCE_UPDATED, false)) {
            if (!TextUtils.isEmpty(newSource) && !newSource.equals(IBMUtils.getMediaSource())) {
                get().updateAdConfig(AdConfigLoader.ConfigType.CONFIG_TYPE_ALL,
                        AdConfigContract.RequestTiming.LOCAL_CONTROL);
                sharedProxy.setBoolean(SP_KEY_MEDIA_SOURCE_UPDATED, true);
            }
        }
    }

    public void addShownAndUpdateCfg(String mediationId, Bundle bundle) {
        if (Utils.isLowRAMDevice()) {
            return;
        }

        MediationUnit mediationUnit = getSupportAdUnit(mediationId);
        if (mediationUnit != null) {
            AdRecordManager.get().addShown(mediationUnit, bundle);
            AdType adType = mediationUnit.getPlacementAdType();
            // addShowToReqCondition returns true when the show count warrants a refresh. Only the
            // config for this unit's ad type is then requested.
            if (AdConditionMonitor.get().addShowToReqCondition(adType.getName())) {
                updateAdConfig(AdConfigLoader.ConfigType.getRequestAdType(adType));
            }
        }
    }

    public void updateClickInfo(String mediationId) {
        if (Utils.isLowRAMDevice()) {
            return;
        }
        MediationUnit mediationUnit = getSupportAdUnit(mediationId);
        if (mediationUnit != null) {
            AdRecordManager.get().updateClickInfo(mediationUnit);
        }
    }

    public boolean isPermitShow(String mediationId) {
        // fill empty str means ignore
        if (TextUtils.isEmpty(mediationId)) {
            return true;
        }
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        // unknown placement is not limited
        if (mediationUnit == null) {
            return true;
        }
        // Only rewarded and interstitial units consult the show-timing rule. Every other type is
        // always permitted.
        AdType adType = mediationUnit.getPlacementAdType();
        if (adType == AdType.REWARDED || adType == AdType.INTERSTITIAL) {
            return AdConditionMonitor.get().calcShowTiming(adType.getName());
        }
        return true;
    }

    /**
     * Returns the unit only for rewarded, interstitial or banner placements, and null for other
     * types or unknown ids. Shows and clicks on other types are therefore not recorded.
     */
    private MediationUnit getSupportAdUnit(String mediationId) {

        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);

        // Permit interstitial, rewarded and banner placements
        if (mediationUnit == null) {
            return null;
        }
        AdType adType = mediationUnit.getPlacementAdType();
        if (adType == AdType.REWARDED || adType == AdType.INTERSTITIAL ||
                adType == AdType.BANNER) {
            return mediationUnit;
        }

        return null;
    }

    /**
     * Defaults the timing to REMOTE_CONTROL.
     */
    public void updateAdConfig(AdConfigLoader.ConfigType type) {
        if (Utils.isLowRAMDevice()) {
            return;
        }
        updateAdConfig(type, AdConfigContract.RequestTiming.REMOTE_CONTROL);
    }

    public void updateAdConfig(AdConfigLoader.ConfigType type, AdConfigContract.RequestTiming requestTiming) {
        if (Utils.isLowRAMDevice()) {
            return;
        }
        // Every update request funnels through this call, after the low-RAM check.
        MinovexMixer.get().updateAdConfig(type, requestTiming);
    }
}
