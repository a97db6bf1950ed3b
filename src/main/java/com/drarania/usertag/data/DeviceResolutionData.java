/*
 * Sorts an integer resolution from PackageUtils into resolution buckets and keeps the raw number
 * as the value.
 */
package com.drarania.usertag.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.DeviceResolutionTag;
import com.drarania.usertag.util.PackageUtils;

/**
 * 手机分辨率
 */
public class DeviceResolutionData extends BaseTagData<DeviceResolutionTag, Integer> {

    public DeviceResolutionData(@NonNull DeviceResolutionTag mTag) {
        super(mTag, 0);
    }

    public DeviceResolutionData(@NonNull DeviceResolutionTag mTag, Integer resolution) {
        super(mTag, resolution);
    }

    public static DeviceResolutionData generate(Context context) {
        int resolution = PackageUtils.getResolution(context);
        // A negative reading gives UNSET with value 0.
        if (resolution < 0) {
            return new DeviceResolutionData(DeviceResolutionTag.UNSET);
        } else if (resolution <= 320) {
            return new DeviceResolutionData(DeviceResolutionTag.LOW, resolution);
        } else if (resolution <= 720) {
            return new DeviceResolutionData(DeviceResolutionTag.MEDIUM, resolution);
        } else if (resolution <= 1080) {
            return new DeviceResolutionData(DeviceResolutionTag.HIGH, resolution);
        } else {
            return new DeviceResolutionData(DeviceResolutionTag.ULTRA_HIGH, resolution);
        }
    }
}
