/*
 * Computes and stores the v5 result. createFromConfigData starts from the config's default params.
 * For each test whose boundary matches, it picks one group by hashing the test id, lets a stored
 * keep-hitting tag override that pick, writes the group's params over the defaults and records
 * which tag decided each key. calculateFlowDomain picks one bucket per flow domain with the same
 * hash. The result round-trips through Gson via toJson and getFromJson; getFromJson returns null
 * for empty or unreadable input.
 */
package com.drarania.abcenter.model.v5;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v5.area.IAreaCompare;
import com.drarania.abcenter.calculate.v5.area.compare.CountryCompare;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.util.AbCenterUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A v5 result (kept on disk as JSON): every param, the keys each hit group decides, the tags of the
 * empty tests hit, the config version.
 */
public class AbFinalData {
    private Map<String, Object> data = new HashMap<>();
    private Map<String, List<String>> abTestTagConf = new HashMap<>();
    private Set<String> emptyTestTagConf = new TreeSet<>();
    private long versionCode;

    public Map<String, Object> getData() {
        return data;
    }

    public Map<String, List<String>> getAbTestTagConf() {
        return abTestTagConf;
    }

    public Set<String> getEmptyTestTagConf() {
        return emptyTestTagConf;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String toJson() {
        return AbCenterUtil.getGson().toJson(this);
    }

    public static AbFinalData getFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return AbCenterUtil.getGson().fromJson(json, AbFinalData.class);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The stored result under a new config: the groups are picked again, and a dyed key keeps its
     * group (see {@link AbKeepHittingData}) while the new config still has it.
     */
    public static AbFinalData mergeFullConfigData(AbFinalData oldData, AbConfigV5 configV5, AbUserTagData abUserTagData,
                                                  Context context, boolean isDyeing, AbCenterHelper.From from) {
        return createFromConfigData(configV5, abUserTagData, context, isDyeing, from);
    }

    /**
     * Defaults first; then each test whose boundary holds picks a group by bucket (a dyed key's group
     * wins). Where two tests set one key, the narrower boundary keeps it.
     */
    public static AbFinalData createFromConfigData(AbConfigV5 configV5, AbUserTagData abUserTagData, Context context,
                                                   boolean isDyeing, AbCenterHelper.From from) {
        if (configV5 == null) {
            return null;
        }
        AbFinalData finalData = new AbFinalData();
        finalData.versionCode = configV5.getVersionCode();
        if (configV5.getParams() != null) {
            finalData.data.putAll(configV5.getParams());
        }
        IAreaCompare compare = new CountryCompare(abUserTagData, new ConfigChecker(from));
        Map<String, String> keepHitting = AbKeepHittingData.getKeepHittingData(context, from);
        // keyOwner and keyTag remember, for each param key, the test and group tag whose value
        // currently stands, so a later test can be weighed against it.
        Map<String, AbConfigV5.AbTest> keyOwner = new HashMap<>();
        Map<String, String> keyTag = new HashMap<>();
        for (AbConfigV5.AbTest test : configV5.getTestList()) {
            List<String> tags = test.getGroupTags();
            // Tests with no groups are skipped before hashing, which keeps the modulo size above
            // zero.
            if (tags.isEmpty() || TextUtils.isEmpty(test.getId()) || compare.isBoundaryNotMatching(context, test.getBoundary())) {
                continue;
            }
            int index = calculateIndex(context, test.getId(), tags.size());
            for (int i = 0; i < tags.size(); i++) {
                for (String key : test.getGroupParams().get(i).keySet()) {
                    // If a key in group i was dyed with group i's tag, that group is forced. When
                    // several groups match, the highest index wins because the loop keeps
                    // overwriting.
                    if (tags.get(i) != null && tags.get(i).equals(keepHitting.get(key))) index = i;
                }
            }
            String tag = tags.get(index);
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            // Empty tests only record the hit tag; their params never reach data.
            if (test.isEmpty()) {
                finalData.emptyTestTagConf.add(tag);
                continue;
            }
            Map<String, Object> params = test.getGroupParams().get(index);
            for (String key : params.keySet()) {
                AbConfigV5.AbTest owner = keyOwner.get(key);
                // A key already set by an earlier test changes hands only when switchBoundary
                // returns true for the new test's boundary against the owner's; otherwise the
                // earlier value stays.
                if (owner != null && !compare.switchBoundary(test.getBoundary(), owner.getBoundary())) {
                    continue;
                }
                keyOwner.put(key, test);
                keyTag.put(key, tag);
                finalData.data.put(key, params.get(key));
            }
        }
        // keyTag holds one tag per key, so each key is listed under exactly one tag. For example,
        // keys a and b won by tag t1 give {t1: [a, b]}.
        for (Map.Entry<String, String> entry : keyTag.entrySet()) {
            finalData.abTestTagConf.computeIfAbsent(entry.getValue(), t -> new ArrayList<>()).add(entry.getKey());
        }
        return finalData;
    }

    public static Map<String, String> calculateFlowDomain(AbConfigV5 configV5, AbUserTagData abUserTagData, Context context,
                                                          AbCenterHelper.From from) {
        Map<String, String> result = new HashMap<>();
        if (configV5 == null) {
            return result;
        }
        for (Map.Entry<String, List<String>> domain : configV5.getFlowDomainMap().entrySet()) {
            List<String> buckets = domain.getValue();
            // The domain tag is the hash seed. buckets is never empty, because AbConfigV5 drops
            // empty domains, so the index is always valid.
            result.put(domain.getKey(), buckets.get(calculateIndex(context, domain.getKey(), buckets.size())));
        }
        return result;
    }

    /**
     * The v6 modules' bucketing: md5(seed + group id), its last 16 hex digits, mod size.
     */
    private static int calculateIndex(Context context, String seed, int size) {
        // Takes the last 16 hex digits of the md5 as a non-negative number and reduces it mod
        // size. For example, digits 000000000000000a (10) with size 3 give index 1. The same seed
        // and group id always give the same index.
        String md5 = AbCenterUtil.md5(seed + AbCenterUtil.getGroupId(context)).substring(16);
        return new BigInteger(md5, 16).mod(BigInteger.valueOf(size)).intValue();
    }
}
