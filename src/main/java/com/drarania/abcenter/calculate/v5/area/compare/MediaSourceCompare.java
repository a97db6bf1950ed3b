/*
 * Media-source link of the v5 area chain: ranks two boundaries by how many media sources each
 * lists, and tells whether the user's media source is in a boundary's list.
 */
package com.drarania.abcenter.calculate.v5.area.compare;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v5.area.AbsAreaCompare;
import com.drarania.abcenter.calculate.v5.area.IAreaCompare;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v5.AbParamsBoundary;

import java.util.List;

/**
 * 媒体来源比较, the last link of the chain.
 */
public class MediaSourceCompare extends AbsAreaCompare {

    public MediaSourceCompare(AbUserTagData userTagData, ConfigChecker configChecker) {
        super(userTagData, configChecker);
    }

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        // No link follows this one.
        return null;
    }

    @Override
    public boolean switchBoundary(AbParamsBoundary currentBoundary, AbParamsBoundary switchBoundary) {
        List<String> current = currentBoundary.getMediaSources();
        List<String> other = switchBoundary.getMediaSources();
        // A null or empty list counts as unlimited: current [a] against [a, b] gives 1 < 2, true;
        // [a] against an empty list gives true; two empty lists give false.
        int currentSize = isListEmpty(current) ? Integer.MAX_VALUE : current.size();
        int otherSize = isListEmpty(other) ? Integer.MAX_VALUE : other.size();
        return currentSize < otherSize;
    }

    @Override
    public boolean isBoundaryNotMatching(Context context, AbParamsBoundary abParamsBoundary) {
        List<String> mediaSources = abParamsBoundary.getMediaSources();
        // A boundary with no media sources matches every user.
        if (isListEmpty(mediaSources)) {
            return false;
        }
        // Without tag data the user's source is null, which equals nothing, so any non-empty list
        // then does not match; the comparison ignores case.
        String mediaSource = getAbUserTagData() == null ? null : getAbUserTagData().getMediaSource();
        for (String source : mediaSources) {
            if (equals(mediaSource, source)) {
                return false;
            }
        }
        return true;
    }
}
