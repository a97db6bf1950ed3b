/*
 * Keeps the merged A/B experiment result the app sees and recomputes it on startup, user-tag
 * changes, remote config updates and group-id changes. Each trigger asks the v5 and v6 providers
 * for a new result, where null means that version did not change. mergeAbResult combines the last
 * known result of each version, lets certain v6 flow domains suppress v5 data except for
 * whitelisted keys, and then applies parameter exclusion. getFinalAbResult compares the merge with
 * the previous final result and reports only real changes. init must run first, and
 * getAbParamsResult must run before the change paths, which compare against its result.
 */
package com.minovex.abtest.business.result;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.business.remote.AbConfigLoader;
import com.minovex.abtest.business.result.provider.IAbResultProvider;
import com.minovex.abtest.business.result.provider.v5.AbResultProviderV5;
import com.minovex.abtest.business.result.provider.v6.AbResultProviderV6;
import com.minovex.abtest.locser.LocSerAbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理标签变化,实验结果合并等
 */
public class AbResultManager {
    private AbCenterHelper mAbCenterHelper;
    private AbInitParams mAbInitParams;
    private IAbResultProvider mAbResultProviderV5;
    /**
     * Both providers are created in init, and every recomputation path dereferences them.
     */
    private IAbResultProvider mAbResultProviderV6;

    /**
     * Baseline for change detection: getAbParamsResult never leaves it null, and getFinalAbResult
     * replaces it only when it detects a difference.
     */
    private AbResult mLastFinalAbResult;
    // 最后一次v5实验结果
    private AbResult mLastAbResultV5;
    // 最后一次v6实验结果
    private AbResult mLastAbResultV6;

    /**
     * Private, so the holder-created instance returned by get() is the only one.
     */
    private AbResultManager() {

    }

    public void init(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
        // One helper is shared by both providers, by the parameter exclusion in mergeAbResult and
        // by markKeepHittingDyeing.
        mAbCenterHelper = new AbCenterHelper(abInitParams.getContext(), AbCenterHelper.From.ABTEST_SDK)
                .setDyeing(abInitParams.isDyeing())
                .setShowLog(abInitParams.isShowLog());
        mAbResultProviderV5 = new AbResultProviderV5(mAbInitParams, mAbCenterHelper);
        mAbResultProviderV6 = new AbResultProviderV6(mAbInitParams, mAbCenterHelper);
    }

