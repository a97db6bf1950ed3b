/*
 * Runs AbCenterHelper on a v6 config, as the ad SDK does, and checks three things. First, an
 * experiment whose condition holds overrides the strategy's value. Second, a failed condition
 * leaves the strategy's value in place. Third, the flow domain values are reported by domain tag.
 * A null config, or text that is not JSON, yields an empty result rather than an exception.
 */
package com.drarania.abcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine as the ad SDK calls it: a v6 config of two layers under a two-level flow domain, with
 * experiment conditions and a strategy.
 */
@RunWith(RobolectricTestRunner.class)
public class AbCenterHelperTest {

    /**
     * fd_root (tag region) has one bucket, main, which leads to the child fd_main (tag stage,
     * bucket applied). Both layers hang on fd_main. e1 requires country in [US, CA]. e2 requires
     * app_version >= 2.0, and its condition leaves out both condition types. Strategy s1 sets
     * banner 3, inter 4 and reward 2.
     */
    static final String CONFIG = "{\"version_code\":3,"
            + "\"flow_domain\":[{\"id\":\"fd_root\",\"domain_tag\":\"region\",\"flow_domain_buckets\":[\"main\"],"
            + "  \"children\":{\"main\":{\"id\":\"fd_main\",\"domain_tag\":\"stage\",\"flow_domain_buckets\":[\"applied\"]}}}],"
            + "\"v6_layer\":[{\"id\":\"layer_a\",\"flow_domain_id\":\"fd_main\",\"layer_buckets\":[\"exp_a\"]},"
            + "  {\"id\":\"layer_b\",\"flow_domain_id\":\"fd_main\",\"layer_buckets\":[\"exp_b\"]}],"
            + "\"v6_exp\":["
            + " {\"id\":\"e1\",\"exp_tag\":\"exp_a\",\"layer_id\":\"layer_a\",\"exp_buckets\":[\"exp_a_1\"],"
            + "  \"groups\":[{\"group_tag\":\"exp_a_1\",\"group_data\":{\"banner\":7},\"extra_info\":{\"ad_strategy_id\":\"x1\"}}],"
            + "  \"exp_condition\":{\"condition_group_type\":\"and\",\"condition_groups\":[{\"condition_type\":\"and\",\"condition_rules\":["
            + "   {\"key\":\"country\",\"rule_type\":\"list\",\"op_type\":\"in\",\"value_type\":\"string\",\"value\":[\"US\",\"CA\"]}]}]}},"
            + " {\"id\":\"e2\",\"exp_tag\":\"exp_b\",\"layer_id\":\"layer_b\",\"exp_buckets\":[\"exp_b_1\"],"
            + "  \"groups\":[{\"group_tag\":\"exp_b_1\",\"group_data\":{\"inter\":5}}],"
            + "  \"exp_condition\":{\"condition_groups\":[{\"condition_rules\":["
            + "   {\"key\":\"app_version\",\"rule_type\":\"range\",\"op_type\":\"gte\",\"value_type\":\"version\",\"value\":\"2.0\"}]}]}}],"
            + "\"v6_strategy\":[{\"id\":\"s1\",\"flow_domain_id\":\"fd_main\",\"priority\":1,"
            + "  \"params\":[{\"key\":\"banner\",\"value\":3},{\"key\":\"inter\",\"value\":4},{\"key\":\"reward\",\"value\":2}]}]}";

    /**
     * Builds user tags holding only country and app_version, the two keys that the conditions in
     * CONFIG read.
     */
    static AbUserTagData tags(String country, String appVersion) {
        Map<String, Object> tags = new HashMap<>();
        tags.put("country", country);
        tags.put("app_version", appVersion);
        return new AbUserTagData(tags, "1.0", "organic");
    }

    @Test
    public void calculatesPlacementsForTheAdSdk() {
        Context context = RuntimeEnvironment.getApplication();
        // The US tag satisfies e1's country list, and app_version 1.5 fails e2's version range.
        AbResult result = new AbCenterHelper(context, AbCenterHelper.From.AD_SDK)
                .calculateAbResult(AbConfigV6.getFromJson(CONFIG), tags("US", "1.5"));

        Map<String, AbResult.AbResultData> data = result.getAllDataMap();
        // exp_a's condition holds: its group overrides the strategy's banner.
        assertEquals("7", String.valueOf(data.get("banner").getValue()));
        assertEquals(AbResult.AbResultType.EXP, data.get("banner").getType());
        assertEquals("exp_a_1", data.get("banner").getTag());
        // exp_b's version condition fails (1.5 < 2.0): the strategy's values stay, whole numbers.
        assertEquals("4", String.valueOf(data.get("inter").getValue()));
        assertEquals("2", String.valueOf(data.get("reward").getValue()));
        // A value that comes from the strategy carries the strategy's id and its flow domain id in
        // its extra info.
        assertEquals("s1", data.get("reward").getExtraInfo().get("ad_strategy_id"));
        assertEquals("fd_main", data.get("reward").getExtraInfo().get("domain_id"));
        // The version code is the config's version_code, 3.
        assertEquals(3, result.getVersionCode());
        Map<String, String> flowDomain = result.getFlowDomainData();
        // Each domain's tag maps to the bucket that was drawn. Region is main, and since main
        // leads into fd_main, stage is applied as well.
        assertEquals("main", flowDomain.get("region"));
        assertEquals("applied", flowDomain.get("stage"));
    }

    @Test
    public void conditionsFollowTheUsersTags() {
        Context context = RuntimeEnvironment.getApplication();
        // The roles swap here: FR fails e1, and 2.10 passes e2.
        AbResult result = new AbCenterHelper(context, AbCenterHelper.From.AD_SDK)
                .calculateAbResult(AbConfigV6.getFromJson(CONFIG), tags("FR", "2.10"));
        Map<String, AbResult.AbResultData> data = result.getAllDataMap();
        // FR is not in [US, CA]; 2.10 >= 2.0 part by part.
        assertEquals(AbResult.AbResultType.STRATEGY, data.get("banner").getType());
        // inter becomes 5, the value from e2's group, in place of the strategy's 4.
        assertEquals("5", String.valueOf(data.get("inter").getValue()));
        assertEquals(AbResult.AbGroupStatus.VALID, data.get("inter").getGroupStatus());
    }

    @Test
    public void nullConfigGivesAnEmptyResult() {
        // The cast picks the AbConfigV6 overload.
        AbResult result = new AbCenterHelper(RuntimeEnvironment.getApplication(), AbCenterHelper.From.AD_SDK)
                .calculateAbResult((AbConfigV6) null, tags("US", "1"));
        assertTrue(result.getAllDataMap().isEmpty());
        assertTrue(result.getFlowDomainData().isEmpty());
        // With no config the flow domain result list is empty, not null, so callers can loop over
        // it without a null check.
        assertFalse(result.getFlowDomainResultList() == null);
        assertNull(AbConfigV6.getFromJson("not json"));
        // The condition tag keys come out in config order: country from e1, then app_version from
        // e2.
        assertEquals(Arrays.asList("country", "app_version"), new java.util.ArrayList<>(AbConfigV6.getFromJson(CONFIG).getConditionTagKeys()));
    }
}
