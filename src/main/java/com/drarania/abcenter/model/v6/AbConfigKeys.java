/*
 * Holds the v6 config's JSON key names as constants, grouped by the part of the config that reads
 * them. AbConfigV6.getFromJson uses them for the version and the top-level arrays, and AbCondition
 * uses them for the condition keys. Changing a value therefore changes what those parsers accept.
 */
package com.drarania.abcenter.model.v6;

/**
 * The v6 config's JSON keys that no other code names (the ones read as literals elsewhere, e.g.
 * group_data, extra_info, stay where they are read).
 */
public final class AbConfigKeys {
    /**
     * Private so the holder is never instantiated.
     */
    private AbConfigKeys() {
    }

    // config
    public static final String VERSION_CODE = "version_code";
    /**
     * The v5 parser reads "version_code" and "flow_domain" as its own literals inside the separate
     * v5 object, so editing these constants leaves v5 parsing unchanged.
     */
    public static final String FLOW_DOMAIN = "flow_domain";
    /**
     * This key and the following five name the top-level arrays that AbConfigV6 parses into lists.
     */
    public static final String STRATEGY = "v6_strategy";
    public static final String EXP = "v6_exp";
    public static final String LAYER = "v6_layer";
    public static final String COMBINED_LAYER = "combined_layer";
    public static final String EXP_DEPENDENCY = "exp_dependency";
    public static final String PARAM_EXCLUDE_RULE = "param_exclude_rule";

    // shared
    public static final String ID = "id";
    public static final String PRIORITY = "priority";
    public static final String FLOW_DOMAIN_ID = "flow_domain_id";

    // flow domain tree
    public static final String DOMAIN_TAG = "domain_tag";
    public static final String FLOW_DOMAIN_BUCKETS = "flow_domain_buckets";
    public static final String KEEP_HITTING = "keep_hitting";
    public static final String CHILDREN = "children";

    // layer
    public static final String LAYER_BUCKETS = "layer_buckets";

    // experiment and its groups
    public static final String EXP_TAG = "exp_tag";
    public static final String LAYER_ID = "layer_id";
    public static final String CROSS_LAYER_IDS = "cross_layer_ids";
    public static final String EXP_BUCKETS = "exp_buckets";
    public static final String EXP_CONDITION = "exp_condition";
    public static final String GROUPS = "groups";
    public static final String KEYS = "keys";
    public static final String IS_EMPTY_RUNNING = "is_empty_running";
    public static final String RETAIN_EXPERIMENT_HIT = "retain_experiment_hit";
    public static final String GROUP_TAG = "group_tag";
    public static final String GROUP_INDEX = "group_index";
    public static final String IS_CLOSED = "is_closed";
    public static final String DYEING_TIME = "dyeing_time";

    // condition
    public static final String CONDITION = "condition";
    /**
     * From here through VALUE_TYPE, the keys are read by AbCondition's condition, group and rule
     * parsers.
     */
    public static final String CONDITION_GROUP_TYPE = "condition_group_type";
    public static final String CONDITION_GROUPS = "condition_groups";
    public static final String CONDITION_TYPE = "condition_type";
    public static final String CONDITION_RULES = "condition_rules";
    public static final String KEY = "key";
    public static final String RULE_TYPE = "rule_type";
    public static final String OP_TYPE = "op_type";
    public static final String VALUE_TYPE = "value_type";

    // dependency
    public static final String EXCLUDED_GROUP_TAG = "excluded_group_tag";
    public static final String HIT_GROUP_TAGS = "hit_group_tags";

    // strategy
    public static final String PARAMS = "params";
}
