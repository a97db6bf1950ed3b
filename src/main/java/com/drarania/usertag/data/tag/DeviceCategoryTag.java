/*
 * Lists device categories, each with a lowercase name returned by getName. UNSET marks an unknown
 * category, and debug override files must spell these names exactly to select one.
 */
package com.drarania.usertag.data.tag;

public enum DeviceCategoryTag implements ITag {
    /**
     * 未设置
     */
    UNSET("unset"),

    /**
     * 可折叠
     */
    FOLDABLE("foldable"),

    /**
     * 平板
     */
    TABLET("tablet"),

    /**
     * 手机
     */
    MOBILE("mobile");

    private final String name;

    DeviceCategoryTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
