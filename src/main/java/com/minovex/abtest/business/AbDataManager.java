/*
 * Holds the current AbTestData snapshot and rebuilds it from each AbResult. init asks
 * AbResultManager for the first result, stores it and fires onInit. It then starts the remote
 * config request and user-tag observation. Every later result, from remote config, a user-tag
 * change or a group id change, goes through dealResult: updateResult replaces the snapshot and
 * publishes the tag event properties, then a result event is sent, and the callback's onUpdate
 * gets the new parameter map. Getters read the volatile snapshot and return empty defaults until
 * the first result. dyeingAbTest changes the snapshot in place for one key.
 */
package com.minovex.abtest.business;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.unikit.privacy.KitTaskManager;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.business.tag.AbTagManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTagData;
import com.minovex.abtest.model.AbTestData;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbDataManager {
    private AbDataManager() {
    }

    private AbInitParams mInitParams;

    /**
     * Replaced as a whole by updateResult; volatile so getters on other threads see the newest
     * snapshot. It is null until the first result, which is why every getter checks it.
     */
    private volatile AbTestData mAbTestData;

    /**
     * Context kept from init, used to read and save the local dyeing tag.
     */
    private Context mContext;

    /**
     * 初始化数据管理器
     *
     * @param initParams 配置
     */
    public void init(AbInitParams initParams) {
        mInitParams = initParams;
        Context context = initParams.getContext();
        mContext = context;
        // 设置用户属性
        setAbUserProperty(context);
        // The first result is processed before onInit, so onInit receives the new map. The remote
        // request and user-tag observation start only inside this callback, so their updates come
        // after the first result.
        AbResultManager.get().getAbParamsResult((result, userTagData) -> {
            dealResult(result, userTagData, null);
            initParams.getAbResultCallback().onInit(getAllExperiments());
            // 向服务器请求实验
            requestRemoteData();
            // 监听用户标签发生变化
            observeUserTag();
        });
    }

    /**
     * 设置accountId
     */
    public void setAccountId(Context context, String accountId) {
        // The listener runs only when AbAccountIdManager actually switched the group id. User
        // properties are reset first, so abTestGroupId shows the new id before the update callback
        // fires.
        AbAccountIdManager.get().setAccountId(context, accountId, (result, userTagData) -> {
            // 设置用户属性
            setAbUserProperty(context);
            dealResult(result, userTagData, AbTestManager.UpdateType.GROUP_ID_CHANGE);
            mInitParams.getAbResultCallback().onUpdate(AbTestManager.UpdateType.GROUP_ID_CHANGE, getAllExperiments());
        });
    }

    /**
     * 请求实验数据
     */
    private void requestRemoteData() {
        // In force-local mode no request is made, and this class never calls onRemoteConfigResult.
        if (AbDebugUtil.isIsForceLocal()) {
            AbTestLog.log("forceLocal, 不拉取服务器配置");
        } else {
            // The request is handed to KitTaskManager under the lifecycle manager's task key
            // instead of running directly, so it runs whenever that task is dispatched.
            KitTaskManager.get().dealTask(AbLifecycleManager.TASK_KEY_SDK_REQUEST_REMOTE_DATA,
                    () -> AbResultManager.get().requestRemoteConfig(new AbResultManager.AbParamsRemoteResultListener() {
                        /**
                         * 远程请求失败
                         */
                        @Override
                        public void onFailed() {
                            mInitParams.getAbResultCallback().onRemoteConfigResult();
                        }
                        /**
                         * 远程请求成功，无论是否和上次结果是否相同
                         */
                        @Override
                        public void onResult(AbResult remoteAbResult, AbUserTagData userTagData) {
                            // On success, onUpdate comes before onRemoteConfigResult. On failure,
                            // only onRemoteConfigResult fires and the current snapshot stays.
                            dealResult(remoteAbResult, userTagData, AbTestManager.UpdateType.REMOTE_CONFIG);
                            mInitParams.getAbResultCallback().onUpdate(AbTestManager.UpdateType.REMOTE_CONFIG, getAllExperiments());
                            mInitParams.getAbResultCallback().onRemoteConfigResult();
                        }
                    }));
        }
    }

    /**
     * 监听AbUserTag标签发生变化
     */
    public void observeUserTag() {
        // Each user-tag change produces a fresh result that replaces the snapshot and is reported
        // as USER_TAG.
        AbResultManager.get().observeAbUserTagChange((result, userTagData) -> {
            dealResult(result, userTagData, AbTestManager.UpdateType.USER_TAG);
            mInitParams.getAbResultCallback().onUpdate(AbTestManager.UpdateType.USER_TAG, getAllExperiments());
        });
    }

    private void dealResult(AbResult result, AbUserTagData userTagData, AbTestManager.UpdateType updateType) {
        // 处理结果
        updateResult(result);
        // updateResult runs first, so the event carries the new snapshot; updateType is null for
        // the initial result.
        AbEventManager.sendResultEvent(mInitParams, mAbTestData, result, userTagData, updateType);
    }

    private void updateResult(AbResult result) {
        // The locally saved dyeing tag is passed in together with the result when the new snapshot
        // is built.
        mAbTestData = AbTestData.create(result, AbUtil.getLocalDyeingTag(mContext));
        // 设置流量域标签
        setPmFlowDomainTag(mAbTestData);
        // 保存染色标签
        AbUtil.saveDyeingTag(mContext, mAbTestData);
        // 设置所有标签
        setDyeingTag(mInitParams.isDyeing() ? mAbTestData.getDyeingTag() : mAbTestData.getSessionExpAllTag());
        // abTestTag carries the dyed tag only when dyeing is enabled, otherwise the session tag.
        // abTestAllTag is always the session tag, so both properties match when dyeing is off.
        setAllTag(mAbTestData.getSessionExpAllTag());
        // 日志
        if (AbTestLog.isShowLog()) {
            // These lines serialize the full maps to JSON, so they run only when logging is on.
            AbTestLog.log("当前ABTestVersion: 6.6.0.0");
            AbTestLog.log("当前所有参数: " + AbCenterUtil.toJsonString(getAllExperiments()));
            AbTestLog.log("当前进行中的实验: " + AbCenterUtil.toJsonString(getAllPublishExperiments()));
            AbTestLog.log("当前流量域结果: " + result.getFlowDomainResultListString());
            AbTestLog.log("当前expAllTag: " + mAbTestData.getExpAllTag());
            AbTestLog.log("当前strategyAllTag: " + mAbTestData.getStrategyAllTag());
            AbTestLog.log("当前abTestAllTag: " + mAbTestData.getSessionExpAllTag());
            AbTestLog.log("当前abTestTag: " + (mInitParams.isDyeing() ? mAbTestData.getDyeingTag() : mAbTestData.getSessionExpAllTag()));
        }
    }

    /**
     * 染色指定key的标签
     *
     * @param key 参数key
     */
    public void dyeingAbTest(String key) {
        // Nothing happens before the first result.
        if (mAbTestData != null) {
            if (!mInitParams.isDyeing()) {
                AbTestLog.log("dyeing fail, dyeing of initParams is false");
                return;
            }
            if (TextUtils.isEmpty(key)) {
                AbTestLog.log("dyeing fail, key is empty");
                return;
            }
            // 根据key从标签管理器缓存中获取标签数据，染色前必须先获取过该key
            AbTagData abTagData = AbTagManager.get().getCacheDyeingTagData(key);
            // Dyeing needs tag data cached by the tag manager for this key.
            if (abTagData == null) {
                AbTestLog.log("dyeing fail, key: " + key + " not getData before dyeing");
                return;
            }
            String tag = abTagData.getTag();
            // The follow-up steps run only when the snapshot reports that dyeing took effect.
            if (mAbTestData.dyeing(key, tag)) {
                // 旧染色标签不再生效
                String lastDyeingTag = AbTagManager.get().getLastDyeingTag(key);
                // Example: a key dyed with tag A and now dyed with B has A removed from the
                // snapshot and B cached as its last tag. Dyeing again with the same tag removes
                // nothing.
                if (!TextUtils.equals(lastDyeingTag, tag)) {
                    mAbTestData.removeLastDyeingTag(lastDyeingTag);
                }
                //染色成功后新染色标签生效
                AbTagManager.get().cacheLastDyeingTag(key, tag);

                // 同步到引擎
                AbResultManager.get().markKeepHittingDyeing(key, tag, mAbTestData.getGroupStatus(key));

                // The abTestTag property, the local dyeing event and the saved tag are updated
                // only after the engine has been told, all from the dyed snapshot.
                String abTestTag = mAbTestData.getDyeingTag();
                // 日志
                if (AbTestLog.isShowLog()) {
                    AbTestLog.log("dyeing success, key: " + key + " , tag: " + tag);
                    AbTestLog.log("染色后当前abTestTag: " + abTestTag);
                }
                setDyeingTag(abTestTag);
                AbEventManager.sendLocalDyeingEvent(abTagData, key, mAbTestData.getVersionCode());
                AbUtil.saveDyeingTag(mContext, mAbTestData);
            }
        }
    }

    /**
     * 获取所有实验参数
     */
    public Map<String, Object> getAllExperiments() {
        if (mAbTestData == null) {
            // A new empty map on each call before the first result; after that, whatever the
            // snapshot returns.
            return new HashMap<>();
        }
        return mAbTestData.getParamsDataMap();
    }

    /**
     * 获取进行中的实验参数
     */
    public Map<String, Object> getAllPublishExperiments() {
        if (mAbTestData == null) {
            return new HashMap<>();
        }
        return mAbTestData.getPublishParamsData();
    }

    /**
     * 获取所有用户标签
     */
    public String getAllTag() {
        if (mAbTestData == null) {
            // An empty string, not null, before the first result.
            return "";
        }
        return mAbTestData.getSessionExpAllTag();
    }

    /**
     * 获取染色后的AbTest用户标签
     */
    public String getDyeingTag() {
        if (mAbTestData == null) {
            return "";
        }
        // The same choice updateResult makes for the abTestTag event property.
        if (mInitParams.isDyeing()) {
            return mAbTestData.getDyeingTag();
        } else {
            return mAbTestData.getSessionExpAllTag();
        }
    }

    /**
     * 获得指定标签key的标签
     */
    public AbTagData getTagData(String userTagKey, AbResult.AbResultType type) {
        if (mAbTestData == null) {
            return null;
        }
        return mAbTestData.getTagData(userTagKey, type);
    }

    /***
     判断是否是被染色标签
     **/
    public boolean isDyeing(String group) {
        if (mAbTestData == null) {
            return false;
        }
        return mAbTestData.isDyeing(group);
    }

    /**
     获取组的命中状态
     **/
    public AbResult.AbGroupStatus getGroupStatus(String group) {
        if (mAbTestData == null) {
            // UNKNOWN until the first result arrives.
            return AbResult.AbGroupStatus.UNKNOWN;
        }
        return mAbTestData.getGroupStatus(group);
    }

    /**
     * 获取染色时间
     */
    public String getDyeingTime(String dyeingTagKey) {
        if (mAbTestData == null) {
            return "";
        }
        return mAbTestData.getDyeingTime(dyeingTagKey);
    }

    /**
     * 获取 所有染色标签 命中时间
     */
    public Map<String, List<String>> getAllDyeingTimes() {
        if (mAbTestData == null) {
            return new HashMap<>();
        }
        return mAbTestData.getAllDyeingTimes();
    }

    /**
     * 获取附加信息
     */
    public Map<String, Object> getExtraInfo(String keyOrTag) {
        if (mAbTestData == null) {
            return new HashMap<>();
        }
        return mAbTestData.getExtraInfo(keyOrTag);

    }

    /**
     * 获取所有附加信息
     */
    public Map<String, Map<String, Object>> getAllExtraInfos() {
        if (mAbTestData == null) {
            return new HashMap<>();
        }
        return mAbTestData.getAllExtraInfos();
    }


    public List<String> getFlowDomainResult() {
        if (mAbTestData == null) {
            return new ArrayList<>();
        }
        return mAbTestData.getFlowDomainResult();
    }

    private void setDyeingTag(String abTestTag) {
        // Written under the event property name "abTestTag" whenever a result is processed and
        // after each successful dyeing.
        AbUtil.setEventProperty("abTestTag", abTestTag);
    }

    private void setAllTag(String abTestAllTag) {
        AbUtil.setEventProperty("abTestAllTag", abTestAllTag);
    }

    private void setPmFlowDomainTag(AbTestData abTestData) {
        // Hands the snapshot's flow domain data to AbUserTagManager on every new result.
        AbUserTagManager.get().setPmFlowDomainTag(abTestData.getFlowDomainData());
    }

    /**
     * Called at init and again after a group id change, so both properties follow the current
     * group id and country.
     */
    private void setAbUserProperty(Context context) {
        AbUtil.setUserProperty("abTestGroupId", AbCenterUtil.getGroupId(context));
        AbUtil.setUserProperty("abTestCountry", AbCenterUtil.getCountry(context));

    }

    public static AbDataManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final AbDataManager instance = new AbDataManager();
    }
}
