/*
 * Wraps a device-category tag, chosen by the caller, together with a resolution string read
 * through PackageUtils.
 */
package com.drarania.usertag.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.util.PackageUtils;

/**
 * 设备类别
 */
public class DeviceCategoryData extends BaseTagData<DeviceCategoryTag, String> {

    public DeviceCategoryData(@NonNull DeviceCategoryTag mTag) {
        super(mTag, "");
    }

    public DeviceCategoryData(@NonNull DeviceCategoryTag mTag, String resolution) {
        super(mTag, resolution);
    }

    /**
     * The category is not derived here: the caller passes the tag, and this method only checks
     * that a resolution string exists.
     */
    public static DeviceCategoryData generate(Context context, DeviceCategoryTag tag) {
        String resolution = PackageUtils.getResolutionString(context);
        // TextUtils.isEmpty is true for null or empty, and either case replaces the requested tag
        // with UNSET and an empty value.
        if(TextUtils.isEmpty(resolution)) return new DeviceCategoryData(DeviceCategoryTag.UNSET);

        return new DeviceCategoryData(tag, resolution);
    }
}
