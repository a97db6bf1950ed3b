/*
 * Picks an optimisation tag by containment: generate returns the first OptTag, in declaration
 * order, whose name DataProcessUtils.contains finds in opt, and keeps the whole string. When names
 * can overlap, the earlier constant wins.
 */
package com.drarania.usertag.data;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.OptTag;
import com.drarania.usertag.util.DataProcessUtils;

/**
 * 优化目标
 */
public class OptData extends BaseTagData<OptTag, String> {

    public OptData(@NonNull OptTag mTag) {
        super(mTag, "");
    }

    public OptData(@NonNull OptTag mTag, String data) {
        super(mTag, data);
    }

    public static OptData generate(String opt) {
        for (OptTag tag : OptTag.values()) {
            if (DataProcessUtils.contains(opt, tag.getName())) {
                return new OptData(tag, opt);
            }
        }
        return new OptData(OptTag.UNSET);
    }
}
