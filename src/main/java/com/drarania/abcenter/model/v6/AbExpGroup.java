/*
 * Parses one experiment group from JSON, returning null for a null object or when any read throws,
 * so a caller gets either a full group or none.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.Map;

import org.json.JSONObject;

public class AbExpGroup {
    private String groupTag;
    private int groupIndex;
    private Map<String, Object> groupData;
    private Map<String, Object> extraInfo;
    private boolean closed;
    private String dyeingTime;

    public String getGroupTag() {
        return groupTag;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public Map<String, Object> getGroupData() {
        return groupData;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getDyeingTime() {
        return dyeingTime;
    }

    /**
     * position is the group's place in the list, its index when the JSON names none.
     */
    public static AbExpGroup getFromJson(JSONObject json, int position) {
        if (json == null) {
            return null;
        }
        try {
            AbExpGroup group = new AbExpGroup();
            group.groupTag = AbCenterUtil.optString(json, AbConfigKeys.GROUP_TAG);
            // A present but non-numeric index also falls back: the third array entry with no
            // usable index gets 2.
            group.groupIndex = json.optInt(AbConfigKeys.GROUP_INDEX, position);
            group.groupData = AbValue.getGroupData(json);
            group.extraInfo = AbValue.getExtraInfo(json);
            // Absent or non-boolean values read as false, so a group is open unless marked closed.
            group.closed = json.optBoolean(AbConfigKeys.IS_CLOSED);
            group.dyeingTime = AbCenterUtil.optString(json, AbConfigKeys.DYEING_TIME);
            return group;
        } catch (Throwable e) {
            return null;
        }
    }
}
