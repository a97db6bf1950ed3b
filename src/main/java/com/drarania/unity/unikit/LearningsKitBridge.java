/*
 * Starts the kit from Unity and passes privacy, consent and account calls through to it, then
 * relays the kit's module events back to Unity. initialize reads a JSON string into
 * KitBridgeInitParams and copies each field into a KitInitParams builder. It also registers a
 * KitInitListener whose callbacks forward to the AbTest, Ad, Purchase, Push and UserTag bridges.
 * The consent calls have no listener type, so their results reach Unity as messages to the object
 * named by UNITY_MESSAGE_RECEIVER. lateInitPurchase repeats the purchase part of that setup from
 * its own JSON string on the UI thread. It reports through the same PurchaseModuleBridge methods,
 * so Unity gets one event path either way.
 */
package com.drarania.unity.unikit;

import android.app.Activity;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.listener.ConnectedCallback;
import com.drarania.unikit.LearningsKitUnity;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.KitTaskManager;
import com.drarania.unity.unikit.module.AbTestModuleBridge;
import com.drarania.unity.unikit.module.AdModuleBridge;
import com.drarania.unity.unikit.module.PurchaseModuleBridge;
import com.drarania.unity.unikit.module.PushModuleBridge;
import com.drarania.unity.unikit.module.UserTagModuleBridge;
import com.drarania.unity.unikit.util.UnityLogUtil;
import com.drarania.unity.unikit.util.UnityUtil;
import com.drarania.usertag.util.GsonUtils;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;

import java.util.Map;

public class LearningsKitBridge {

