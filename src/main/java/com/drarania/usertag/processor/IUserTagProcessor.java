/*
 * Declares the callbacks every tag processor receives: init, local tag edits, config results with
 * their result type, AppsFlyer and flow-domain maps, and ad fill and impression events.
 */
package com.drarania.usertag.processor;

import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.config.ConfigResultManager;

import java.util.List;
import java.util.Map;

/**
 * One part of the tags; UserTagProcessorManager hands every event to every processor.
 */
public interface IUserTagProcessor {
    void init(UserTagInitParameter parameter);

    /**
     * Two overloads let a local tag under one key hold either a single string or a list of
     * strings.
     */
    void addLocalTag(String key, String value);

    void addLocalTag(String key, List<String> value);

    void removeLocalTag(String key);

    void setConfig(ConfigData config, ConfigResultManager.ConfigResultType type);

    void setAfData(Map<String, String> afData);

    void setMoFlowDomainTag(Map<String, String> data);

    void setPmFlowDomainTag(Map<String, String> data);

    void onAdImpression(UserTagAdData adData);

    void onAdFill(UserTagAdData adData);
}
