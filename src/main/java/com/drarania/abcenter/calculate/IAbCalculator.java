/*
 * Calculation contract for both config generations: v5 calls return AbFinalData or a flow-domain
 * map, v6 calls return AbResult.
 */
package com.drarania.abcenter.calculate;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;

import java.util.List;
import java.util.Map;

public interface IAbCalculator {
    AbFinalData calculateAbResult(AbConfigV5 configV5, AbUserTagData abUserTagData);

    AbFinalData calculateAbResult(AbFinalData abFinalData, AbConfigV5 configV5, AbUserTagData abUserTagData);

    AbResult calculateAbResult(AbConfigV6 configV6, AbUserTagData abUserTagData);

    /**
     * AbCenterHelper passes its hitTags list here.
     */
    AbResult calculateAbResult(AbConfigV6 configV6, AbUserTagData abUserTagData, List<String> keepHitAbKeys);

    Map<String, String> calculateFlowDomain(AbConfigV5 configV5, AbUserTagData abUserTagData);

    AbFinalData calculateAbResult(AbConfigV5 configV5, AbUserTagData abUserTagData, Map<String, String> moFlowDomainData);

    /**
     * AbCenterHelper calls this for entries whose group status is null or UNKNOWN.
     */
    void markKeepHittingDyeing(String abKey, String hitAbVal);
}