    /**
     * ABTest初始化时获取实验结果
     *
     * @param abParamsResultListener 实验结果回调
     */
    public void getAbParamsResult(AbParamsResultListener abParamsResultListener) {
        if (abParamsResultListener == null) {
            return;
        }
        // 初始化ABTest前就已经设置的用户标签
        AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("初始化时用户标签: " + abUserTagData);
        }
        // 提交到线程池做处理
        AbThreadUtil.runOnSingleThread(() -> {
            // 获取本地实验结果
            LocSerAbResultManager.get().getLocalResult();
            // The tag snapshot is taken on the caller thread before queuing, so the result
            // reflects the tags at call time. Any throw from a provider or the merge is swallowed,
            // and the listener is still called.
            try {
                // 获取v5版本实验
                AbResult abResultV5 = mAbResultProviderV5.init(abUserTagData);
                // 构建v6版本实验
                AbResult abResultV6 = mAbResultProviderV6.init(abUserTagData);
                // 合并实验
                mLastFinalAbResult = mergeAbResult(abResultV5, abResultV6);
                if (AbTestLog.isShowLog()) {
                    AbTestLog.log("初始化时v5实验结果: " + AbCenterUtil.toJsonString(abResultV5));
                    AbTestLog.log("初始化时v6实验结果: " + AbCenterUtil.toJsonString(abResultV6));
                }
            } catch (Throwable ignore) {
            }

            // Guarantees a non-null baseline for later comparisons; when no usable data exists,
            // the listener receives an empty AbResult.
            if (mLastFinalAbResult == null) {
                mLastFinalAbResult = new AbResult();
            }
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("初始化时v5和v6合并且进行排除后实验结果: " + AbCenterUtil.toJsonString(mLastFinalAbResult));
            }
            AbThreadUtil.runOnUiThread(() -> abParamsResultListener.onResult(mLastFinalAbResult, abUserTagData));
        });
    }

    /**
     * AB参数改变
     */
    public void observeAbUserTagChange(AbParamsResultListener abParamsResultListener) {
        if (abParamsResultListener == null) {
            return;
        }
        // Registers a long-lived observer, and each tag change queues a recomputation on the
        // background thread.
        AbUserTagManager.get().observeAbUserTagChange(newAbUserTagData -> {
            AbThreadUtil.runOnSingleThread(() -> {
                // Errors are swallowed, so a failing recomputation simply leaves the listener
                // uncalled for that change.
                try {
                    AbResult abResultV5 = mAbResultProviderV5.onUserTagChange(newAbUserTagData);
                    AbResult abResultV6 = mAbResultProviderV6.onUserTagChange(newAbUserTagData);
                    // When both providers return null, neither version recomputed for the new
                    // tags, so nothing is merged and the listener is not called.
                    if (abResultV5 == null && abResultV6 == null) {
                        AbTestLog.log("本地标签变化未触发ABTest重算");
                        return;
                    }
                    AbResult abResult = getFinalAbResult(abResultV5, abResultV6);
                    if (abResult == null) {
                        AbTestLog.log("标签变化时实验结果未发生改变");
                        return;
                    }
                    if (AbTestLog.isShowLog()) {
                        AbTestLog.log("标签变化时实验结果改变");
                        AbTestLog.log("标签变化时用户标签: " + String.valueOf(newAbUserTagData));
                        AbTestLog.log("标签变化时v5实验结果: " + AbCenterUtil.toJsonString(abResultV5));
                        AbTestLog.log("标签变化时v6实验结果: " + AbCenterUtil.toJsonString(abResultV6));
                        AbTestLog.log("标签变化时v5和v6合并且进行排除后实验结果: " + AbCenterUtil.toJsonString(abResult));
                    }
                    AbThreadUtil.runOnUiThread(() -> abParamsResultListener.onResult(abResult, newAbUserTagData));
                } catch (Throwable ignore) {
                }
            });
        });
    }

    /**
     * 请求服务器最新配置并重算本地实验结果
     */
    public void requestRemoteConfig(AbParamsRemoteResultListener abParamsRemoteResultListener) {
        // A new AbConfigLoader, and with it a new HTTP client, is built for each call.
        if (abParamsRemoteResultListener == null) {
            return;
        }
        // 标签 - 为了保证使用同一套标签, 提前记录
        AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        // 初始化配置拉取器
        AbConfigLoader loader = new AbConfigLoader(mAbInitParams);
        //提交到处理线程池中处理
        AbThreadUtil.runOnSingleThread(() -> {
            // The tag snapshot taken before queuing feeds both the request query and both
            // providers, so the config and the results match one set of tags.
            try {
                // 1.获取最新服务器配置
                AbTotalConfig totalConfig = loader.getRemoteConfig(abUserTagData);
                // Null covers network failures, JSON errors and the 304 not-modified case alike,
                // and all of them are reported through onFailed.
                if (totalConfig == null) {
                    AbTestLog.log("未获取最新服务器配置");
                    AbThreadUtil.runOnUiThread(abParamsRemoteResultListener::onFailed);
                    return;
                }
                AbResult abResultV5 = mAbResultProviderV5.onRemoteConfigChange(totalConfig, abUserTagData);
                AbResult abResultV6 = mAbResultProviderV6.onRemoteConfigChange(totalConfig, abUserTagData);
                // 2.计算实验结果是否发生变化
                AbResult abResult = getFinalAbResult(abResultV5, abResultV6);
                // onFailed is also used when the new config leaves the merged result unchanged, so
                // it does not always signal an error.
                if (abResult == null) {
                    AbTestLog.log("服务器配置更新时实验结果未发生改变");
                    AbThreadUtil.runOnUiThread(abParamsRemoteResultListener::onFailed);
                    return;
                }
                if (AbTestLog.isShowLog()) {
                    AbTestLog.log("服务器配置更新时实验结果改变");
                    AbTestLog.log("服务器配置更新时用户标签: " + abUserTagData);
                    AbTestLog.log("服务器配置更新时v5实验结果: " + AbCenterUtil.toJsonString(abResultV5));
                    AbTestLog.log("服务器配置更新时v6实验结果: " + AbCenterUtil.toJsonString(abResultV6));
                    AbTestLog.log("服务器配置更新时v5和v6合并且进行排除后实验结果: " + AbCenterUtil.toJsonString(abResult));
                }
                AbThreadUtil.runOnUiThread(() -> abParamsRemoteResultListener.onResult(abResult,
                        abUserTagData));
            } catch (Throwable e) {
                // 出错回调
                AbThreadUtil.runOnUiThread(abParamsRemoteResultListener::onFailed);
            }
        });
    }

    /**
     * groupId改变后重新实验
     */
    public void getAbParamsResultByGroupIdChange(AbUserTagData abUserTagData,
            AbParamsResultListener abParamsResultListener) {
        // Unlike the other triggers, this runs synchronously on the caller's thread, and only the
        // listener call is posted to the UI thread.
        if (abParamsResultListener == null) {
            return;
        }
        AbResult newAbResult = null;
        try {
            // 获取新的v5实验结果
            AbResult abResultV5 = mAbResultProviderV5.onGroupIdChange(abUserTagData);
            // 获取新的v6实验结果
            AbResult abResultV6 = mAbResultProviderV6.onGroupIdChange(abUserTagData);
            // 计算groupId发生改变时实验结果是否发生变化
            newAbResult = getFinalAbResult(abResultV5, abResultV6);
            // An unchanged result still notifies the listener, which receives the previous final
            // result instead of being skipped.
            if (newAbResult == null) {
                AbTestLog.log("groupId发生改变时实验结果未发生改变, 使用之前的结果");
                newAbResult = mLastFinalAbResult;
            } else {
                if (AbTestLog.isShowLog()) {
                    AbTestLog.log("groupId发生改变时实验结果改变");
                    AbTestLog.log("groupId发生改变时用户标签: " + abUserTagData);
                    AbTestLog.log("groupId发生改变时v5实验结果: " + AbCenterUtil.toJsonString(abResultV5));
                    AbTestLog.log("groupId发生改变时v6实验结果: " + AbCenterUtil.toJsonString(abResultV6));
                    AbTestLog.log("groupId发生改变时v5和v6合并且进行排除后实验结果: " + AbCenterUtil.toJsonString(newAbResult));
                }
            }
        } catch (Throwable ignored) {
        }
        // If anything throws before newAbResult is assigned, the listener receives null.
        AbResult finalNewAbResult = newAbResult;
        AbThreadUtil.runOnUiThread(() -> abParamsResultListener.onResult(finalNewAbResult, abUserTagData));
    }

    /**
     * 记录继续命中
     *
     * @param key 实验组
     * @param tag      分层
     * @param status         实验状态
     */
    public void markKeepHittingDyeing(String key,
            String tag,
            AbResult.AbGroupStatus status) {
        // Delegates directly to the shared helper, so init must have run before this is called.
        mAbCenterHelper.markKeepHittingDyeing(key, tag, status);
    }

    /**
     * 获取最终的AB结果
     *
     * @param abResultV5 v5版本结果
     * @param abResultV6 v6版本结果
     * @return 最终的AB结果, 未发生变化时为null
     */
    private AbResult getFinalAbResult(AbResult abResultV5, AbResult abResultV6) {
        // mergeAbResult also records any non-null v5 or v6 result as the latest, even when no
        // change is reported below.
        AbResult mergerAbResult = mergeAbResult(abResultV5, abResultV6);
        if (mergerAbResult == null) {
            return null;
        }
        // 空实验列表比较
        if (!mLastFinalAbResult.getEmptyExpTagSet().equals(mergerAbResult.getEmptyExpTagSet())) {
            mLastFinalAbResult = mergerAbResult;
            return mLastFinalAbResult;
        }
        // 流量域列表比较
        if (!AbCenterUtil.equals(mLastFinalAbResult.getFlowDomainResultListString(),
                mergerAbResult.getFlowDomainResultListString())) {
            mLastFinalAbResult = mergerAbResult;
            return mLastFinalAbResult;
        }

        // key集合比较
        Map<String, AbResult.AbResultData> oldExpMap = mLastFinalAbResult.getAllDataMap();
        Map<String, AbResult.AbResultData> newExpMap = mergerAbResult.getAllDataMap();
        // The union of old and new keys catches both additions and removals; for example, old
        // {a,b} and new {a} make key b compare its old data against a null entry.
        Set<String> keySet = new HashSet<>();
        keySet.addAll(oldExpMap.keySet());
        keySet.addAll(newExpMap.keySet());
        for (String key : keySet) {
            AbResult.AbResultData oldData = oldExpMap.get(key);
            AbResult.AbResultData newData = newExpMap.get(key);
            // 任一key对应的值发生了变化
            if (!TextUtils.equals(AbCenterUtil.toString(oldData), AbCenterUtil.toString(newData))) {
                mLastFinalAbResult = mergerAbResult;
                return mLastFinalAbResult;
            }
        }
        // ABTest参数未发生变化
        return null;
    }

    /**
     * 合并v5与v6实验结果及进行参数排除
     */
    private AbResult mergeAbResult(AbResult abResultV5, AbResult abResultV6) {
        // 最后一次v5实验结果, 这里未做实验结果的深拷贝, 需要注意后续改动
        if (abResultV5 != null) {
            // A null argument keeps the previous result for that version, so a trigger that
            // changes only v6 still merges with the last v5 result.
            mLastAbResultV5 = abResultV5;
        }
        // 最后一次v6实验结果
        if (abResultV6 != null) {
            mLastAbResultV6 = abResultV6;
        }
        // Null only before either provider has produced a result. Otherwise keys are layered with
        // later writes winning: the full v5 data unless filtered, then whitelisted v5 keys, then
        // v6 data. For example, v5 {a,b} and v6 {b,c} with filtering on and whitelist [a] merge to
        // a from v5 and b, c from v6.
        if (mLastAbResultV5 == null && mLastAbResultV6 == null) {
            return null;
        }
        // 合并 - 跟外部接口保留了相同的类结构
        AbResult abResult = new AbResult();
        // 根据v6流量域判断是否过滤v5实验结果
        boolean filterV5Result = isFilterV5Result();
        // v5实验结果
        if (mLastAbResultV5 != null && !filterV5Result) {
            // 数据合并
            abResult.getAllDataMap().putAll(mLastAbResultV5.getAllDataMap());
            // 空实验合并
            abResult.getEmptyExpTagSet().addAll(mLastAbResultV5.getEmptyExpTagSet());
        }
        // v6实验结果
        if (mLastAbResultV6 != null) {
            // 过滤v5实验数据
            abResult.getAllDataMap().putAll(getV5FilterData());
            // 数据合并
            abResult.getAllDataMap().putAll(mLastAbResultV6.getAllDataMap());
            // 空实验合并
            abResult.getEmptyExpTagSet().addAll(mLastAbResultV6.getEmptyExpTagSet());
            // 流量域合并
            abResult.getFlowDomainResultList().addAll(mLastAbResultV6.getFlowDomainResultList());
            // Version code, exclusion rules and cache data come only from v6, and they are not set
            // when there is no v6 result.
            abResult.setVersionCode(mLastAbResultV6.getVersionCode());
            abResult.setParamExcludeRuleList(mLastAbResultV6.getParamExcludeRuleList());
            abResult.setAbCacheData(mLastAbResultV6.getAbCacheData());
        }
        // 排除
        mAbCenterHelper.excludeParam(abResult);
        // Exclusion acts on this same object, since nothing else from that call is used.
        return abResult;
    }

    /**
     * 过滤v5实验结果
     */
    private Map<String, AbResult.AbResultData> getV5FilterData() {
        // Consulted only when a v6 result exists. Whitelisted keys missing from v5 are skipped,
        // and a null or empty whitelist yields an empty map.
        Map<String, AbResult.AbResultData> filterV5ResultMap = new HashMap<>();
        if (mLastAbResultV5 != null) {
            List<String> filterGroupKeyList = mAbInitParams.getFilterGroupKeyList();
            if (!CheckUtil.isListNullOrEmpty(filterGroupKeyList)) {
                if (AbTestLog.isShowLog()) {
                    AbTestLog.log("需要保留的v5实验KeyList: " + AbCenterUtil.toJsonString(filterGroupKeyList));
                }
                for (String filterGroupKey : filterGroupKeyList) {
                    AbResult.AbResultData abResultData = mLastAbResultV5.getAllDataMap().get(filterGroupKey);
                    if (abResultData != null) {
                        filterV5ResultMap.put(filterGroupKey, abResultData);
                    }
                }
            }
        }
        return filterV5ResultMap;
    }

    /**
     * 判断v5实验结果是否需要过滤掉
     * 如果v6版本中流量域为baseline | applied | periodic_applied时过滤v5版本数据
     */
    private boolean isFilterV5Result() {
        // v6实验结果
        if (mLastAbResultV6 == null) {
            // With no v6 result there is nothing to replace v5, so the v5 data is kept.
            return false;
        }
        try {
            // 流量域结果
            List<AbResult.AbFlowDomainResult> abFlowDomainResultList =
                    mLastAbResultV6.getFlowDomainResultList();
            // 第一个流量域结果
            AbResult.AbFlowDomainResult abFlowDomainResult = abFlowDomainResultList.get(0);
            // 第一个流量域数据
            AbResult.AbFlowDomainResult.AbFlowDomainData abFlowDomainData =
                    abFlowDomainResult.getAbFlowDomainDataList().get(0);
            // 流量域
            String flowDomainValue = abFlowDomainData.getDomainValue();
            // Only the first domain value of the first flow-domain result decides. An empty list
            // throws IndexOutOfBoundsException and a null value makes the string switch throw
            // NullPointerException; both are caught below and mean no filtering.
            switch (flowDomainValue) {
                case "baseline":
                case "applied":
                case "periodic_applied":
                    return true;
                default:
                    return false;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Initialization-on-demand holder: the instance is created on the first call, and JVM class
     * initialization makes that creation thread-safe.
     */
    public static AbResultManager get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final AbResultManager singleton = new AbResultManager();
    }

    public interface AbParamsResultListener {
        void onResult(AbResult newAbResult, AbUserTagData newAbUserTagData);
    }

    /**
     * Used only by requestRemoteConfig in this class, which needs a separate path for failed or
     * unchanged fetches.
     */
    public interface AbParamsRemoteResultListener extends AbParamsResultListener {
        /**
         * 失败回调
         */
        void onFailed();
    }

}
