/*
 * Entry points for the kit. initialize applies the log flag and merges privacy data on the
 * caller's thread. It then, on the UI thread, runs a sanctions check, UMP setup and module setup,
 * and defers privacy-dependent modules until the policy is agreed. agreePrivacyPolicy records
 * consent and then starts those deferred modules, completing what initialize left waiting. The
 * other methods check their arguments and forward to PrivacyManager, UMPManager, ModuleManager,
 * AnalyzeManager, AbTestManager or PurchaseModule, posting UI-related calls to the main thread.
 */
package com.drarania.unikit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.unikit.compliance.SanctionsChecker;
import com.drarania.unikit.module.ModuleManager;
import com.drarania.unikit.module.PurchaseModule;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.PrivacyManager;
import com.drarania.unikit.privacy.UMPManager;
import com.drarania.unikit.util.KitLogUtil;
import com.drarania.unikit.util.KitUtil;
import com.drarania.usertag.util.ThreadUtils;
import com.minovex.abtest.AbTestManager;

public class LearningsKit {

    /**
     * LearningsKit 初始化
     *
     * @param mergeResult 传给 {@link PrivacyManager#mergePrivacyResult} 的隐私合并参数
     */
    public static void initialize(@NonNull KitInitParams kitInitParams, boolean mergeResult) {
        // An explicit check is needed because @NonNull is not enforced at runtime.
        if (kitInitParams == null) {
            throw new NullPointerException("kitInitParams is null");
        }

        // Set first so log output from the privacy merge and from the posted initialization
        // follows this setting.
        KitLogUtil.setShowLog(kitInitParams.isShowLog());

        // Runs synchronously before the posted block, so the privacy state read inside that block
        // is already merged.
        PrivacyManager.mergePrivacyResult(kitInitParams.getContext(), mergeResult);

        initialize(kitInitParams);
    }

    /**
     * 在主线程中完成 LearningsKit 初始化
     */
    private static void initialize(@NonNull KitInitParams kitInitParams) {

        ThreadUtils.runOnUiThread(() -> {
            final Context context = kitInitParams.getContext();

            // A blocked result stops here: UMP, ModuleManager and every module stay uninitialized,
            // and only the block screen is shown.
            if (SanctionsChecker.isBlocked(context)) {
                SanctionsChecker.showBlockDialog();
                return;
            }

            UMPManager.get().init(context);

            final boolean privacyPolicyAgreed = isPrivacyPolicyAgreed(context);
            KitLogUtil.i("LearningsKit init KitInitParams: " + kitInitParams);
            KitLogUtil.i("LearningsKit init isPrivacyPolicyAgreed: " + privacyPolicyAgreed);
            KitLogUtil.i("LearningsKit init privacyAgreeData: " + AbCenterUtil.toJsonString(PrivacyManager.getPrivacyAgreeData(context)));
            KitLogUtil.i("LearningsKit init userData: " + AbCenterUtil.toJsonString(PrivacyManager.getUserData(context)));

            //Initialize ModuleManager
            ModuleManager.get().init(kitInitParams);
            // ModuleManager receives kitInitParams in init before any module is initialized here.
            ModuleManager.get().initModules();

            // Without consent, privacy-dependent modules are skipped here and started later by
            // agreePrivacyPolicy.
            if (privacyPolicyAgreed) {
                ModuleManager.get().initModulesRelyPrivacy(context);
            } else {
                KitLogUtil.i("LearningsKit initModulesRelyPrivacy wait agreePrivacyPolicy");
            }
        });

    }

    /**
     * 是否需要显示隐私搜集弹框，如果返回 true, 同意后请调用 {@link LearningsKit#agreePrivacyPolicy}
     */
    public static boolean checkPrivacyUiRequired(Context context) {

        if (context == null) {
            throw new NullPointerException("context is null");
        }

        return PrivacyManager.checkPrivacyUiRequired(context);
    }

    /**
     * 用户同意隐私策略，并初始化依赖隐私的模块
     */
    public static void agreePrivacyPolicy(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        // Consent is stored first, on the caller's thread, before the module initialization is
        // posted to the UI thread.
        PrivacyManager.agreePrivacyPolicy(context);

        ThreadUtils.runOnUiThread(() ->
                ModuleManager.get().initModulesRelyPrivacy(context));
    }

    /**
     * 是否已同意隐私策略
     */
    public static boolean isPrivacyPolicyAgreed(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        return PrivacyManager.isPrivacyPolicyAgreed(context);
    }

    public static void checkCMP() {
        // Passes a null listener, so no completion callback is given to UMPManager.
        checkCMP(null);
    }

    public static void checkCMP(UMPManager.OnCMPFinishListener onCMPFinishListener) {
        ThreadUtils.runOnUiThread(() -> UMPManager.get().checkCMP(onCMPFinishListener));
    }

    /**
     * 是否需要显示UMP隐私弹窗
     */
    public static boolean checkCMPUiRequired() {
        return UMPManager.get().checkCMPUiRequired();
    }

    /**
     * 仅当{@link LearningsKit#checkCMPUiRequired()}返回true时调用，提供用户同意的UMP隐私弹窗
     */
    public static void showCMPUi(Activity activity, UMPManager.OnCMPShowListener onCMPShowListener) {

        if (activity == null) {
            throw new NullPointerException("activity is null");
        }

        ThreadUtils.runOnUiThread(() ->
                UMPManager.get().showCMPUi(activity, onCMPShowListener));
    }

    /**
     * accountId 全局设置，该方法会设置埋点、AbTest 的 accountId
     */
    public static void setAccountId(Context context, String accountId) {
        // An empty accountId is rejected with the same NullPointerException as a null one.
        if (context == null || TextUtils.isEmpty(accountId)) {
            throw new NullPointerException("context or accountId is null");
        }

        KitLogUtil.i("setAccountId: " + accountId);

        // Set in both analytics and AbTest so that both report the same account.
        AnalyzeManager.setAccountId(accountId);
        AbTestManager.getInstance().setAccountId(context, accountId);
    }

    /**
     * 隐私协议链接动态替换
     */
    public static String getLocalizedPrivacyUrl(String url) {
        // Delegates with the fixed key "hl"; KitUtil does the URL rewriting itself.
        return KitUtil.getLocalizedUrl(url, "hl");
    }

    public static void lateInitPurchase(PurchaseInitParameter parameter) {
        PurchaseModule.lateInitPurchase(parameter);
    }

    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... classes) {
        ModuleManager.get().addDisObserveActivity(classes);
    }
}
