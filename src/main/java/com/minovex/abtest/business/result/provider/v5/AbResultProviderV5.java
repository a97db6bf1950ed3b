/*
 * Turns stored or freshly computed v5 A/B parameter sets into AbResult objects for four triggers:
 * startup, user-tag change, remote config arrival and group-id change. Each entry point builds the
 * processors it needs from the shared init params and AbCenterHelper. The chosen processor
 * produces an AbFinalData, and getAbResult converts it into an AbResult keyed by parameter name.
 * Exceptions inside the guarded blocks are swallowed and lead to a null result. The exception is
 * init, which then falls back to LocalResultProcessorV5.calculateAbResult.
 */
package com.minovex.abtest.business.result.provider.v5;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.model.v6.AbResult.AbGroupStatus;
import com.drarania.abcenter.model.v6.AbResult.AbResultData;
import com.drarania.abcenter.model.v6.AbResult.AbResultType;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.business.result.provider.BaseAbResultProvider;
import com.minovex.abtest.business.result.provider.v5.config.LocalConfigMergeProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.LocalResultProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.RemoteConfigMergeProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.UserTagAreaChangeProcessorV5;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbResultProviderV5 extends BaseAbResultProvider {

    public AbResultProviderV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    /**
     * 初始化获取参数集
     */
    @Override
    public AbResult init(AbUserTagData abUserTagData) {
        AbTestLog.log("v5 初始化获取参数集");
        AbCenterHelper abCenterHelper = getAbCenterHelper();
        LocalConfigMergeProcessorV5 localConfigMergeProcessor = new LocalConfigMergeProcessorV5(getAbInitParams(), abCenterHelper);
        LocalResultProcessorV5 localResultProcessorV5 = new LocalResultProcessorV5(getAbInitParams(), abCenterHelper);
        UserTagAreaChangeProcessorV5 userTagAreaChangeProcessor = new UserTagAreaChangeProcessorV5(getAbInitParams(), abCenterHelper);
        AbFinalData finalData = null;
        try {
            // Checked first: when the country, group id or version code differ from those last
            // merged, the config is merged and the result recomputed. markConfigMerge then records
            // the current condition so the next start does not merge again.
            if (localConfigMergeProcessor.needMergeConfig()) {
                finalData = localConfigMergeProcessor.calculateAbResult(abUserTagData);
                localConfigMergeProcessor.markConfigMerge();
                AbTestLog.log("v5 应用版本升级更新参数集");
            } else if (userTagAreaChangeProcessor.isConfigUserTagAreaChange(abUserTagData)) {
                finalData = userTagAreaChangeProcessor.calculateAbResult(abUserTagData);
                AbTestLog.log("v5 初始化用户标签发生变化，更新参数集");
            } else {
                // Nothing relevant changed, so the previously saved parameter set is reused
                // without recalculating.
                finalData = localResultProcessorV5.getLocalAbResult();
                AbTestLog.log("v5 初始化直接读取之前保存的参数集");
            }
        } catch (Throwable throwable) {

        }
        // A null from any branch, or an exception above, leaves finalData null and forces a full
        // calculation. This call sits outside the try, so its exceptions reach the caller.
        if (finalData == null) {
            finalData = localResultProcessorV5.calculateAbResult(abUserTagData);
            AbTestLog.log("v5 初始化参数集获取失败，读取默认配置来计算参数集");
        }
        return getAbResult(finalData);
    }

    /**
     * 标签发生变化更新参数集
     */
    @Override
    public AbResult onUserTagChange(AbUserTagData abUserTagData) {
        AbTestLog.log("v5 标签变化时获取参数集");
        UserTagAreaChangeProcessorV5 userTagAreaChangeProcessor = new UserTagAreaChangeProcessorV5(getAbInitParams(), getAbCenterHelper());
        try {
            // Tag changes that do not move the user into a different config area produce no new
            // result, signalled by null.
            if (!userTagAreaChangeProcessor.isConfigUserTagAreaChange(abUserTagData)) {
                AbTestLog.log("v5 标签变化与配置无关，跳过重算");
                return null;
            }
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("v5 标签发生变化触发参数更新时用户标签: " + abUserTagData);
            }
            return getAbResult(userTagAreaChangeProcessor.calculateAbResult(abUserTagData));
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * Computes from the freshly delivered config and the current tags; any exception yields null.
     */
    @Override
    public AbResult onRemoteConfigChange(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        AbTestLog.log("v5 AB测接口结果回调，获取参数集");
        try {
            RemoteConfigMergeProcessorV5 processor = new RemoteConfigMergeProcessorV5(getAbInitParams(), getAbCenterHelper());
            AbFinalData resultData = processor.calculateAbResult(abTotalConfig, abUserTagData);
            return getAbResult(resultData);
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * Recomputes only when the condition string, which includes the group id, differs from the
     * last merge. It then records that string; otherwise, or on exception, it returns null.
     */
    @Override
    public AbResult onGroupIdChange(AbUserTagData abUserTagData) {
        AbTestLog.log("v5 groupId改变，获取参数集");
        try {
            LocalConfigMergeProcessorV5 localConfigMergeProcessor = new LocalConfigMergeProcessorV5(getAbInitParams(), getAbCenterHelper());
            if (localConfigMergeProcessor.needMergeConfig()) {
                AbFinalData finalData = localConfigMergeProcessor.calculateAbResult(abUserTagData);
                localConfigMergeProcessor.markConfigMerge();
                return getAbResult(finalData);
            }
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * Null input gives null, while an AbFinalData with no data gives an AbResult with an empty
     * map.
     */
    private AbResult getAbResult(AbFinalData abFinalData) {
        if (abFinalData == null) {
            return null;
        }
        AbResult abResult = new AbResult();
        HashMap<String, AbResultData> dataMap = new HashMap<>();
        abResult.setAllDataMap(dataMap);

        Map<String, Object> abTestFinalData = abFinalData.getData();
        // First pass: every non-empty key with a non-null value becomes a STRATEGY entry.
        if (!CheckUtil.isMapNullOrEmpty(abTestFinalData)) {
            for (String key : abTestFinalData.keySet()) {
                Object value = abTestFinalData.get(key);
                if (!TextUtils.isEmpty(key) && value != null) {
                    AbResultData abResultData = new AbResultData();
                    abResultData.setKey(key);
                    abResultData.setValue(value);
                    abResultData.setType(AbResultType.STRATEGY);
                    abResultData.setGroupStatus(AbGroupStatus.UNKNOWN);
                    dataMap.put(key, abResultData);
                }
            }
        }

        // Second pass: keys listed under an experiment tag replace their STRATEGY entries with EXP
        // entries carrying that tag. For data {a=1, b=2} and tag conf {t1=[a, c]}, a becomes EXP
        // with tag t1, b stays STRATEGY, and c is skipped because it has no value. A key listed
        // under two tags keeps the tag visited last.
        Map<String, List<String>> abTestTagConf = abFinalData.getAbTestTagConf();
        if (!CheckUtil.isMapNullOrEmpty(abTestTagConf)) {
            for (String tag : abTestTagConf.keySet()) {
                List<String> paramKeys = abTestTagConf.get(tag);
                if (!TextUtils.isEmpty(tag) && !CheckUtil.isListNullOrEmpty(paramKeys)) {
                    for (String paramKey : paramKeys) {
                        Object paramValue = abTestFinalData.get(paramKey);
                        if (paramValue == null) {
                            continue;
                        }
                        AbResultData abResultData = new AbResultData();
                        abResultData.setTag(tag);
                        abResultData.setKey(paramKey);
                        abResultData.setValue(paramValue);
                        abResultData.setType(AbResultType.EXP);
                        abResultData.setGroupStatus(AbGroupStatus.UNKNOWN);
                        dataMap.put(paramKey, abResultData);
                    }
                }
            }
        }

        // The empty-tag set and the version code are passed through from the final data unchanged.
        abResult.setEmptyExpTagSet(abFinalData.getEmptyTestTagConf());
        abResult.setVersionCode(abFinalData.getVersionCode());
        return abResult;
    }
}
