/*
 * Lists fold states, each with a lowercase name returned by getName. UNSET marks an unknown state,
 * and NOT_FOLDABLE is separate from it. Debug override files select a state by this exact name.
 */
package com.drarania.usertag.data.tag;

public enum FoldStatusTag implements ITag {
    /**
     * 未设置
     */
    UNSET("unset"),

    /**
     * 折叠
     */
    FOLD("fold"),

    /**
     * 展开
     */
    UNFOLD("unfold"),

    /**
     * 半折叠
     */
    HALF_FOLD("half_fold"),

    /**
     * 不可折叠
     */
    NOT_FOLDABLE("not_foldable");

    private final String name;

    FoldStatusTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
