/*
 * Keeps the AB group id in step with an account id stored under "abtest-account-id". At init, a
 * stored account id that differs from the group id replaces it, and cached AB data is cleared on
 * the single worker thread. setAccountId always stores the new id first. It applies the id at once
 * only when the SDK is initialized and configured to update by account id. In that case the
 * switch, the data clear and the new request run in order on the worker thread, and the result
 * goes to the caller's listener. Otherwise the next init picks up the id.
 */
package com.minovex.abtest.business;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbDataUtil;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

public class AbAccountIdManager {
    private AbAccountIdManager() {}

    /**
     * Null until init; setAccountId uses this to tell whether the SDK has started.
     */
    private AbInitParams mAbInitParams;

    /**
     * 初始化accountId管理器
     */
    public void init(AbInitParams initParams) {
        mAbInitParams = initParams;
        Context context = initParams.getContext();

        if(checkToUpdateGroupId(context)){
            AbThreadUtil.runOnSingleThread(() -> {
                // 清除数据
                AbDataUtil.clearData(context);
            });
        }
    }

    /**
     * Not a pure check: when it returns true, it has already written the account id as the new
     * group id. Example: stored "u42" and group id "g1" set the group id to "u42" and return true;
     * a second call then sees equal ids and returns false. An empty or unset account id always
     * returns false.
     */
    public boolean checkToUpdateGroupId(Context context){
        String accountId = AbCenterSharedUtil.getStringValue(context, "abtest-account-id");
        String groupId = AbCenterUtil.getGroupId(context);
        if(AbTestLog.isShowLog()){
            AbTestLog.log("当前accountId: " + accountId);
            AbTestLog.log("当前groupId: " + groupId);
        }
        if(!TextUtils.isEmpty(accountId)) {
            if(!TextUtils.equals(accountId, groupId)){
                AbTestLog.log("当前accountId和groupId不一致, 重置groupId");
                // 更新groupId
                AbCenterUtil.setGroupId(context, accountId);
                return true;
            }
        }
        return false;
    }

    /**
     * 更新groupId
     * 1. 缓存accountId信息
     * 2. 判断是否重置groupId
     */
    public void setAccountId(Context context, String accountId, AbResultManager.AbParamsResultListener listener) {
        if(context == null || TextUtils.isEmpty(accountId)){
            return;
        }
        AbTestLog.log("setAccountId: " + accountId);
        // 0. 缓存accountId信息
        AbCenterSharedUtil.setStringValue(context, "abtest-account-id", accountId);

        // 1. SDK初始化之前调用设置account，等SDK初始化时再更新groupId
        if(mAbInitParams == null){
            AbTestLog.log("SDK未初始化，等SDK初始化时更新groupId，然后当前session就使用新的groupId计算");
            return;
        }

        // 2. accountId是否立即生效
        if(!mAbInitParams.isUpdateByAccountId()){
            AbTestLog.log("SDK已经初始化，如果设置accountId下个session生效，等下个session时，SDK初始化更新groupId，然后使用新的groupId计算");
            return;
        }

        // 3. 立即生效逻辑
        // 注意：此时获取的用户标签是groupId变更前的数据
        AbUserTagData oldAbUserTagData = AbUserTagManager.get().generaAbUserTagData();

        // The old user tag data above is captured on the caller's thread before the group id
        // changes. The check, clear and request then run in order on the worker thread, and
        // nothing is requested or cleared when the ids already match.
        AbThreadUtil.runOnSingleThread(() -> {
            // 1. 判断是否需要更新groupId
            if(checkToUpdateGroupId(context)){
                // 2. 清除数据
                AbDataUtil.clearData(context);
                // 3. 用最新的groupId请求
                AbResultManager.get().getAbParamsResultByGroupIdChange(oldAbUserTagData, listener);
            }
        });
    }

    public static AbAccountIdManager get() {
        return Holder.singleton;
    }
    private static class Holder {
        private static final AbAccountIdManager singleton = new AbAccountIdManager();
    }


}
