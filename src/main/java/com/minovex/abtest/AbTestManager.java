/*
 * Exposes the A/B test SDK through one process-wide instance. init sets up the lifecycle,
 * local-server, tag, result, account-id, data and server-tag managers once. After that, the
 * getters read the experiment map held by AbDataManager and report each key they find to
 * AbTagManager, which records the hit. Calls that change state (dyeing, account id, server tags,
 * local-server requests) are posted to the UI thread instead of running on the caller's thread.
 * Results reach the caller through the AbResultCallback in AbInitParams, and UpdateType says why
 * the data changed.
 */
package com.minovex.abtest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.business.AbAccountIdManager;
import com.minovex.abtest.business.AbDataManager;
import com.minovex.abtest.business.AbLifecycleManager;
import com.minovex.abtest.business.AbServerTagManager;
import com.minovex.abtest.business.DisObserveActivityManager;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.business.tag.AbTagManager;
import com.minovex.abtest.locser.LocSerAbResultManager;
import com.minovex.abtest.locser.LocSerAbTagManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbDataUtil;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

import java.util.List;
import java.util.Map;

/**
 * ABTest入口类
 * <p>
 * 获取实验数据
 */
public class AbTestManager {
    /**
     * Private, so the only instance is the one Holder creates.
     */
    private AbTestManager() {
    }

    public static AbTestManager getInstance() {
        return Holder.instance;
    }

    /**
     * Holder is loaded on the first getInstance call, so the instance is created lazily, and JVM
     * class initialization makes sure it is created exactly once without explicit locking.
     */
    private static final class Holder {
        private static final AbTestManager instance = new AbTestManager();
    }

    /**
     * Set only after every manager's init has returned; volatile so other threads see it. If any
     * step throws, it stays false and a later init starts again from the first step.
     */
    private volatile boolean isInit = false;

    /**
     * 初始化，不会阻塞线程，通过InitParams的AbResultCallback回调通知各个状态
     */
    public void init(AbInitParams initParams) {
        // A second init is ignored, so the params from the first completed call stay in effect.
        if(isInit) {
            return;
        }
        // 检查必要参数
        initParams.checkNecessaryParams();
        // 设置log开关
        AbTestLog.setShowLog(initParams.isShowLog());
        // The application context is cast to Application for the lifecycle manager, which also
        // receives the original context.
        Application application = (Application) initParams.getContext().getApplicationContext();
        // 初始化生命周期监听管理器
        AbLifecycleManager.get().init(application, initParams.getContext());
        // 本地服务器找结果
        LocSerAbResultManager.get().init(initParams);
        // 初始化AbTag管理器
        AbTagManager.get().init(initParams);
        // 初始化结果管理器
        AbResultManager.get().init(initParams);
        // 初始化accountId管理器
        AbAccountIdManager.get().init(initParams);
        // 初始化数据管理器
        AbDataManager.get().init(initParams);
        // 初始化服务器下发的事件请求标签管理器
        AbServerTagManager.get().init(initParams);
        // The order above matters. AbResultManager is initialized before AbDataManager, whose init
        // requests the first result from it. AbAccountIdManager runs before AbDataManager, so a
        // stored account id has already replaced the group id when AbDataManager records user
        // properties.
        isInit = true;
    }

    /**
     * 染色指定key的标签
     */
    public void dyeingTag(String userTag) {
        // Posted to the UI thread. AbDataManager.dyeingAbTest does nothing unless dyeing is
        // enabled in the init params, the key is non-empty, and AbTagManager holds cached tag data
        // for the key; its comment says the key must have been read first.
        AbThreadUtil.runOnUiThread(() -> AbDataManager.get().dyeingAbTest(userTag));
    }


    /**
     * 获取后台配置参数结果，即通过getXXX都获取会有记录实验命中标签
     */
    public String getString(String paramsKey) {
        // Before the first result, AbDataManager returns an empty map, so this returns null.
        Map<String, Object> paramsDataMap = AbDataManager.get().getAllExperiments();
        if (CheckUtil.isMapNullOrEmpty(paramsDataMap)) {
            return null;
        }
        Object paramsData = paramsDataMap.get(paramsKey);
        if (paramsData == null) {
            return null;
        }
        // Only keys present in the map are reported as hit; a missing key records nothing.
        AbTagManager.get().dealTag(paramsKey);
        // Any value type is turned into text, e.g. Integer 3 becomes "3" and Boolean true becomes
        // "true".
        return String.valueOf(paramsData);
    }

