package com.minovex.abtest.business.tag;

import com.minovex.abtest.model.AbInitParams;

import java.util.Map;

/**
 * Told of every param key read, to note the experiment tags behind them.
 */
public abstract class BaseTagProcessor {
    private final AbInitParams mAbInitParams;

    public BaseTagProcessor(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
    }

    protected AbInitParams getAbInitParams() {
        return mAbInitParams;
    }

    public abstract void dealTag(String key);

    public abstract void dealTag(Map<String, Object> params);
}
