/*
 * Folds the detailed optimisation tag held by an OptData into one of three coarse categories,
 * carrying its value string across unchanged.
 */
package com.drarania.usertag.data;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.OptCateTag;

/**
 * 优化目标分类
 */
public class OptCateData extends BaseTagData<OptCateTag, String> {

    public OptCateData(@NonNull OptCateTag mTag) {
        super(mTag, "");
    }

    public OptCateData(@NonNull OptCateTag mTag, String data) {
        super(mTag, data);
    }

    public static OptCateData generate(OptData data) {
        // data must be non-null, and switching on a null tag throws NullPointerException. A tag
        // not listed here reaches default and becomes UNSET, so its value string is dropped.
        switch (data.getTag()) {
            case CPI:
            case ONE_POINT_ZERO:
            case MAI:
                return new OptCateData(OptCateTag.CPI, data.getValue());
            case TWO_POINT_FIVE:
            case CPE:
            case CEO:
                return new OptCateData(OptCateTag.CPE, data.getValue());
            case THREE_POINT_ZERO:
            case ARO:
            case ROAS:
            case VO:
                return new OptCateData(OptCateTag.ROAS, data.getValue());
            case UNSET:
            default:
                return new OptCateData(OptCateTag.UNSET);
        }
    }
}
