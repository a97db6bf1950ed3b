/*
 * Supplies a base for user tag processors in which every hook of the processor interface is an
 * empty default, so a subclass overrides only the events it handles. Config results reach a
 * subclass through setConfig(config, type), which asks the overridable canSetConfig and, when it
 * accepts the result type, forwards to the one-argument setConfig. Subclasses keep their tags in
 * the UserTagData given at construction and read it back through getUserTagData.
 */
package com.drarania.usertag.processor;

import android.content.Context;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.config.ConfigResultManager;
import com.drarania.usertag.manager.SpManager;

import java.util.List;
import java.util.Map;

public abstract class BaseUserTagProcessor implements IUserTagProcessor {

    private final UserTagData mUserTagData;

    public BaseUserTagProcessor(UserTagData userTagData) {
        this.mUserTagData = userTagData;
    }

    @Override
    public void addLocalTag(String key, String value) {

    }

    @Override
    public void addLocalTag(String key, List<String> value) {

    }

    @Override
    public void removeLocalTag(String key) {

    }

    /**
     * Accepts ALL and EXCLUDE_AF_PUSH_API; a subclass that overrides this changes which results
     * setConfig(config, type) lets through.
     */
    public boolean canSetConfig(ConfigResultManager.ConfigResultType type) {
        return type == ConfigResultManager.ConfigResultType.ALL
                || type == ConfigResultManager.ConfigResultType.EXCLUDE_AF_PUSH_API;
    }
    @Override
    public void setConfig(ConfigData config, ConfigResultManager.ConfigResultType type) {
        if (canSetConfig(type)) {
            setConfig(config);
        }
    }

    public void setConfig(ConfigData config) {

    }

    @Override
    public void setAfData(Map<String, String> afData) {

    }

    @Override
    public void setMoFlowDomainTag(Map<String, String> data) {

    }

    @Override
    public void setPmFlowDomainTag(Map<String, String> data) {

    }

    @Override
    public void onAdImpression(UserTagAdData adData) {

    }

    @Override
    public void onAdFill(UserTagAdData adData) {

    }

    protected UserTagData getUserTagData() {
        return mUserTagData;
    }

    /**
     * Static so that static helpers in subclasses, which have no instance, can still reach the
     * inner preferences store.
     */
    protected static SpManager.SharedProxy getInnerSharedProxy(Context context) {
        return SpManager.get().getInnerSharedProxy(context);
    }

}