    /**
     * Unity object that receives the consent messages sent by checkCMP and showCMPUi. It is the
     * first argument to unitySendMessage, so it has to match the object name on the Unity side.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "LearningsKitReceiver";

    public static final String TAG = "Bridge_LearningsKit";

    /**
     * paramsJson is parsed with Gson into KitBridgeInitParams. privacyAgreed is passed unchanged to
     * LearningsKitUnity.initialize.
     */
    public static void initialize(String paramsJson, boolean privacyAgreed) {
        // Gson maps the JSON keys onto the KitBridgeInitParams fields, and keys that are absent
        // keep the field defaults. A null or empty paramsJson makes Gson return null, and the next
        // line then throws a NullPointerException before anything is set up.
        KitBridgeInitParams params = GsonUtils.getGson().fromJson(paramsJson, KitBridgeInitParams.class);
        // The log switch is set first so that the guarded log just below, and later guarded logs
        // in this class, follow the value from this call.
        UnityLogUtil.setShowLog(params.isShowLog());
        if (UnityLogUtil.isShowLog()) {
            UnityLogUtil.i(TAG, "initialize paramsJson: " + paramsJson);
        }


        // The Activity is handed to the builder together with the production id.
        final Activity activity = UnityUtil.getContext();
        // Fields are copied one to one. A field added to KitBridgeInitParams has no effect until a
        // matching setter call is added to this chain.
        KitInitParams initParams = new KitInitParams.Builder(params.getProductionId(), activity)
                .setDebug(params.isDebug())
                .setShowLog(params.isShowLog())
                .setUpdateByAccountId(params.isUpdateByAccountId())
                .setSwitchAdConfig(params.isSwitchAdConfig())
                .setGRTChannelRule(params.isGRTChannelRule())
                .setFirstOpenTime(params.getFirstOpenTime())
                .setFilterGroupKeyList(params.getFilterGroupKeyList())
                .setPurchaseCustomVerify(params.isPurchaseCustomVerify())
                .setLateInitPurchase(params.isLateInitPurchase())
                .setEntitledProductList(params.getEntitledProductList())
                .setConsumableProductList(params.getConsumableProductList())
                .setSubscriptionProductList(params.getSubscriptionProductList())
                .setVariableTags(params.getVariableTags())
                .setVariableListTags(params.getVariableListTags())
                .setFixedTags(params.getFixedTags())
                .setFixedListTags(params.getFixedListTags())
                .setInitListener(new KitInitListener() {
                    @Override
                    public void onAbTestInit(Map<String, Object> map) {
                        // AbTest 初始化成功
                        AbTestModuleBridge.onAbTestInit(map);
                    }

                    @Override
                    public void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> map) {
                        // AbTest 结果更新
                        AbTestModuleBridge.onAbTestResultUpdate(updateType, map);
                    }

                    @Override
                    public void onAbTestRemoteConfigResult() {
                        // 远程配置拉取结果回调
                        AbTestModuleBridge.onAbTestRemoteConfigResult();
                    }

                    @Override
                    public void onAdInitSuccess() {
                        // 广告初始化成功
                        AdModuleBridge.onAdInitSuccess();
                    }

                    @Override
                    public void onAdInitError(AdError adError) {
                        // 广告初始化失败
                        AdModuleBridge.onAdInitError(adError);
                    }

                    // Among the analyze callbacks, only init success does anything. It marks the
                    // task key as ready to deal in KitTaskManager.
                    @Override
                    public void onAnalyzeInitSuccess() {
                        // 分析模块初始化成功
                        KitTaskManager.get().markTaskCanDeal("task_key_af_can_callback");
                    }

                    // Attribution results are received here but are not passed on to Unity. The
                    // failure callback below does the same.
                    @Override
                    public void onAnalyzeAfCallbackSuccess(Map<String, String> map) {
                        //  AppsFlyer归因信息获取成功
                    }

                    @Override
                    public void onAnalyzeAfCallbackFail(String s) {
                        //  AppsFlyer归因信息获取失败
                    }

                    // GRT init success is not forwarded, so Unity gets no event for it.
                    @Override
                    public void onGrtInitSuccess() {
                        // GRT 初始化成功
                    }

                    // These three purchase callbacks call the same PurchaseModuleBridge methods as
                    // the ConnectedCallback and restore listener in lateInitPurchase.
                    @Override
                    public void onPurchaseInitSuccess() {
                        // Purchase 初始化成功
                        PurchaseModuleBridge.onPurchaseInitSuccess();
                    }

                    @Override
                    public void onPurchaseInitFail(PurchaseError purchaseError) {
                        // Purchase 初始化失败
                        PurchaseModuleBridge.onPurchaseInitFail(purchaseError);
                    }

                    @Override
                    public void onPurchaseRestored(PurchaseData purchaseData) {
                        // 恢复购买
                        PurchaseModuleBridge.onPurchaseRestored(purchaseData);
                    }

                    @Override
                    public void onPushInitSuccess() {
                        // Push 初始化成功
                        PushModuleBridge.onPushInitSuccess();
                    }

                    @Override
                    public void onUserTagInitSuccess() {
                        // UserTag 初始化成功
                        UserTagModuleBridge.onUserTagInitSuccess();
                    }
                })
                .build();
        // Called last, so the listener is already attached to initParams when the kit receives
        // them. privacyAgreed is not read anywhere else in this method.
        LearningsKitUnity.initialize(initParams, privacyAgreed);
    }

    /**
     * Uses the current Activity. The call is logged without the isShowLog guard that setAccountId
     * uses.
     */
    public static boolean checkPrivacyUiRequired() {
        UnityLogUtil.i(TAG, "checkPrivacyUiRequired");
        return LearningsKitUnity.checkPrivacyUiRequired(UnityUtil.getContext());
    }

    public static void agreePrivacyPolicy() {
        UnityLogUtil.i(TAG, "agreePrivacyPolicy");
        LearningsKitUnity.agreePrivacyPolicy(UnityUtil.getContext());
    }

    public static boolean isPrivacyPolicyAgreed() {
        UnityLogUtil.i(TAG, "isPrivacyPolicyAgreed");
        return LearningsKitUnity.isPrivacyPolicyAgreed(UnityUtil.getContext());
    }

    /**
     * Returns nothing. The outcome reaches Unity only as an OnCMPFinish message with an empty
     * payload, sent from the callback.
     */
    public static void checkCMP() {
        UnityLogUtil.i(TAG, "checkCMP");
        LearningsKitUnity.checkCMP(() -> UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnCMPFinish", ""));
    }

    public static boolean checkCMPUiRequired() {
        UnityLogUtil.i(TAG, "checkCMPUiRequired");
        return LearningsKitUnity.checkCMPUiRequired();
    }

    /**
     * Only the error path is reported, as OnShowCMPUiError with an empty payload. Unity receives
     * nothing when the UI shows normally.
     */
    public static void showCMPUi() {
        UnityLogUtil.i(TAG, "showCMPUi");
        LearningsKitUnity.showCMPUi(UnityUtil.getContext(), () -> UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnShowCMPUiError", ""));
    }

    /**
     * The account id is written to the log only when logging is on, and is then passed to the kit
     * with the current Activity.
     */
    public static void setAccountId(String accountId) {
        if (UnityLogUtil.isShowLog()) {
            UnityLogUtil.i(TAG, "setAccountId: " + accountId);
        }
        LearningsKitUnity.setAccountId(UnityUtil.getContext(), accountId);
    }

    public static String getLocalizedPrivacyUrl(String url) {
        return LearningsKitUnity.getLocalizedPrivacyUrl(url);
    }

    /**
     * The work is posted to the UI thread, so parsing and the kit call may run after this method
     * returns. The JSON has the same KitBridgeInitParams shape as for initialize, but only the
     * product lists, log and debug flags, custom verify and production id are read. A null or
     * empty string ends in a NullPointerException inside the posted task.
     */
    public static void lateInitPurchase(String paramsJson) {
        UnityUtil.runOnUiThread(() -> {
            final Activity activity = UnityUtil.getContext();

            KitBridgeInitParams params = GsonUtils.getGson().fromJson(paramsJson, KitBridgeInitParams.class);
            if (UnityLogUtil.isShowLog()) {
                UnityLogUtil.i(TAG, "lateInitPurchase paramsJson: " + paramsJson);
            }

            // Unlike initialize, this builder is given the production id through a setter rather
            // than the constructor.
            PurchaseInitParameter initParams = new PurchaseInitParameter.Builder(activity)
                    .setSubscriptionProductList(params.getSubscriptionProductList())
                    .setEntitledProductList(params.getEntitledProductList())
                    .setConsumableProductList(params.getConsumableProductList())
                    .setShowLog(params.isShowLog())
                    .setDebug(params.isDebug())
                    .setCustomVerify(params.isPurchaseCustomVerify())
                    .setProductionId(params.getProductionId())
                    // 可监测恢复购买
                    .setPurchaseRestoredListener(PurchaseModuleBridge::onPurchaseRestored)
                    // Purchase初始化结果回调
                    .setConnectedCallback(new ConnectedCallback() {
                        @Override
                        public void onSuccess() {
                            // Purchase 初始化成功
                            PurchaseModuleBridge.onPurchaseInitSuccess();
                        }

                        @Override
                        public void onFail(PurchaseError purchaseError) {
                            // Purchase 初始化失败
                            PurchaseModuleBridge.onPurchaseInitFail(purchaseError);
                        }
                    })
                    .build();
            // This call happens only after the builder is complete, so both callbacks are set
            // before the kit receives the parameters.
            LearningsKitUnity.lateInitPurchase(initParams);
        });
    }
}
