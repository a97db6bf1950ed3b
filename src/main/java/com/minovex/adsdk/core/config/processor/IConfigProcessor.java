/*
 * Contract for one ad config source: compute a result from user tag data, report a name, and
 * accept options fluently.
 */
package com.minovex.adsdk.core.config.processor;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.core.config.Options;
import com.minovex.adsdk.core.config.model.AdConfigResult;

public interface IConfigProcessor {

    AdConfigResult getAdConfigResult(AbUserTagData abUserTagData) throws Throwable;

    String getName();

    IConfigProcessor withOptions(Options options);
}
