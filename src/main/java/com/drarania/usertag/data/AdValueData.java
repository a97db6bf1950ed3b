/*
 * Pairs an ad-value tag with a Double. generate looks for the tag whose name matches tagName and
 * keeps the supplied value with it.
 */
package com.drarania.usertag.data;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.util.DataProcessUtils;

/**
 * 广告收益等级
 */
public class AdValueData extends BaseTagData<AdValueTag, Double> {

    public AdValueData(@NonNull AdValueTag mTag) {
        super(mTag, 0.0);
    }

    public AdValueData(@NonNull AdValueTag mTag, Double value) {
        super(mTag, value);
    }

    public static AdValueData generate(String tagName, double value) {
        for (AdValueTag tag : AdValueTag.values()) {
            if (DataProcessUtils.equals(tag.getName(), tagName)) {
                return new AdValueData(tag, value);
            }
        }
        // When no name matches, the supplied value is dropped: the one-argument constructor gives
        // UNSET with 0.0.
        return new AdValueData(AdValueTag.UNSET);
    }
}
