/*
 * Supplies a do-nothing implementation of the calculator interface: every calculation variant
 * returns null and the keep-hitting mark does nothing, so a subclass overrides only the variants
 * it supports. The constructor fixes a context, a source and a dyeing flag. Subclasses read these
 * through the protected getters when they delegate the real work.
 */
package com.drarania.abcenter.calculate;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;

import java.util.List;
import java.util.Map;

/**
 * 计算Ab计算基类
 */
public class BaseAbCalculator implements IAbCalculator {
    private final Context mContext;
    private final boolean isDyeing;
    private final AbCenterHelper.From mFrom;
    /**
     * All three values are final and set once here, and nothing in this class checks them for
     * null.
     */
    public BaseAbCalculator(Context context, AbCenterHelper.From from, boolean isDyeing){
        mContext = context;
        mFrom = from;
        this.isDyeing = isDyeing;
    }

    protected Context getContext(){
        return mContext;
    }

    protected boolean isDyeing(){
        return isDyeing;
    }

    protected AbCenterHelper.From getFrom(){
        return mFrom;
    }

    @Override
    public AbFinalData calculateAbResult(AbConfigV5 configV5, AbUserTagData abUserTagData) {
        // Callers of any variant a subclass does not override get null back, so they must handle a
        // null result.
        return null;
    }

    @Override
    public AbFinalData calculateAbResult(AbFinalData mAbFinalData, AbConfigV5 configV5, AbUserTagData abUserTagData) {
        return null;
    }

    @Override
    public AbResult calculateAbResult(AbConfigV6 configV6, AbUserTagData abUserTagData) {
        return null;
    }

    @Override
    public AbResult calculateAbResult(AbConfigV6 configV6, AbUserTagData abUserTagData, List<String> keepHitAbKeys) {
        return null;
    }

    @Override
    public Map<String, String> calculateFlowDomain(AbConfigV5 configV5, AbUserTagData abUserTagData) {
        return null;
    }

    @Override
    public AbFinalData calculateAbResult(AbConfigV5 configV5, AbUserTagData abUserTagData, Map<String, String> moFlowDomainData) {
        return null;
    }

    /**
     * Left empty, so marking has no effect unless a subclass overrides it.
     */
    @Override
    public void markKeepHittingDyeing(String abKey, String hitAbVal) {
    }
}
