/*
 * Parses a flow domain node and, recursively, its children from JSON. The CHILDREN object maps
 * each domain value to a nested node, and getChildrenFlowDomain walks one level per call,
 * returning null for a leaf, an unknown value or a null value.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A flow domain node: its buckets are the domain values (repeat a value to weight it), and each value
 * may lead to a child node.
 */
public class AbFlowDomainTree {
    private String id;
    private String domainTag;
    private List<String> flowDomainBucketList;
    private boolean keepHitting;
    private Map<String, AbFlowDomainTree> children;

    public String getId() {
        return id;
    }

    public String getDomainTag() {
        return domainTag;
    }

    public List<String> getFlowDomainBucketList() {
        return flowDomainBucketList;
    }

    public boolean isKeepHitting() {
        return keepHitting;
    }

    public AbFlowDomainTree getChildrenFlowDomain(String value) {
        return children == null || value == null ? null : children.get(value);
    }

    public static AbFlowDomainTree getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AbFlowDomainTree tree = new AbFlowDomainTree();
            tree.id = AbCenterUtil.optString(json, AbConfigKeys.ID);
            tree.domainTag = AbCenterUtil.optString(json, AbConfigKeys.DOMAIN_TAG);
            // Null when the array is absent; repeated values are kept as separate entries.
            tree.flowDomainBucketList = AbCenterUtil.jsonArrayToStringList(json.optJSONArray(AbConfigKeys.FLOW_DOMAIN_BUCKETS));
            tree.keepHitting = json.optBoolean(AbConfigKeys.KEEP_HITTING);
            // An absent CHILDREN object leaves the map null, while {} gives an empty map; lookups
            // return null either way.
            JSONObject children = json.optJSONObject(AbConfigKeys.CHILDREN);
            if (children != null) {
                tree.children = new HashMap<>();
                Iterator<String> keys = children.keys();
                while (keys.hasNext()) {
                    String value = keys.next();
                    // Each child catches its own failures, so a malformed or non-object entry is
                    // dropped alone while its siblings and parent still load.
                    AbFlowDomainTree child = getFromJson(children.optJSONObject(value));
                    if (child != null) {
                        tree.children.put(value, child);
                    }
                }
            }
            return tree;
        } catch (Throwable e) {
            return null;
        }
    }
}
