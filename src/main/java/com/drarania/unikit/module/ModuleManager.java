/*
 * Holds the KitInitParams given to init and starts the feature modules from them in an order the
 * caller must follow. First init stores the params. Then initModules or initModulesForUnity starts
 * the modules that do not wait for consent, and initModulesRelyPrivacy starts AdModule through the
 * UMPManager check. Without a prior init, each of these later calls returns without doing
 * anything.
 */
package com.drarania.unikit.module;

import android.app.Activity;
import android.content.Context;

import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.UMPManager;
import com.drarania.unikit.util.KitLogUtil;

public class ModuleManager {

    private static final String TAG = "ModuleManager";

    /**
     * Shared by initModules and initModulesForUnity, so only the first of the two ever runs.
     * AnalyzeModule reads it through isInit() to gate its id lookups.
     */
    private volatile boolean isInit;

    private KitInitParams mInitParams;

    private ModuleManager() {

    }

    /**
     * Uses the holder-class idiom: the instance is created when Holder is first loaded, and JVM
     * class initialization makes that creation thread-safe.
     */
    public static ModuleManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final ModuleManager instance = new ModuleManager();
    }

    /**
     * Only stores the params and logs. Calling it again replaces the params without resetting
     * isInit.
     */
    public void init(KitInitParams params) {
        mInitParams = params;
        KitLogUtil.i(TAG, "LearningsKit sdk version: 2.6.0.1");
    }

    public void initModules() {
        if (mInitParams == null || isInit) return;
        // Set before any module starts, so a module that fails still prevents a rerun.
        // AnalyzeModule starts first.
        isInit = true;
        KitLogUtil.i(TAG, "init AnalyzeModule、UserTagModule、AbTestModule、GrtModule、PushModule、PurchaseModule");
        AnalyzeModule.init(mInitParams);
        UserTagModule.init(mInitParams);
        AbTestModule.init(mInitParams);
        GrtModule.init(mInitParams);
        PushModule.init(mInitParams);
        PurchaseModule.init(mInitParams);
    }


    /**
     * 给Unity侧使用，不初始化AnalyzeModule和PushModule，只通知其初始化成功。
     */
    public void initModulesForUnity() {
        if (mInitParams == null || isInit) return;
        isInit = true;
        KitLogUtil.i(TAG, "init UserTagModule、AbTestModule、GrtModule、PurchaseModule");
        UserTagModule.init(mInitParams);
        AbTestModule.init(mInitParams);
        GrtModule.init(mInitParams);
        PurchaseModule.init(mInitParams);
        PushModule.notifyPushInitSuccess(mInitParams);
        AnalyzeModule.notifyAnalyzeInitSuccess(mInitParams);
    }

    /**
     * Has no isInit guard and may be called repeatedly; AdModule.init's own flag stops a repeat ad
     * init. agreeConsentMode is called right after the callback is handed to UMPManager, without
     * waiting for it to run.
     */
    public void initModulesRelyPrivacy(Context context) {
        if (mInitParams == null) return;

        KitLogUtil.i(TAG, "init initModulesRelyPrivacy: AdModule");
        UMPManager.get().innerCheckCMP(() -> AdModule.init(mInitParams));
        AnalyzeModule.agreeConsentMode(context);
    }

    @SafeVarargs
    public final void addDisObserveActivity(Class<? extends Activity>... ignoreClassArray) {
        AbTestModule.addDisObserveActivity(ignoreClassArray);
        AdModule.disableUpdateAdConfigActivity(ignoreClassArray);
        AnalyzeModule.addDisObserveActivity(ignoreClassArray);
        GrtModule.addDisObserveActivity(ignoreClassArray);
        PushModule.addDisObserveActivity(ignoreClassArray);
        UserTagModule.addDisObserveActivity(ignoreClassArray);
    }

    boolean isInit() {
        return isInit;
    }

}
