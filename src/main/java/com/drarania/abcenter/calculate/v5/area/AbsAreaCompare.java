/*
 * Base for the v5 area compare links: holds the user's tag snapshot and the config checker for
 * subclasses, with two helpers that tolerate null; a null next link ends the chain.
 */
package com.drarania.abcenter.calculate.v5.area;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;

import java.util.List;

/**
 * One link of the area compare chain; each link hands ties and matches to the next.
 */
public abstract class AbsAreaCompare implements IAreaCompare {
    private final AbUserTagData mAbUserTagData;
    private final ConfigChecker mConfigChecker;

    public AbsAreaCompare(AbUserTagData abUserTagData, ConfigChecker configChecker) {
        mAbUserTagData = abUserTagData;
        mConfigChecker = configChecker;
    }

    protected AbUserTagData getAbUserTagData() {
        return mAbUserTagData;
    }

    protected ConfigChecker getConfigChecker() {
        return mConfigChecker;
    }

    /**
     * null counts as empty.
     */
    protected boolean isListEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Ignores case, and is false whenever a is null, even when b is null too.
     */
    protected boolean equals(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    protected abstract IAreaCompare getNextPriorityAreaCompare();
}
