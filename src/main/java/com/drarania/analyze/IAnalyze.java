/*
 * Defines what each analytics platform adapter implements: setup through init, setters for user
 * identity and properties, setters for event properties, event dispatch, and a hook for conversion
 * data delivered as string key-value pairs.
 */
package com.drarania.analyze;

import com.drarania.analyze.event.Event;

import java.util.Map;

public interface IAnalyze {
    void init();

    boolean isInit();

    /**
     * 平台名称
     */
    String getPlatformName();

    /**
     * 设置用户 LearningsId
     */
    void setLearningsId(String learningsId);

    /**
     * 设置用户 PseudoId
     */
    void setPseudoId(String pseudoId);

    /**
     * 设置用户 AccountId
     */
    void setAccountId(String accountId);

    /**
     * 设置用户 LUId
     */
    void setLuid(String luid);

    /**
     * 设置用户属性
     */
    void setUserProperty(String key, String value);

    /**
     * 设置事件属性
     */
    void setEventProperty(String key, String value);

    /**
     * 发送事件
     */
    void sendEvent(Event event);

    /**
     * 接受 AppsFlyer 数据转化成功的回调
     */
    void onAfConversionDataSuccess(Map<String, String> conversionData);
}
