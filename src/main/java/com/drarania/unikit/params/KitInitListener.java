package com.drarania.unikit.params;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;

import java.util.Map;

/**
 * Callbacks that report how each module's setup went. Analyze, AbTest and Purchase also pass
 * results on. Which thread calls them, and whether a module calls them at all, is up to that
 * module.
 */
public interface KitInitListener {

    /** Analyze - 初始化成功回调 */
    void onAnalyzeInitSuccess();

    /** Analyze - AppsFlyer 回调成功 */
    void onAnalyzeAfCallbackSuccess(Map<String, String> conversionData);

    /** Analyze - AppsFlyer 回调失败 */
    void onAnalyzeAfCallbackFail(String failedReason);

    /** AbTest - 初始化回调 */
    void onAbTestInit(Map<String, Object> abTestParams);

    /** AbTest - 拉取远端配置结果回调 */
    void onAbTestRemoteConfigResult();

    /** AbTest - 更新参数回调 */
    void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> abTestParams);

    /** GRT - 初始化成功回调 */
    void onGrtInitSuccess();

    /** Pushes - 初始化成功回调 */
    void onPushInitSuccess();

    /** UserTag - 初始化成功回调 */
    void onUserTagInitSuccess();

    /** Purchase - 初始化成功回调 */
    void onPurchaseInitSuccess();

    /** Purchase - 初始化错误返回 */
    void onPurchaseInitFail(PurchaseError error);

    /** Purchase - 初始化时回调已恢复的订单信息 */
    void onPurchaseRestored(PurchaseData purchaseData);

    /** ADSdk - 初始化成功回调 */
    void onAdInitSuccess();

    /** ADSdk - 初始化错误返回 */
    void onAdInitError(AdError adError);

}
