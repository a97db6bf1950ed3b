/*
 * Enumerates RAM bucket values. Each name spells the bucket bounds in words, as four_six does for
 * [4,6), and UNSET falls in no bucket.
 */
package com.drarania.usertag.data.tag;

/**
 * Device RAM buckets in GB: [0,3), [3,4), [4,6), [6,8), [8,∞).
 */
public enum DeviceRamTag implements ITag {
    UNSET("unset"),
    ZERO_THREE("zero_three"),
    THREE_FOUR("three_four"),
    FOUR_SIX("four_six"),
    SIX_EIGHT("six_eight"),
    EIGHT_INFINITY("eight_infinity");

    private final String name;

    DeviceRamTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
