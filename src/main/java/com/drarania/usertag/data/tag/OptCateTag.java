/*
 * Enumerates three goal categories plus UNSET. Each name is the lower-case category string, the
 * same as the matching OptTag names.
 */
package com.drarania.usertag.data.tag;

/**
 * Categories of the optimize goals (OptCateData).
 */
public enum OptCateTag implements ITag {
    UNSET("unset"),
    CPI("cpi"),
    CPE("cpe"),
    ROAS("roas");

    private final String name;

    OptCateTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