    public int getInt(String paramsKey, int defaultValue) {
        Map<String, Object> paramsDataMap = AbDataManager.get().getAllExperiments();
        if (!CheckUtil.isMapNullOrEmpty(paramsDataMap)) {
            Object paramsData = paramsDataMap.get(paramsKey);
            if (paramsData != null) {
                // The hit is recorded before the type check, so a key holding a Long or a String
                // is still tagged even though the default is returned.
                AbTagManager.get().dealTag(paramsKey);
                // 只支持int，不支持long，double
                if (paramsData instanceof Integer) {
                    // Example: a stored Integer 7 returns 7, while a stored Long 7 falls through
                    // to defaultValue.
                    return (int) paramsData;
                }
            }
        }
        return defaultValue;
    }

    public float getFloat(String paramsKey, float defaultValue) {
        Map<String, Object> paramsDataMap = AbDataManager.get().getAllExperiments();
        if (!CheckUtil.isMapNullOrEmpty(paramsDataMap)) {
            Object paramsData = paramsDataMap.get(paramsKey);
            if (paramsData != null) {
                AbTagManager.get().dealTag(paramsKey);
                // 只支持number转float，字符串转换Float需要自己转，扩展性太强，需要调用者自己处理
                if (paramsData instanceof Number) {
                    // Any Number subclass is accepted: Double 0.25 gives 0.25f and Long 3 gives
                    // 3.0f, while the String "0.25" falls through to defaultValue.
                    return ((Number) paramsData).floatValue();
                }
            }
        }
        return defaultValue;
    }

    /**
     * Same null handling and hit reporting as getString, but returns the stored object unchanged.
     */
    public Object get(String paramsKey) {
        Map<String, Object> paramsDataMap = AbDataManager.get().getAllExperiments();
        if (CheckUtil.isMapNullOrEmpty(paramsDataMap)) {
            return null;
        }
        Object paramsData = paramsDataMap.get(paramsKey);
        if (paramsData == null) {
            return null;
        }
        AbTagManager.get().dealTag(paramsKey);
        return paramsData;
    }

    /**
     * 获取所有实验配置参数
     */
    public Map<String, Object> getAllExperiments() {
        Map<String, Object> paramsDataMap = AbDataManager.get().getAllExperiments();
        // The whole map is handed to the tag manager instead of single keys, even when it is the
        // empty map returned before any result.
        AbTagManager.get().dealTag(paramsDataMap);
        return paramsDataMap;
    }

    public Map<String, Object> getAllPublishExperiments() {
        // Same flow as getAllExperiments, over the parameters of running experiments only.
        Map<String, Object> paramsDataMap = AbDataManager.get().getAllPublishExperiments();
        AbTagManager.get().dealTag(paramsDataMap);
        return paramsDataMap;
    }

    /**
     * 获取所有实验标签
     */
    public String getAllTag() {
        // Returns the session tag string, or an empty string before the first result; no hit is
        // recorded.
        return AbDataManager.get().getAllTag();
    }

    /**
     * 获取生效的标签
     */
    public String getDyeingTag() {
        // Returns the dyed tag when dyeing is enabled in the init params; otherwise returns the
        // same value as getAllTag.
        return AbDataManager.get().getDyeingTag();

    }

    /**
     * 判断是否是染色标签
     */
    public boolean isDyeing(String group) {
        // false before the first result arrives.
        return AbDataManager.get().isDyeing(group);
    }

    /**
     * 获得组的状态
     */
    public AbResult.AbGroupStatus getGroupStatus(String group) {
        // UNKNOWN before the first result arrives.
        return AbDataManager.get().getGroupStatus(group);

    }

    /**
     * 获取指定组的染色时间
     */
    public String getDyeingTime(String group) {
        return AbDataManager.get().getDyeingTime(group);

    }

    /**
     * 获取所有组的染色时间列表
     */
    public Map<String, List<String>> getAllDyeingTimes() {
        return AbDataManager.get().getAllDyeingTimes();
    }

    /**
     * 获取附加信息
     */
    public Map<String, Object> getExtraInfo(String key) {
        return AbDataManager.get().getExtraInfo(key);
    }

    /**
     * 获取所有附加信息
     */
    public Map<String, Map<String, Object>> getAllExtraInfos() {
        return AbDataManager.get().getAllExtraInfos();
    }


    public List<String> getFlowDomainResult() {
        return AbDataManager.get().getFlowDomainResult();
    }


