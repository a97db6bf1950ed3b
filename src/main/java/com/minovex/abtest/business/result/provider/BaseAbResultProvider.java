/*
 * Base for IAbResultProvider implementations. It holds the init params and AbCenterHelper given at
 * construction and exposes them to subclasses through two protected getters; it implements none of
 * the interface methods itself.
 */
package com.minovex.abtest.business.result.provider;

import com.drarania.abcenter.AbCenterHelper;
import com.minovex.abtest.model.AbInitParams;

public abstract class BaseAbResultProvider implements IAbResultProvider {
    private final AbInitParams mAbInitParams;
    private final AbCenterHelper mAbCenterHelper;

    public BaseAbResultProvider(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = abCenterHelper;
    }

    protected AbInitParams getAbInitParams() {
        return mAbInitParams;
    }

    protected AbCenterHelper getAbCenterHelper() {
        return mAbCenterHelper;
    }
}
