/*
 * Wraps the AbTestManager singleton behind static methods. init builds an AbInitParams from the
 * shared KitInitParams, starts the manager once, and relays its three result callbacks to the
 * caller's KitInitListener. The public query and tagging methods pass their arguments to
 * AbTestManager.getInstance() and return what it returns, so their results depend on that manager
 * having been started through init. ModuleManager calls init from both initModules and
 * initModulesForUnity. The isInitialized flag is the only mutable state kept here.
 */
package com.drarania.unikit.module;

import android.app.Activity;
import android.content.Context;

import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.model.AbInitParams;

import java.util.List;
import java.util.Map;

public class AbTestModule {

    private static final String TAG = "AbTestModule";
    /**
     * Passed as the default config file name on every init, so changing it changes which file the
     * manager is told to use.
     */
    private static final String DEFAULT_ABTEST_CONFIG_PATH = "config/abtest_config.json";

    /**
     * Volatile so a value written on one thread is visible to readers of isIsInitialized on other
     * threads. It becomes true only after _initInternal returns without throwing.
     */
    private static volatile boolean isInitialized = false;

    /**
     * Runs the setup at most once per successful attempt. If _initInternal throws, the Throwable
     * is logged and swallowed, the flag stays false, and a later call tries again. A null params
     * also lands in the catch, because _initInternal reads it first.
     */
    static void init(KitInitParams params) {
        try {
            if (isInitialized) {
                return;
            }
            _initInternal(params);
            isInitialized = true;
        } catch (Throwable error) {
            KitLogUtil.e(TAG, "init AbTestModule error", error);
        }
    }

