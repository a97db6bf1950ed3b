package com.drarania.abcenter.calculate.v5.area;

import android.content.Context;

import com.drarania.abcenter.model.v5.AbParamsBoundary;

public interface IAreaCompare {
    /**
     * True when the current boundary is the narrower one and takes a key from the other.
     */
    boolean switchBoundary(AbParamsBoundary currentBoundary, AbParamsBoundary switchBoundary);

    boolean isBoundaryNotMatching(Context context, AbParamsBoundary abParamsBoundary);
}
