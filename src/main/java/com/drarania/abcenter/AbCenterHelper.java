/*
 * Front door of the A/B engine: it holds a context, the caller's From and a dyeing flag, and hands
 * each call to a fresh calculator or module built from those three. v6 configs go to
 * AbCalculatorV6 and yield AbResult; v5 configs go to AbCalculatorV5 and yield AbFinalData or
 * flow-domain maps. Nothing is cached between calls, so setDyeing affects only calls made after
 * it, while setShowLog changes a setting held by AbCenterLogUtil rather than by this object.
 */
package com.drarania.abcenter;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v5.AbCalculatorV5;
import com.drarania.abcenter.calculate.v6.AbCalculatorV6;
import com.drarania.abcenter.calculate.v6.module.KeepHitExpModule;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.param.ParamExcludeModule;
import com.drarania.abcenter.util.AbCenterLogUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The engine's entry: the A/B SDK and the ad SDK each hold one, told apart by {@link From}.
 */
public class AbCenterHelper {
    private final Context mContext;
    private final From mFrom;
    /**
     * Passed to every calculator and module built after it is set.
     */
    private boolean isDyeing = false;

    public AbCenterHelper(Context context, From from) {
        mContext = context;
        mFrom = from;
    }

    /**
     * Returns this so the setters chain after the constructor.
     */
    public AbCenterHelper setDyeing(boolean dyeing) {
        isDyeing = dyeing;
        return this;
    }

    public AbCenterHelper setShowLog(boolean showLog) {
        AbCenterLogUtil.setShowLog(showLog);
        return this;
    }

    public AbResult calculateAbResult(AbConfigV6 configV6, AbUserTagData abUserTagData) {
        return new AbCalculatorV6(mContext, mFrom, isDyeing).calculateAbResult(configV6, abUserTagData);
    }

    /**
     * hitTags reaches the calculator as its keepHitAbKeys list.
     */
    public AbResult calculateAbResult(AbConfigV6 configV6, AbUserTagData abUserTagData, List<String> hitTags) {
        return new AbCalculatorV6(mContext, mFrom, isDyeing).calculateAbResult(configV6, abUserTagData, hitTags);
    }

    /**
     * Variant that takes an earlier AbFinalData along with the v5 config.
     */
    public AbFinalData calculateAbResult(AbFinalData abFinalData, AbConfigV5 configV5, AbUserTagData abUserTagData) {
        return new AbCalculatorV5(mContext, mFrom, isDyeing).calculateAbResult(abFinalData, configV5, abUserTagData);
    }

    public AbFinalData calculateAbResult(AbConfigV5 configV5, AbUserTagData abUserTagData) {
        return new AbCalculatorV5(mContext, mFrom, isDyeing).calculateAbResult(configV5, abUserTagData);
    }

    public AbFinalData calculateAbResult(AbConfigV5 configV5, AbUserTagData abUserTagData, Map<String, String> moFlowDomainData) {
        return new AbCalculatorV5(mContext, mFrom, isDyeing).calculateAbResult(configV5, abUserTagData, moFlowDomainData);
    }

    public Map<String, String> calculateFlowDomain(AbConfigV5 configV5, AbUserTagData abUserTagData) {
        return new AbCalculatorV5(mContext, mFrom, isDyeing).calculateFlowDomain(configV5, abUserTagData);
    }

    /**
     * A null result is ignored; otherwise the checker is built with the result's own version code.
     */
    public void excludeParam(AbResult abResult) {
        if (abResult == null) {
            return;
        }
        new ParamExcludeModule(mContext, isDyeing, mFrom, new ConfigChecker(abResult.getVersionCode(), mFrom)).excludeParam(abResult);
    }

    /**
     * A v5 entry has no group status (UNKNOWN); a v6 experiment entry is VALID or INVALID.
     */
    public void markKeepHittingDyeing(String key, String tag, AbResult.AbGroupStatus status) {
        // A null status is treated like UNKNOWN and takes the v5 path with key and tag. VALID or
        // INVALID go to the v6 keep-hit module, which gets only the tag, as a one-element list,
        // and a checker with version code 0, so key is unused there.
        if (status == null || status == AbResult.AbGroupStatus.UNKNOWN) {
            new AbCalculatorV5(mContext, mFrom, isDyeing).markKeepHittingDyeing(key, tag);
        } else {
            new KeepHitExpModule(mContext, isDyeing, mFrom, new ConfigChecker(0, mFrom)).markKeepHittingDyeing(Collections.singletonList(tag));
        }
    }

    /**
     * getName gives each source's short code: "pm" for ABTEST_SDK, "ad" for AD_SDK.
     */
    public enum From {
        ABTEST_SDK("pm"),
        AD_SDK("ad");

        private final String mName;

        From(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
