/*
 * Builds small v6 configs from JSON pieces and checks how the engine behaves. It covers each kind
 * of condition rule, cross layers, exclusions between groups, parameter exclusion, and values kept
 * between runs by one helper. It also covers Gson's number handling, MD5, detection of changed
 * keys, and v5 boundaries with marked keys. Every v6 config hangs its layers on the single flow
 * domain in DOMAIN, except where a test names a domain that is not there.
 */
package com.drarania.abcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbRulesTest {
    /**
     * One flow domain, fd, with tag region and the single bucket main, so every layer on fd is
     * reached.
     */
    static final String DOMAIN = "\"flow_domain\":[{\"id\":\"fd\",\"domain_tag\":\"region\",\"flow_domain_buckets\":[\"main\"]}]";

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps the given body in a config with version_code 1 and parses it before calculating.
     */
    AbResult calc(AbCenterHelper helper, String configBody, AbUserTagData tags) {
        return helper.calculateAbResult(AbConfigV6.getFromJson("{\"version_code\":1," + configBody + "}"), tags);
    }

    /** Whether a one-experiment config with the given rules ("and" within the group) hits. */
    boolean hits(String rules, String conditionType, AbUserTagData tags) {
        // One layer l holding experiment e, with one bucket e_0 whose group sets k to 1. The
        // condition group joins the given rules with the given condition_type. The config hits
        // exactly when k appears in the result.
        String exp = "\"v6_layer\":[{\"id\":\"l\",\"flow_domain_id\":\"fd\",\"layer_buckets\":[\"e\"]}],"
                + "\"v6_exp\":[{\"id\":\"e\",\"exp_tag\":\"e\",\"exp_buckets\":[\"e_0\"],"
                + "\"groups\":[{\"group_tag\":\"e_0\",\"group_data\":{\"k\":1}}],"
                + "\"exp_condition\":{\"condition_groups\":[{\"condition_type\":\"" + conditionType + "\",\"condition_rules\":[" + rules + "]}]}}]";
        return calc(new AbCenterHelper(context, AbCenterHelper.From.AD_SDK), DOMAIN + "," + exp, tags).getAllDataMap().containsKey("k");
    }

    /**
     * The value is pasted into the JSON as it stands, so callers pass a JSON literal: a quoted
     * string, an array or a bare number.
     */
    static String rule(String key, String ruleType, String op, String valueType, String value) {
        return "{\"key\":\"" + key + "\",\"rule_type\":\"" + ruleType + "\",\"op_type\":\"" + op
                + "\",\"value_type\":\"" + valueType + "\",\"value\":" + value + "}";
    }

    /**
     * level is an Integer, app_version is a dotted version, and interests is a list, so rules of
     * every value type have a tag to read.
     */
    static AbUserTagData tags() {
        Map<String, Object> tags = new HashMap<>();
        tags.put("level", 12);
        tags.put("app_version", "3.9.1");
        tags.put("channel", "store_google");
        tags.put("country", "DE");
        tags.put("interests", Arrays.asList("puzzle", "racing"));
        return new AbUserTagData(tags, "3.0", "organic");
    }

    @Test
    public void conditionRulesMatchTheUsersTags() {
        AbUserTagData t = tags();
        // between includes its ends: level 12 lies in [10,12].
        assertTrue(hits(rule("level", "range", "between", "number", "[10,12]"), "and", t));
        // gt is strict, and 12 > 12 is false.
        assertFalse(hits(rule("level", "range", "gt", "number", "12"), "and", t));
        // Versions compare part by part, so 3.9.1 < 3.10 because 9 < 10. A plain text compare
        // would put "3.9.1" after "3.10".
        assertTrue(hits(rule("app_version", "range", "lt", "version", "\"3.10\""), "and", t));
        assertFalse(hits(rule("app_version", "range", "gte", "version", "\"3.10\""), "and", t));
        // "store_google" starts with "store_".
        assertTrue(hits(rule("channel", "string", "start_with", "string", "\"store_\""), "and", t));
        // DE is in neither US nor CA, so not_in holds.
        assertTrue(hits(rule("country", "list", "not_in", "string", "[\"US\",\"CA\"]"), "and", t));
        // For a list tag, in checks membership: interests holds "racing".
        assertTrue(hits(rule("interests", "custom", "in", "user_tag", "\"racing\""), "and", t));
        // not_in fails because interests holds "racing".
        assertFalse(hits(rule("interests", "custom", "not_in", "user_tag", "[\"racing\"]"), "and", t));
        // A tag the user lacks never matches, and an unknown rule type neither.
        assertFalse(hits(rule("missing", "string", "eq", "string", "\"x\""), "and", t));
        assertFalse(hits(rule("level", "regex", "eq", "number", "12"), "and", t));
        // and: every rule; or: any rule.
        String oneFails = rule("level", "range", "eq", "number", "12") + "," + rule("country", "list", "in", "string", "[\"US\"]");
        // level eq 12 holds and country in [US] fails, so "and" misses and "or" hits.
        assertFalse(hits(oneFails, "and", t));
        assertTrue(hits(oneFails, "or", t));
    }

    @Test
    public void layersDependenciesAndExclusions() {
        // l1 to l4 hang on fd, while l5 names fd_unreached. combined_layer lets x also take layer
        // l2. exp_dependency excludes group z_0 once x_0 is hit. param_exclude_rule drops keys
        // starting with "ad_" whenever kx equals 1.
        String config = DOMAIN + ","
                + "\"v6_layer\":[{\"id\":\"l1\",\"flow_domain_id\":\"fd\",\"layer_buckets\":[\"x\"]},"
                + "{\"id\":\"l2\",\"flow_domain_id\":\"fd\",\"layer_buckets\":[\"y\"]},"
                + "{\"id\":\"l3\",\"flow_domain_id\":\"fd\",\"layer_buckets\":[\"z\"]},"
                + "{\"id\":\"l4\",\"flow_domain_id\":\"fd\",\"layer_buckets\":[\"w\"]},"
                + "{\"id\":\"l5\",\"flow_domain_id\":\"fd_unreached\",\"layer_buckets\":[\"v\"]}],"
                + "\"combined_layer\":[{\"exp_tag\":\"x\",\"cross_layer_ids\":[\"l2\"]}],"
                + "\"v6_exp\":[" + exp("x", "kx") + "," + exp("y", "ky") + "," + exp("z", "kz") + "," + exp("w", "ad_w") + "," + exp("v", "kv") + "],"
                + "\"exp_dependency\":[{\"priority\":1,\"excluded_group_tag\":\"z_0\",\"hit_group_tags\":[\"x_0\"]}],"
                + "\"param_exclude_rule\":[{\"logic\":\"and\",\"priority\":1,"
                + "\"exclude_info\":{\"effect_type\":\"start_with\",\"effect_param_key\":[\"ad_\"]},"
                + "\"conditions\":[{\"param\":\"kx\",\"func\":\"eq\",\"args\":[1]}]}]";
        // This test runs the helper as the ABTEST_SDK source, not the ad SDK.
        AbCenterHelper helper = new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK);
        AbResult result = calc(helper, config, tags());
        Map<String, AbResult.AbResultData> data = result.getAllDataMap();
        // x crosses l2 (no y); z is excluded by x's hit; v's flow domain is not reached.
        assertEquals(Arrays.asList("ad_w", "kx"), sorted(data.keySet()));
        // excludeParam runs as a separate step after the calculation and changes the result in
        // place. kx is 1, so the rule fires and ad_w is dropped.
        helper.excludeParam(result);
        assertEquals(Arrays.asList("kx"), sorted(result.getAllDataMap().keySet()));
    }

    /**
     * An experiment with id and tag both set to the given tag, one bucket tag_0, and a group
     * setting the given key to 1. It has no exp_condition.
     */
    static String exp(String tag, String key) {
        return "{\"id\":\"" + tag + "\",\"exp_tag\":\"" + tag + "\",\"exp_buckets\":[\"" + tag + "_0\"],"
                + "\"groups\":[{\"group_tag\":\"" + tag + "_0\",\"group_data\":{\"" + key + "\":1}}]}";
    }

    /**
     * Key sets have no fixed order, so they are sorted before being compared with a list.
     */
    static List<String> sorted(java.util.Collection<String> items) {
        List<String> list = new java.util.ArrayList<>(items);
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void keepHittingKeepsFlowDomainValueAndRetainedGroup() {
        // One helper runs all three calculations in turn, because the later ones check what the
        // first one left behind.
        AbCenterHelper helper = new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK);
        // The domain sets keep_hitting and the experiment sets retain_experiment_hit. Of the two
        // groups, only e_0 is in the bucket list, and it gives k = 0.
        String before = "\"flow_domain\":[{\"id\":\"fd\",\"domain_tag\":\"region\",\"keep_hitting\":true,\"flow_domain_buckets\":[\"a\"]}],"
                + "\"v6_layer\":[{\"id\":\"l\",\"flow_domain_id\":\"fd\",\"layer_buckets\":[\"e\"]}],"
                + "\"v6_exp\":[{\"id\":\"e\",\"exp_tag\":\"e\",\"retain_experiment_hit\":true,\"exp_buckets\":[\"e_0\"],"
                + "\"groups\":[{\"group_tag\":\"e_0\",\"group_data\":{\"k\":0}},{\"group_tag\":\"e_1\",\"group_data\":{\"k\":1}}]}]";
        assertEquals(0, calc(helper, before, tags()).getAllDataMap().get("k").getValue());
        // The buckets move to b / e_1: the kept domain value and the retained group stay.
        AbResult after = calc(helper, before.replace("[\"a\"]", "[\"b\"]").replace("[\"e_0\"]", "[\"e_1\"]"), tags());
        assertEquals("a", after.getFlowDomainData().get("region"));
        assertEquals(0, after.getAllDataMap().get("k").getValue());
        // Without keep_hitting the value is drawn again.
        String free = before.replace("\"keep_hitting\":true,", "").replace("[\"a\"]", "[\"c\"]");
        assertEquals("c", calc(helper, free, tags()).getFlowDomainData().get("region"));
    }

    @Test
    public void numbersHashesAndChangedKeys() {
        // Through this Gson a whole number that fits in an int comes back as an Integer. One too
        // big for an int, such as 5000000000, comes back as a Long, and a fraction comes back as a
        // Double. Plain Gson would give a Double for each of them.
        Map<?, ?> map = AbCenterUtil.getGson().fromJson("{\"i\":3,\"l\":5000000000,\"d\":1.5}", Map.class);
        assertEquals(3, map.get("i"));
        assertEquals(5000000000L, map.get("l"));
        assertEquals(1.5, map.get("d"));
        // The hex MD5 of "a" is a published test vector. Every digest is 32 lower-case hex
        // characters long.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AbCenterUtil.md5("a"));
        assertEquals(32, AbCenterUtil.md5("abtest-1").length());
        Map<String, String> oldTags = new HashMap<>();
        oldTags.put("a", "1");
        oldTags.put("b", "2");
        Map<String, String> newTags = new HashMap<>();
        newTags.put("a", "1");
        newTags.put("b", "3");
        newTags.put("c", "4");
        // b changed from 2 to 3 and c is new; a keeps the same value, so it is not listed.
        assertEquals(Arrays.asList("b", "c"), sorted(AbCenterUtil.getChangedMapKeys(oldTags, newTags)));
        // "1.5" is not a whole number, so it gives no Long.
        assertNull(AbCenterUtil.object2Long("1.5"));
    }

    @Test
    public void v5BoundariesPickTheNarrowerTestAndKeepDyedKeys() {
        // The country is set in lower case while the boundary lists "DE", and the de test still
        // applies.
        AbCenterUtil.setCountry(context, "de");
        // The defaults are reward 1 and speed 1. "wide" has an empty boundary and de is limited to
        // DE. us and paid match neither this country nor the organic source. "hard" has no
        // boundary and two groups for level.
        String config = "{\"version_code\":4,\"params\":{\"reward\":1,\"speed\":1},\"tests\":["
                + "{\"id\":\"wide\",\"boundary\":{},\"groups\":[{\"tag\":\"wide_0\",\"params\":{\"reward\":2}}]},"
                + "{\"id\":\"de\",\"boundary\":{\"countries\":[\"DE\"]},\"groups\":[{\"tag\":\"de_0\",\"params\":{\"reward\":3}}]},"
                + "{\"id\":\"us\",\"boundary\":{\"countries\":[\"US\"]},\"groups\":[{\"tag\":\"us_0\",\"params\":{\"speed\":9}}]},"
                + "{\"id\":\"paid\",\"boundary\":{\"media_sources\":[\"ads\"]},\"groups\":[{\"tag\":\"paid_0\",\"params\":{\"speed\":5}}]},"
                + "{\"id\":\"hard\",\"groups\":[{\"tag\":\"hard_0\",\"params\":{\"level\":1}},{\"tag\":\"hard_1\",\"params\":{\"level\":2}}]}]}";
        AbCenterHelper helper = new AbCenterHelper(context, AbCenterHelper.From.ABTEST_SDK);
        // Marks level in advance as coming from group hard_1, so level ends at 2 rather than
        // hard_0's 1.
        helper.markKeepHittingDyeing("level", "hard_1", AbResult.AbGroupStatus.UNKNOWN);
        AbFinalData data = helper.calculateAbResult(AbConfigV5.getFromJson(config), tags());
        // de and wide both match, and de, the narrower test, wins with reward 3 over wide's 2.
        assertEquals(3, data.getData().get("reward"));
        // Neither us nor paid matches, so speed keeps its default of 1.
        assertEquals(1, data.getData().get("speed"));
        assertEquals(2, data.getData().get("level"));
        // abTestTagConf maps each applied group tag to the keys it set; here de_0 set reward.
        assertEquals(Arrays.asList("reward"), data.getAbTestTagConf().get("de_0"));
        assertEquals(4, data.getVersionCode());
    }
}