    /**
     * 获取groupId
     */
    public String getGroupId(Context context) {
        // Reads straight from AbCenterUtil with the given context and does not check whether init
        // has run.
        return AbCenterUtil.getGroupId(context);
    }

    public void setGroupIdAndCountry(Context context, String groupId, String country) {
        AbDataUtil.setGroupIdAndCountry(context, groupId, country);
    }

    /**
     * 设置accountId
     */
    public void setAccountId(Context context, String accountId) {
        // Posted to the UI thread. AbAccountIdManager stores the id. If the SDK is initialized and
        // set to update by account id, it switches the group id on its worker thread, clears data
        // and requests again, which ends in onUpdate with GROUP_ID_CHANGE.
        AbThreadUtil.runOnUiThread(() -> AbDataManager.get().setAccountId(context, accountId));
    }

    public String getCountry(Context context) {
        return AbCenterUtil.getCountry(context);
    }

    /**
     * 获取SDK用户属性
     *
     * @return json格式
     */
    public String getAbUserInfoJson(Context context) {
        return AbServerTagManager.get().getAbUserInfoJson(context);
    }

    /**
     * 自定义设置服务器处理的标签，直接采用服务器tag格式
     */
    public void setServerTag(List<String> allTags, List<String> dyeingTags) {
        // Both lists are passed on in the server tag format as given, without conversion.
        AbThreadUtil.runOnUiThread(() -> AbServerTagManager.get().setServerTag(allTags, dyeingTags));
    }

    /**
     * 自定义服务器通用标签染色
     */
    public void dyeingServerTag(String tag) {
        AbThreadUtil.runOnUiThread(() -> AbServerTagManager.get().dyeingServerTag(tag));
    }


    /**
     * 自定义设置本地服务器请求标签
     */
    public void dyeingLocSerTag(String key) {
        AbThreadUtil.runOnUiThread(() -> LocSerAbResultManager.get().dyeingTag(key));
    }

    /**
     * 获取本地服务器指定key-value
     */
    public Object getLocSerParam(String key) {
        // Mirrors get() for the local-server parameter map, reporting hits to LocSerAbTagManager
        // instead of AbTagManager.
        Map<String, Object> paramsDataMap = LocSerAbResultManager.get().getAllParams();
        if (CheckUtil.isMapNullOrEmpty(paramsDataMap)) {
            return null;
        }
        Object paramsData = paramsDataMap.get(key);
        if (paramsData == null) {
            return null;
        }
        LocSerAbTagManager.get().dealTag(key);
        return paramsData;
    }

    /**
     * 获取本地服务器所有的key-value
     */
    public Map<String, Object> getAllLocSerParams() {
        Map<String, Object> paramsDataMap = LocSerAbResultManager.get().getAllParams();
        LocSerAbTagManager.get().dealTag(paramsDataMap);
        return paramsDataMap;
    }

    /**
     * 获取远程本地服务器参数结果接口
     */
    public void getRemoteLocSerAbResult(LocSerAbResultCallback callback) {
        // The request starts on the UI thread. The callback carries no data, so read the values
        // with getLocSerParam or getAllLocSerParams once it reports success.
        AbThreadUtil.runOnUiThread(() -> LocSerAbResultManager.get().getRemoteResult(callback));
    }

    /**
     * 本地服务器获取远程数据的回调
     */
    public interface LocSerAbResultCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * ABTest结果回调接口
     */
    public interface AbResultCallback {
        /**
         * 结果初始化
         */
        void onInit(Map<String, Object> userTagData);

        /**
         * 请求远程服务器配置结束后回调，成功或失败都会回调
         */
        void onRemoteConfigResult();

        /**
         * 结果更新接口
         */
        void onUpdate(UpdateType updateType, Map<String, Object> userTagData);
    }

    /**
     * 结果更新类型
     */
    public enum UpdateType {
        /**
         * 用户标签变化
         */
        USER_TAG,

        /**
         * 远程配置拉取
         */
        REMOTE_CONFIG,

        /**
         * groupId变化
         */
        GROUP_ID_CHANGE,

    }


    /**
     * 为某个Activity添加不上报AbTest的生命周期事件
     *
     * @param activities activity类数组
     */
    @SafeVarargs
    public final void addDisObserveActivity(Class<? extends Activity>... activities) {
        // Runs on the caller's thread, unlike the setters above that post to the UI thread.
        DisObserveActivityManager.get().addDisObserveActivity(activities);
    }

}
