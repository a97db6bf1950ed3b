/*
 * Unity variant of LearningsKit.initialize. It runs the same sequence: the log flag and a
 * synchronous privacy merge, then on the UI thread the sanctions check, UMP setup and module
 * setup. The difference is that it sets up modules through initModulesForUnity instead of
 * initModules. Because it is static, this initialize hides the parent's method rather than
 * overriding it, so the class named at the call site decides which one runs.
 */
package com.drarania.unikit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.unikit.compliance.SanctionsChecker;
import com.drarania.unikit.module.ModuleManager;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.PrivacyManager;
import com.drarania.unikit.privacy.UMPManager;
import com.drarania.unikit.util.KitLogUtil;
import com.drarania.usertag.util.ThreadUtils;

/**
 * unity 项目调用类
 */
public class LearningsKitUnity extends LearningsKit {


    /**
     * LearningsKit 初始化（Unity）
     *
     * @param mergeResult 传给 {@link PrivacyManager#mergePrivacyResult} 的隐私合并参数
     */
    public static void initialize(@NonNull KitInitParams kitInitParams, boolean mergeResult) {
        // There is no explicit null check here, so a null kitInitParams fails with a
        // NullPointerException on this call.
        KitLogUtil.setShowLog(kitInitParams.isShowLog());
        final Context context = kitInitParams.getContext();

        PrivacyManager.mergePrivacyResult(context, mergeResult);


        ThreadUtils.runOnUiThread(() -> {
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
            // Unity-specific module setup. Privacy-dependent modules still wait for the same
            // consent check as in LearningsKit.
            ModuleManager.get().initModulesForUnity();

            if (privacyPolicyAgreed) {
                ModuleManager.get().initModulesRelyPrivacy(context);
            } else {
                KitLogUtil.i("LearningsKit initModulesRelyPrivacy wait agreePrivacyPolicy");
            }
        });
    }
}
