/*
 * Builds a Bundle of parameters for each analytics event and passes it, with an event name, to
 * AbCenterAnalyzeUtil.sendEvent. The result event gathers the AB test version, the tag strings,
 * the flow-domain results, the cache JSON and the media source. The dyeing events share one
 * builder and differ only in event name and version code. The config-get events report the outcome
 * and the elapsed milliseconds.
 */
package com.minovex.abtest.business;

import android.os.Bundle;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbCacheData;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.locser.remote.LocSerData;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTagData;
import com.minovex.abtest.model.AbTestData;

import java.util.Locale;

/**
 * The SDK's analytics events.
 */
public class AbEventManager {

    public static void sendResultEvent(AbInitParams initParams, AbTestData abTestData, AbResult result,
                                       AbUserTagData userTagData, AbTestManager.UpdateType updateType) {
        Bundle bundle = new Bundle();
        // A null update type is reported as "init". Otherwise the enum name is lower-cased with
        // Locale.ROOT, so a device locale such as Turkish cannot change letters like I.
        bundle.putString("update_type", updateType == null ? "init" : updateType.name().toLowerCase(Locale.ROOT));
        bundle.putLong("version_code", abTestData.getVersionCode());
        bundle.putString("exp_all_tag", abTestData.getExpAllTag());
        bundle.putString("strategy_all_tag", abTestData.getStrategyAllTag());
        // With dyeing on, the dyeing tag is sent; otherwise the session's experiment tag fills the
        // same field.
        bundle.putString("dyeing_tag", initParams.isDyeing() ? abTestData.getDyeingTag() : abTestData.getSessionExpAllTag());
        bundle.putString("flow_domain", result.getFlowDomainResultListString());
        AbCacheData cacheData = result.getAbCacheData();
        // The cache fields are left out of the bundle entirely when the result has no cache data.
        if (cacheData != null) {
            bundle.putString("keep_hit_cache", cacheData.getExpKeepHitCacheJson());
            bundle.putString("flow_domain_cache", cacheData.getFlowDomainCacheJson());
        }
        // Bundle.putString accepts null, so media_source is present with a null value when no user
        // tag data is given.
        bundle.putString("media_source", userTagData == null ? null : userTagData.getMediaSource());
        AbCenterAnalyzeUtil.sendEvent("abtest_result", bundle);
    }

    public static void sendLocalDyeingEvent(AbTagData abTagData, String key, long versionCode) {
        sendDyeingEvent("abtest_dyeing", abTagData.getTag(), key, versionCode);
    }

    public static void sendLocSerDyeingEvent(AbTagData abTagData, String key, long versionCode) {
        sendDyeingEvent("abtest_loc_ser_dyeing", abTagData.getTag(), key, versionCode);
    }

    public static void sendServerDyeingEvent(String tag, String key) {
        // Server dyeing has no version code, so -1 fills that field.
        sendDyeingEvent("abtest_server_dyeing", tag, key, -1);
    }

    private static void sendDyeingEvent(String eventName, String tag, String key, long versionCode) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("key", key);
        bundle.putLong("version_code", versionCode);
        AbCenterAnalyzeUtil.sendEvent(eventName, bundle);
    }

    /**
     * reason: 0 success or no update, 1 failure, 2 bad JSON.
     */
    public static void sendConfigGetEvent(int reason, long costMillis) {
        Bundle bundle = new Bundle();
        bundle.putInt("reason", reason);
        bundle.putLong("cost_ms", costMillis);
        AbCenterAnalyzeUtil.sendEvent("abtest_config_get", bundle);
    }

    public static void sendSerConfigGetEvent(LocSerData data, long costMillis) {
        Bundle bundle = new Bundle();
        // Null data means the fetch failed; version_code is then sent as -1.
        bundle.putBoolean("success", data != null);
        bundle.putLong("version_code", data == null ? -1 : data.getVersionCode());
        bundle.putLong("cost_ms", costMillis);
        AbCenterAnalyzeUtil.sendEvent("abtest_loc_ser_config_get", bundle);
    }
}
