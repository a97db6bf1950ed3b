package com.drarania.unity.unikit.abtest;

import java.util.Map;

/**
 * The "OnUpdate" message to Unity: what changed ("user_tag", "remote_config", "group_id_change") and the
 * A/B info after it.
 */
public class UpdateInfo {

    private final String updateType;

    private final Map<String, Object> abInfo;

    public UpdateInfo(String updateType, Map<String, Object> abInfo) {
        this.updateType = updateType;
        this.abInfo = abInfo;
    }
}
