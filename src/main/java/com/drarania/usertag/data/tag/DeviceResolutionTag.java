package com.drarania.usertag.data.tag;

/**
 * Buckets of the display's short side in pixels: ≤320, ≤720, ≤1080, above.
 */
public enum DeviceResolutionTag implements ITag {
    UNSET("unset"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high"),
    ULTRA_HIGH("ultra_high");

    private final String name;

    DeviceResolutionTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
