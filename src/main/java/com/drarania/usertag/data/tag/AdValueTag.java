package com.drarania.usertag.data.tag;

/**
 * Ad value levels; the names are the level names the tag server sends (AdValueTagProcessor).
 */
public enum AdValueTag implements ITag {
    UNSET("unset"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private final String name;

    AdValueTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
