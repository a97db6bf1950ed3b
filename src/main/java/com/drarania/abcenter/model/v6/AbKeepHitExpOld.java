package com.drarania.abcenter.model.v6;

/**
 * The earlier stored form of a retained hit (one tag), read once for migration.
 */
public class AbKeepHitExpOld {
    private String id;
    private String tag;
    private int index;
    private boolean dyeing;

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }

    public boolean isDyeing() {
        return dyeing;
    }
}
