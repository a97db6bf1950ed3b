/*
 * Collects config validation results for one calculation run. Each check reports a failure as
 * true, so callers can bail out with if (checker.checkX(...)), and the private fail helper keeps
 * and logs only the first error. The constructors tag the run as a v6 config with its version
 * code, or as a v5 config with version 0. sendConfigErrorEvent reports the type, version, source
 * and first error as one analytics event, with a null error when no check failed.
 */
package com.drarania.abcenter.check;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterLogUtil;

import java.util.List;
import java.util.Map;

/**
 * Config checks for the calculators: each check returns true when it FAILS, and the first failure is
 * kept for the config error event.
 */
public class ConfigChecker {
    private final String mType;
    private final long mVersionCode;
    private final AbCenterHelper.From mFrom;
    /**
     * Null until the first failed check; later failures neither replace it nor log again.
     */
    private String mFirstError;

    public ConfigChecker(String type, long versionCode, AbCenterHelper.From from) {
        mType = type;
        mVersionCode = versionCode;
        mFrom = from;
    }

    public ConfigChecker(long versionCode, AbCenterHelper.From from) {
        this("config_v6", versionCode, from);
    }

    public ConfigChecker(AbCenterHelper.From from) {
        this("config_v5", 0, from);
    }

    private boolean fail(boolean failed, String error) {
        if (failed && mFirstError == null) {
            mFirstError = error;
            AbCenterLogUtil.log("config check failed: " + error);
        }
        return failed;
    }

    public boolean checkNull(Object object) {
        return fail(object == null, "null");
    }

    public boolean checkStringNullOrEmpty(String text) {
        return fail(TextUtils.isEmpty(text), "empty string");
    }

    public boolean checkListNullOrEmpty(List<?> list) {
        return fail(list == null || list.isEmpty(), "empty list");
    }

    public boolean checkMapNullOrEmpty(Map<?, ?> map) {
        return fail(map == null || map.isEmpty(), "empty map");
    }

    public boolean checkIndexOfBounds(List<?> list, int index) {
        // Valid indices run from 0 to size - 1: with three items, index 3 fails with "index out of
        // bounds: 3". A null list fails for any index.
        return fail(list == null || index < 0 || index >= list.size(), "index out of bounds: " + index);
    }

    /**
     * True when the v5 config is missing or carries no valid version.
     */
    public boolean checkConfig(AbConfigV5 configV5) {
        // AbConfigV5.getFromJson stores -1 when version_code is absent, so such a config fails
        // here.
        return fail(configV5 == null || configV5.getVersionCode() < 0, "invalid v5 config");
    }

    public void sendConfigErrorEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("type", mType);
        bundle.putLong("version_code", mVersionCode);
        bundle.putString("from", mFrom == null ? null : mFrom.getName());
        bundle.putString("error", mFirstError);
        AbCenterAnalyzeUtil.sendEvent("abtest_config_error", bundle);
    }
}
