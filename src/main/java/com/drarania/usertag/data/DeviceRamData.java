package com.drarania.usertag.data;

import androidx.annotation.NonNull;

import com.drarania.usertag.data.tag.DeviceRamTag;

/**
 * 手机运行内存
 */
public class DeviceRamData extends BaseTagData<DeviceRamTag, Double> {

    public DeviceRamData(@NonNull DeviceRamTag mTag) {
        super(mTag, 0.0);
    }

    public DeviceRamData(@NonNull DeviceRamTag mTag, Double ram) {
        super(mTag, ram);
    }

    /**
     * Buckets include their lower bound, e.g. 3.0 → THREE_FOUR. The stored value is ramGb × 1024,
     * e.g. 3.5 → 3584.0. A negative input gives UNSET with 0.0. NaN fails every comparison and
     * lands in EIGHT_INFINITY.
     */
    public static DeviceRamData generate(double ramGb) {
        double ramMb = ramGb * 1024;
        if (ramGb < 0) {
            return new DeviceRamData(DeviceRamTag.UNSET);
        } else if (ramGb < 3) {
            return new DeviceRamData(DeviceRamTag.ZERO_THREE, ramMb);
        } else if (ramGb < 4) {
            return new DeviceRamData(DeviceRamTag.THREE_FOUR, ramMb);
        } else if (ramGb < 6) {
            return new DeviceRamData(DeviceRamTag.FOUR_SIX, ramMb);
        } else if (ramGb < 8) {
            return new DeviceRamData(DeviceRamTag.SIX_EIGHT, ramMb);
        } else {
            return new DeviceRamData(DeviceRamTag.EIGHT_INFINITY, ramMb);
        }
    }
}
