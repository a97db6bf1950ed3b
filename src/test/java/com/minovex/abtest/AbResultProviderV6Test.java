/*
 * Seeds the disk cache with a config, builds an AbResultProviderV6 from it and then feeds it tag
 * changes and remote configs in a fixed order. Each assertion depends on the state the previous
 * call left behind: the stored version, the last tag map and the strategy that last hit. A null
 * return stands for "no new result", and a non-null one carries the recalculated params.
 */
package com.minovex.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.business.result.provider.v6.AbResultProviderV6;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.IOUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recalculation on tag changes and remote configs: only a change of a tag that a condition reads
 * recalculates; a served config older than the stored one is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class AbResultProviderV6Test {
    /**
     * Only version_code and the coins of the "vip" strategy vary. "vip" (priority 1) needs level
     * >= 10 and "base" (priority 2) always gives coins 1. For example, config(99, 50) with level 3
     * yields 1, and with level 12 yields 50.
     */
    static String config(int version, int coins) {
        return "{\"version_code\":" + version + ","
                + "\"flow_domain\":[{\"id\":\"fd\",\"domain_tag\":\"main\",\"flow_domain_buckets\":[\"default\"]}],"
                + "\"v6_strategy\":[{\"id\":\"vip\",\"flow_domain_id\":\"fd\",\"priority\":1,"
                + "\"condition\":{\"condition_groups\":[{\"condition_rules\":[{\"key\":\"level\",\"rule_type\":\"range\","
                + "\"op_type\":\"gte\",\"value_type\":\"number\",\"value\":10}]}]},"
                + "\"params\":[{\"key\":\"coins\",\"value\":" + coins + "}]},"
                + "{\"id\":\"base\",\"flow_domain_id\":\"fd\",\"priority\":2,\"params\":[{\"key\":\"coins\",\"value\":1}]}]}";
    }

    /**
     * Only "level" is read by the condition in config(), so a change of "other" alone is not
     * expected to recalculate.
     */
    static AbUserTagData tags(int level, String other) {
        Map<String, Object> tags = new HashMap<>();
        tags.put("level", level);
        tags.put("other", other);
        return new AbUserTagData(tags, null, null);
    }

    @Test
    public void recalculatesOnlyForTagsTheConditionsRead() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored config newer than the shipped one wins at init.
        IOUtil.saveAbTestDataToDisk(context, "abtestV6DiskCacheConfig", config(99, 50));
        AbInitParams params = new AbInitParams().setContext(context).setDefaultConfigFileName("config/abtest_config.json");
        AbResultProviderV6 provider = new AbResultProviderV6(params, new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK));

        // The stored version 99 config is used, but level 3 fails gte 10, so "base" supplies coins
        // 1.
        assertEquals(1, provider.init(tags(3, "a")).getAllDataMap().get("coins").getValue());
        // Only "other" changed ("a" to "b"), so the provider returns null and keeps the last
        // result.
        assertNull(provider.onUserTagChange(tags(3, "b")));
        // Level 3 to 12 crosses the gte 10 rule, so "vip" now hits and gives its 50 coins.
        AbResult changed = provider.onUserTagChange(tags(12, "b"));
        assertNotNull(changed);
        assertEquals(50, changed.getAllDataMap().get("coins").getValue());

        // Version 98 is below the held 99, so the served config is dropped and null comes back.
        assertNull(provider.onRemoteConfigChange(new AbTotalConfig("{\"v6\":" + config(98, 70) + "}"), tags(12, "b")));
        // Version 100 is newer, so it replaces the config, and with level 12 "vip" yields its 70
        // coins.
        assertEquals(70, provider.onRemoteConfigChange(new AbTotalConfig("{\"v6\":" + config(100, 70) + "}"), tags(12, "b"))
                .getAllDataMap().get("coins").getValue());
    }
}
