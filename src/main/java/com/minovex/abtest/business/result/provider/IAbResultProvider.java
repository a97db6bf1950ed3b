/*
 * Four entry points, one for each trigger (init, user tag change, remote config change and group
 * id change); each takes the current user tag data and returns an AbResult.
 */
package com.minovex.abtest.business.result.provider;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbResult;

/**
 * One config version's results; null means no new result.
 */
public interface IAbResultProvider {
    AbResult init(AbUserTagData userTagData);

    AbResult onUserTagChange(AbUserTagData userTagData);

    AbResult onRemoteConfigChange(AbTotalConfig abTotalConfig, AbUserTagData userTagData);

    AbResult onGroupIdChange(AbUserTagData userTagData);
}