    /**
     * Reports whether init has completed once. It does not say whether AbTestManager has delivered
     * onInit yet, because that arrives later through the callback.
     */
    public static boolean isIsInitialized() {
        return isInitialized;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Init
    ///////////////////////////////////////////////////////////////////////////////////////

    private static void _initInternal(KitInitParams params) {
        Context context = params.getContext();
        // Captured by the anonymous callback below. It may be null, so each callback checks it
        // before forwarding.
        KitInitListener kitInitListener = params.getInitListener();

        // Dyeing is always enabled here, whatever the params say. Debug, log, account-based update
        // and the group key filter list come straight from KitInitParams.
        AbInitParams final_params = new AbInitParams()
                .setContext(context)
                .setProductionId(params.getProductionId())
                .setDebug(params.isDebug())
                .setShowLog(params.isShowLog())
                .setDyeing(true)
                .setUpdateByAccountId(params.isUpdateByAccountId())
                .setDefaultConfigFileName(DEFAULT_ABTEST_CONFIG_PATH)
                .setFilterGroupKeyList(params.getFilterGroupKeyList())
                .setAbResultCallback(new AbTestManager.AbResultCallback() {
                    @Override
                    public void onInit(Map<String, Object> abResultMap) {
                        KitLogUtil.i(TAG, "onAbTestInit");
                        if (kitInitListener != null) {
                            kitInitListener.onAbTestInit(abResultMap);
                        }
                    }

                    @Override
                    public void onUpdate(AbTestManager.UpdateType updateType, Map<String, Object> abResultMap) {
                        KitLogUtil.i(TAG, "onAbTestResultUpdate: " + updateType);
                        if (kitInitListener != null) {
                            kitInitListener.onAbTestResultUpdate(updateType, abResultMap);
                        }
                    }

                    @Override
                    public void onRemoteConfigResult() {
                        KitLogUtil.i(TAG, "onAbTestRemoteConfigResult");
                        if (kitInitListener != null) {
                            kitInitListener.onAbTestRemoteConfigResult();
                        }
                    }
                });
        // Any exception thrown while starting the manager propagates to init, which then leaves
        // the flag false.
        AbTestManager.getInstance().init(final_params);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            AbTest
    ///////////////////////////////////////////////////////////////////////////////////////

    public static void dyeingTag(String userTag) {
        // Forwards the user tag directly. Nothing here checks that init succeeded first.
        AbTestManager.getInstance().dyeingTag(userTag);
    }

    /**
     * Unlike getInt and getFloat, getString takes no default value. Whatever the manager returns
     * for an unknown key is passed back as is.
     */
    public static String getString(String key) {
        return AbTestManager.getInstance().getString(key);
    }

    public static int getInt(String key, int defaultValue) {
        return AbTestManager.getInstance().getInt(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return AbTestManager.getInstance().getFloat(key, defaultValue);
    }

    /**
     * Returns the raw stored value as Object, so callers must cast it themselves.
     */
    public static Object get(String key) {
        return AbTestManager.getInstance().get(key);
    }

    public static Map<String, Object> getAllExperiments() {
        return AbTestManager.getInstance().getAllExperiments();
    }

    /**
     * 获取已发布的所有实验数据
     *
     * @return 包含了按key存储的所有已发布实验数据
     */
    public static Map<String, Object> getAllPublishExperiments() {
        return AbTestManager.getInstance().getAllPublishExperiments();
    }

    //获取mediation和包名Tag
    public static String getAllTag() {
        return AbTestManager.getInstance().getAllTag();
    }

    //获取投色Tag
    public static String getDyeingTag() {
        return AbTestManager.getInstance().getDyeingTag();
    }

    public static boolean isDyeing(String taskCode) {
        return AbTestManager.getInstance().isDyeing(taskCode);
    }

    //获取实验状态
    public static AbResult.AbGroupStatus getGroupStatus(String key) {
        return AbTestManager.getInstance().getGroupStatus(key);
    }


    //获取具体实验对应的投色时间
    public static String getDyeingTime(String taskCode) {
        return AbTestManager.getInstance().getDyeingTime(taskCode);
    }

    //获取所有实验对应的投色时间
    public static Map<String, List<String>> getAllDyeingTimes() {
        return AbTestManager.getInstance().getAllDyeingTimes();
    }

    public static List<String> getFlowDomainResult() {
        return AbTestManager.getInstance().getFlowDomainResult();
    }

    /**
     * This method and the other Context-taking methods use the caller's context, not the one given
     * to init.
     */
    public static String getGroupId(Context context) {
        return AbTestManager.getInstance().getGroupId(context);
    }

    public static String getCountry(Context context) {
        return AbTestManager.getInstance().getCountry(context);
    }

    public static void setGroupIdAndCountry(Context context, String groupId, String country) {
        AbTestManager.getInstance().setGroupIdAndCountry(context, groupId, country);
    }

    public static String getAbUserInfoJson(Context context) {
        return AbTestManager.getInstance().getAbUserInfoJson(context);
    }

    /**
     * 设置服务端投色标签
     *
     * @param serverTagList 服务端固定标签列表
     * @param gapTagList    服务端灰度标签列表
     */
    public static void setServerTag(List<String> serverTagList, List<String> gapTagList) {
        AbTestManager.getInstance().setServerTag(serverTagList, gapTagList);
    }

    /**
     * 服务端标签投色
     *
     * @param serverTag 投色标签
     */
    public static void dyeingServerTag(String serverTag) {
        AbTestManager.getInstance().dyeingServerTag(serverTag);
    }

    public static Map<String, Object> getExtraInfo(String key) {
        return AbTestManager.getInstance().getExtraInfo(key);
    }

    public static Map<String, Map<String, Object>> getAllExtraInfos() {
        return AbTestManager.getInstance().getAllExtraInfos();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Local Serve AbTest
    ///////////////////////////////////////////////////////////////////////////////////////

    public static void dyeingLocSerTag(String testSetId) {
        AbTestManager.getInstance().dyeingLocSerTag(testSetId);
    }

    /**
     * 须调用异步接口getRemoteLocSerAbResult，实验配置才更新。
     */
    public static Object getLocSerParam(String keyPath) {
        return AbTestManager.getInstance().getLocSerParam(keyPath);
    }

    /**
     * 须调用异步接口getRemoteLocSerAbResult，实验配置才更新。
     */
    public static Map<String, Object> getAllLocSerParams() {
        return AbTestManager.getInstance().getAllLocSerParams();
    }

    /**
     * 更新本地化服务端配置
     */
    public static void getRemoteLocSerAbResult(AbTestManager.LocSerAbResultCallback callback) {
        AbTestManager.getInstance().getRemoteLocSerAbResult(callback);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                            Disable Obverse Activity
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * 加入禁止监听的某些Activity
     */
    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... ignoreClassArray) {
        // Passes the varargs array through unchanged. ModuleManager.addDisObserveActivity sends
        // the same array here and to the other modules.
        AbTestManager.getInstance().addDisObserveActivity(ignoreClassArray);
    }
}
