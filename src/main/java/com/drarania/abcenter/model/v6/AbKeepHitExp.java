package com.drarania.abcenter.model.v6;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A retained experiment hit (stored as JSON): the pinned group index, whether it is dyed, and every
 * group hit so far (tag to index).
 */
public class AbKeepHitExp {
    private String id;
    private int index;
    private boolean dyeing;
    private Map<String, Integer> hitGroups;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDyeing() {
        return dyeing;
    }

    public void setDyeing(boolean dyeing) {
        this.dyeing = dyeing;
    }

    public void addHitGroupData(String tag, int index) {
        if (tag == null) return;
        if (hitGroups == null) hitGroups = new HashMap<>();
        hitGroups.put(tag, index);
    }

    /**
     * The index the tag was hit with, else the pinned index.
     */
    public int getHitGroupIndex(String tag) {
        Integer hit = hitGroups == null ? null : hitGroups.get(tag);
        return hit == null ? index : hit;
    }

    /**
     * The first of the tags that is one of the hit groups, else "".
     */
    public String getFirstHitGroupTag(List<String> tags) {
        if (tags == null || hitGroups == null) return "";
        for (String tag : tags) {
            if (tag != null && hitGroups.containsKey(tag)) return tag;
        }
        return "";
    }
}
