/*
 * Implements the V5 calculation by handing each request to static methods on AbFinalData, or on
 * AbKeepHittingData for marking. Each call adds the context, the source and, where used, the
 * dyeing flag held by the base class. The V6 variants are not overridden, so they still return
 * null from the base.
 */
package com.drarania.abcenter.calculate.v5;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.BaseAbCalculator;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v5.AbKeepHittingData;

import java.util.Map;

public class AbCalculatorV5 extends BaseAbCalculator {
    public AbCalculatorV5(Context context, AbCenterHelper.From from, boolean isDyeing) {
        super(context, from, isDyeing);
    }

    @Override
    public AbFinalData calculateAbResult(AbFinalData mAbFinalData, AbConfigV5 configV5, AbUserTagData abUserTagData) {
        // Merges the config into the given existing result instead of building a new one.
        return AbFinalData.mergeFullConfigData(mAbFinalData, configV5, abUserTagData, getContext(), isDyeing(), getFrom());
    }

    @Override
    public AbFinalData calculateAbResult(AbConfigV5 configV5, AbUserTagData abUserTagData) {
        return AbFinalData.createFromConfigData(configV5, abUserTagData, getContext(), isDyeing(), getFrom());
    }

    @Override
    public Map<String, String> calculateFlowDomain(AbConfigV5 configV5, AbUserTagData abUserTagData) {
        // Unlike the other calls, this one passes no dyeing flag.
        return AbFinalData.calculateFlowDomain(configV5, abUserTagData, getContext(), getFrom());
    }

    @Override
    public AbFinalData calculateAbResult(AbConfigV5 configV5, AbUserTagData abUserTagData, Map<String, String> moFlowDomainData) {
        // The precomputed flow-domain map is stored on the tag object first so
        // createFromConfigData can read it, and the change stays on the caller's object after this
        // returns.
        abUserTagData.setCalculateMoFlowDomainData(moFlowDomainData);
        return AbFinalData.createFromConfigData(configV5, abUserTagData, getContext(), isDyeing(), getFrom());
    }

    @Override
    public void markKeepHittingDyeing(String abKey, String hitAbVal) {
        AbKeepHittingData.markKeepHittingDyeing(getContext(), abKey, hitAbVal, getFrom());
    }
}
