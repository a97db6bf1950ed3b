/*
 * Pairs a fold-status tag with an int value, 0 when none is given. There is no factory, so callers
 * pick the tag.
 */
package com.drarania.usertag.data;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.FoldStatusTag;

/**
 * 折叠状态
 */
public class FoldStatusData extends BaseTagData<FoldStatusTag, Integer> {

    public FoldStatusData(@NonNull FoldStatusTag mTag) {
        super(mTag, 0);
    }

    public FoldStatusData(@NonNull FoldStatusTag mTag, int value) {
        super(mTag, value);
    }
}
