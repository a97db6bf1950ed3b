/*
 * Holds the settings for starting the kit's analytics, A/B test, push, user tag, purchase and ad
 * parts, and the listener for their results. A caller builds it in three steps: it creates a
 * Builder with a production id and a Context, chains any setters, then calls build(). build()
 * checks the required values before the private constructor copies every Builder field into the
 * new object. After that the object exposes its values only through getters. Maps, lists and
 * callback objects are stored as the same references the caller passed in, so changes the caller
 * makes to them later show through the getters.
 */
package com.drarania.unikit.params;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.usertag.util.PackageUtils;
import com.minovex.push.local.notification.IDisplayNotification;
import com.minovex.push.notification.IDisplayPush;
import com.minovex.push.permission.IPushPermissionCustomUI;

import java.util.List;
import java.util.Map;

/**
 * Instances come only from Builder.build(), because the constructor is private. The class has no
 * setters, so its fields keep their built values for the life of the object.
 */
public class KitInitParams {

    /** 项目生产id */
    private String productionId;
    /** 上下文 */
    private Context context;

    /**
     * 是否为调试模式
     *
     * <p> 注意： release 包不能设置成 true
     */
    private boolean isDebug;

    /**
     * 是否打印日志
     */
    private boolean isShowLog;

    /**
     * 是否采用 accountId 更新用户特征标签
     */
    private boolean isUpdateByAccountId;

    /**
     * 是否切换广告配置
     */
    private boolean isSwitchAdConfig;

    /**
     * GRT 渠道规则开关
     */
    private boolean isGRTChannelRule;

    /** 应用程序第一次打开时间 */
    private long firstOpenTime;

    /** 单值用户特征标签 */
    private Map<String, String> variableTags;

    /** 数组用户特征标签 */
    private Map<String, List<String>> variableListTags;

    /** 单值静态用户特征标签 */
    private Map<String, String> fixedTags;

    /** 数组静态用户特征标签 */
    private Map<String, List<String>> fixedListTags;

    /** Analyze Key ID */
    private String analyzeKeyId;

    /** Analyze Secret */
    private String analyzeSecret;

    /** Analyze(AppsFlyer) Dev Key */
    private String analyzeAfDevKey;

    /** Analyze(TikTok) AppId */
    private String analyzeTTAppId;

    /** Analyze(TikTok) AppSecret */
    private String analyzeTTAppSecret;

    /** Push ApiKey */
    private String pushApiKey;

    /** Push Secret */
    private String pushSecret;

    /** Push 小图标资源id */
    private int smallIconResId;

    /**
     * 通知小图标背景色
     */
    private String smallIconBgColor;

    /**
     * 筛选获取 filterGroupKeyList 中的渠道参数
     */
    private List<String> filterGroupKeyList;

    /** 订阅权益商品于 play console 中的 id 集合 */
    private List<String> entitledProductList;

    /** 一次性商品于 play console 中的 id 集合 */
    private List<String> consumableProductList;

    /** 订阅商品于 play console 中的 id 集合 */
    private List<String> subscriptionProductList;

    /** 是否自行实现 Purchase 校验 */
    private boolean isPurchaseCustomVerify;

    /** 是否延迟初始化 Purchase 模块 */
    private boolean isLateInitPurchase;

    /** 本地消息展示的接口 */
    private IDisplayNotification localNotification;

    /** 远端消息展示的接口 */
    private IDisplayPush remoteNotification;

    /** Push 通知权限申请自定义化 UI */
    private IPushPermissionCustomUI pushPermissionCustomUI;

    /** 初始化状态监听 */
    private KitInitListener kitInitListener;

    /**
     * Each Builder field is copied one to one. A field added to both classes must also be assigned
     * here, or it keeps its Java default (false, 0 or null) in the built object. The order of the
     * assignments has no effect.
     */
    private KitInitParams(Builder builder) {
        productionId = builder.productionId;
        context = builder.context;
        isDebug = builder.isDebug;
        isShowLog = builder.isShowLog;
        isUpdateByAccountId = builder.isUpdateByAccountId;
        isSwitchAdConfig = builder.isSwitchAdConfig;
        isGRTChannelRule = builder.isGRTChannelRule;
        firstOpenTime = builder.firstOpenTime;
        variableTags = builder.variableTags;
        variableListTags = builder.variableListTags;
        fixedTags = builder.fixedTags;
        fixedListTags = builder.fixedListTags;
        analyzeKeyId = builder.analyzeKeyId;
        analyzeSecret = builder.analyzeSecret;
        analyzeAfDevKey = builder.analyzeAfDevKey;
        pushApiKey = builder.pushApiKey;
        pushSecret = builder.pushSecret;
        smallIconResId = builder.smallIconResId;
        smallIconBgColor = builder.smallIconBgColor;
        filterGroupKeyList = builder.filterGroupKeyList;
        entitledProductList = builder.entitledProductList;
        consumableProductList = builder.consumableProductList;
        subscriptionProductList = builder.subscriptionProductList;
        isPurchaseCustomVerify = builder.isPurchaseCustomVerify;
        isLateInitPurchase = builder.isLateInitPurchase;
        localNotification = builder.localNotification;
        remoteNotification = builder.remoteNotification;
        pushPermissionCustomUI = builder.pushPermissionCustomUI;
        kitInitListener = builder.kitInitListener;
        analyzeTTAppId = builder.analyzeTTAppId;
        analyzeTTAppSecret = builder.analyzeTTAppSecret;
    }

    @Override
    public String toString() {
        // The text holds one field per line, with null values printed as "null" and maps and lists
        // printed by their own toString. It leaves out context, localNotification,
        // remoteNotification, pushPermissionCustomUI and kitInitListener.
        return "KitInitParams{\n" +
                "productionId = '" + productionId + '\n' +
                "isDebug = " + isDebug + '\n' +
                "isShowLog = " + isShowLog + '\n' +
                "isUpdateByAccountId = " + isUpdateByAccountId + '\n' +
                "isSwitchAdConfig = " + isSwitchAdConfig + '\n' +
                "isGRTChannelRule = " + isGRTChannelRule + '\n' +
                "firstOpenTime = " + firstOpenTime + '\n' +
                "variableTags = " + variableTags + '\n' +
                "variableListTags = " + variableListTags + '\n' +
                "fixedTags = " + fixedTags + '\n' +
                "fixedListTags = " + fixedListTags + '\n' +
                "analyzeKeyId = '" + analyzeKeyId + '\'' + '\n' +
                "analyzeSecret = '" + analyzeSecret + '\'' + '\n' +
                "analyzeAfDevKey = '" + analyzeAfDevKey + '\'' + '\n' +
                "analyzeTTAppId = '" + analyzeTTAppId + '\'' + '\n' +
                "analyzeTTAppSecret = '" + analyzeTTAppSecret + '\'' + '\n' +
                "pushApiKey = '" + pushApiKey + '\'' + '\n' +
                "pushSecret = '" + pushSecret + '\'' + '\n' +
                "smallIconResId = " + smallIconResId + '\n' +
                "smallIconBgColor = '" + smallIconBgColor + '\'' + '\n' +
                "filterGroupKeyList = " + filterGroupKeyList + '\n' +
                "entitledProductList = " + entitledProductList + '\n' +
                "consumableProductList = " + consumableProductList + '\n' +
                "subscriptionProductList = " + subscriptionProductList + '\n' +
                "isPurchaseCustomVerify = " + isPurchaseCustomVerify + '\n' +
                "isLateInitPurchase = " + isLateInitPurchase + '\n' +
                '}';
    }

    /**
     * The Builder collects values before validation. productionId and context are final and set
     * only by the constructor. All other fields start at false, 0 or null until a setter is
     * called. A setter may be called any number of times in any order, and the last call wins.
     * Each setter returns this, so calls can be chained.
     */
    public static class Builder {

        private final String productionId;
        private final Context context;
        private boolean isDebug;
        private boolean isShowLog;
        private boolean isUpdateByAccountId;
        private boolean isSwitchAdConfig;
        private boolean isGRTChannelRule;
        private long firstOpenTime;
        private Map<String, String> variableTags;
        private Map<String, List<String>> variableListTags;
        private Map<String, String> fixedTags;
        private Map<String, List<String>> fixedListTags;
        private String analyzeKeyId;
        private String analyzeSecret;
        private String analyzeAfDevKey;
        private String analyzeTTAppId;
        private String analyzeTTAppSecret;
        private String pushApiKey;
        private String pushSecret;
        private int smallIconResId;
        private String smallIconBgColor;
        private List<String> filterGroupKeyList;
        private List<String> entitledProductList;
        private List<String> consumableProductList;
        private List<String> subscriptionProductList;
        private boolean isPurchaseCustomVerify;
        private boolean isLateInitPurchase;
        private IDisplayNotification localNotification;
        private IDisplayPush remoteNotification;
        private IPushPermissionCustomUI pushPermissionCustomUI;
        private KitInitListener kitInitListener;

        /**
         * context.getApplicationContext() is called at once, so a null context throws
         * NullPointerException here rather than in build(). Only the application-level context is
         * kept, not the Activity or other Context passed in. build() still checks for null in case
         * getApplicationContext() returned null.
         */
        public Builder(String productionId, Context context) {
            this.productionId = productionId;
            this.context = context.getApplicationContext();
        }

        public Builder setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            isShowLog = showLog;
            return this;
        }

        public Builder setUpdateByAccountId(boolean updateByAccountId) {
            isUpdateByAccountId = updateByAccountId;
            return this;
        }

        public Builder setSwitchAdConfig(boolean switchAdConfig) {
            isSwitchAdConfig = switchAdConfig;
            return this;
        }

        public Builder setGRTChannelRule(boolean GRTChannelRule) {
            isGRTChannelRule = GRTChannelRule;
            return this;
        }

        /**
         * This value must be positive by the time build() runs. If the setter is never called, the
         * field stays at 0 and build() throws.
         */
        public Builder setFirstOpenTime(long firstOpenTime) {
            this.firstOpenTime = firstOpenTime;
            return this;
        }

        /**
         * The map is kept by reference and not checked. A null or empty map is accepted and later
         * returned unchanged by getVariableTags().
         */
        public Builder setVariableTags(Map<String, String> variableTags) {
            this.variableTags = variableTags;
            return this;
        }

        public Builder setVariableListTags(Map<String, List<String>> variableListTags) {
            this.variableListTags = variableListTags;
            return this;
        }

        public Builder setFixedTags(Map<String, String> fixedTags) {
            this.fixedTags = fixedTags;
            return this;
        }

        public Builder setFixedListTags(Map<String, List<String>> fixedListTags) {
            this.fixedListTags = fixedListTags;
            return this;
        }

        public Builder setAnalyzeKeyId(String analyzeKeyId) {
            this.analyzeKeyId = analyzeKeyId;
            return this;
        }

        public Builder setAnalyzeSecret(String analyzeSecret) {
            this.analyzeSecret = analyzeSecret;
            return this;
        }

        public Builder setAnalyzeAfDevKey(String analyzeAfDevKey) {
            this.analyzeAfDevKey = analyzeAfDevKey;
            return this;
        }

        public Builder setPushApiKey(String minovexApiKey) {
            this.pushApiKey = minovexApiKey;
            return this;
        }

        public Builder setPushSecret(String minovexSecret) {
            this.pushSecret = minovexSecret;
            return this;
        }

        /**
         * The resource id is not checked. If this setter is never called, the id stays at 0.
         */
        public Builder setSmallIconResId(int smallIconResId) {
            this.smallIconResId = smallIconResId;
            return this;
        }

        /**
         * The color is stored as the raw string and is not parsed or checked here.
         */
        public Builder setSmallIconBgColor(String smallIconBgColor) {
            this.smallIconBgColor = smallIconBgColor;
            return this;
        }

        /**
         * The list is kept by reference. Leaving it unset gives null from getFilterGroupKeyList(),
         * not an empty list.
         */
        public Builder setFilterGroupKeyList(List<String> filterGroupKeyList) {
            this.filterGroupKeyList = filterGroupKeyList;
            return this;
        }

        public Builder setEntitledProductList(List<String> entitledProductList) {
            this.entitledProductList = entitledProductList;
            return this;
        }

        public Builder setConsumableProductList(List<String> consumableProductList) {
            this.consumableProductList = consumableProductList;
            return this;
        }

        public Builder setSubscriptionProductList(List<String> subscriptionProductList) {
            this.subscriptionProductList = subscriptionProductList;
            return this;
        }

        /**
         * This only records the flag. Nothing in this file acts on it.
         */
        public Builder setPurchaseCustomVerify(boolean purchaseCustomVerify) {
            this.isPurchaseCustomVerify = purchaseCustomVerify;
            return this;
        }

        /**
         * Like the other purchase flags, this only records the choice, and the default is false.
         */
        public Builder setLateInitPurchase(boolean purchaseLateInit) {
            this.isLateInitPurchase = purchaseLateInit;
            return this;
        }

        public Builder setLocalNotification(IDisplayNotification localNotification) {
            this.localNotification = localNotification;
            return this;
        }

        public Builder setRemoteNotification(IDisplayPush remoteNotification) {
            this.remoteNotification = remoteNotification;
            return this;
        }

        public Builder setPushPermissionCustomUI(IPushPermissionCustomUI pushPermissionCustomUI) {
            this.pushPermissionCustomUI = pushPermissionCustomUI;
            return this;
        }

        /**
         * The listener is stored as given. If it is never set, getInitListener() returns null.
         */
        public Builder setInitListener(KitInitListener initListener) {
            this.kitInitListener = initListener;
            return this;
        }

        public Builder setAnalyzeTTAppId(String analyzeTTAppId) {
            this.analyzeTTAppId = analyzeTTAppId;
            return this;
        }

        public Builder setAnalyzeTTAppSecret(String analyzeTTAppSecret) {
            this.analyzeTTAppSecret = analyzeTTAppSecret;
            return this;
        }

        /**
         * The checks run in a fixed order, and the first failure stops the build. First a null
         * context, then an empty productionId, then a firstOpenTime that is not positive, then a
         * release build with debug on. For example, new Builder("p1", ctx).setDebug(true).build()
         * with firstOpenTime unset fails on the third check with NullPointerException. In that
         * case the release check is never reached.
         */
        public KitInitParams build() {
            if (context == null) {
                throw new NullPointerException("context must set, use Builder(Context context)");
            }
            // TextUtils.isEmpty is true for both null and "", so either value throws
            // IllegalArgumentException.
            if (TextUtils.isEmpty(productionId)) {
                throw new IllegalArgumentException("productionId must set, use setProductionId(String productionId)");
            }
            // Both 0 (the unset default) and negative values fail, and the exception thrown is
            // NullPointerException, not IllegalArgumentException. For example,
            // setFirstOpenTime(-1) is rejected here.
            if (firstOpenTime <= 0) {
                throw new NullPointerException("installTime must set, use setInstallTime(long installTime)");
            }
            // This check uses the context, so it must stay after the null-context check. It only
            // fails when PackageUtils.isApkInRelease reports a release build and isDebug is true.
            // A debug build may use either isDebug value.
            if (PackageUtils.isApkInRelease(context) && this.isDebug) {
                throw new RuntimeException("Apk is release，But isDebug = true，the correct isDebug must be false");
            }

            // The Builder is not reset by this call, so it can build again. Later setter calls do
            // not change objects already built. Collections passed to setters are shared by every
            // object built from this Builder.
            return new KitInitParams(this);
        }
    }

    public String getProductionId() {
        return productionId;
    }

    /**
     * This is the application context taken in the Builder constructor, and build() has already
     * rejected null.
     */
    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public boolean isUpdateByAccountId() {
        return isUpdateByAccountId;
    }

    public boolean isSwitchAdConfig() {
        return isSwitchAdConfig;
    }

    public boolean isGRTChannelRule() {
        return isGRTChannelRule;
    }

    /**
     * The value is always positive, because build() rejects anything at or below zero.
     */
    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    /**
     * The same map instance given to setVariableTags is returned, or null if it was never set. The
     * other tag getters below behave the same way.
     */
    public Map<String, String> getVariableTags() {
        return variableTags;
    }

    public Map<String, List<String>> getVariableListTags() {
        return variableListTags;
    }

    public Map<String, String> getFixedTags() {
        return fixedTags;
    }

    public Map<String, List<String>> getFixedListTags() {
        return fixedListTags;
    }

    public String getAnalyzeKeyId() {
        return analyzeKeyId;
    }

    public String getAnalyzeSecret() {
        return analyzeSecret;
    }

    public String getAnalyzeAfDevKey() {
        return analyzeAfDevKey;
    }

    public String getPushApiKey() {
        return pushApiKey;
    }

    public String getPushSecret() {
        return pushSecret;
    }

    /**
     * The value is 0 when setSmallIconResId was never called.
     */
    public int getSmallIconResId() {
        return smallIconResId;
    }

    public String getSmallIconBgColor() {
        return smallIconBgColor;
    }

    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    /**
     * Each of the three product lists may be null, independently of the others, when its setter
     * was not called.
     */
    public List<String> getEntitledProductList() {
        return entitledProductList;
    }

    public List<String> getConsumableProductList() {
        return consumableProductList;
    }

    public List<String> getSubscriptionProductList() {
        return subscriptionProductList;
    }

    public boolean isPurchaseCustomVerify() {
        return isPurchaseCustomVerify;
    }

    public boolean isLateInitPurchase() {
        return isLateInitPurchase;
    }

    /**
     * The value is null unless setLocalNotification was called. The remote-notification and
     * permission-UI getters follow the same rule.
     */
    public IDisplayNotification getLocalNotification() {
        return localNotification;
    }

    public IDisplayPush getRemoteNotification() {
        return remoteNotification;
    }

    public IPushPermissionCustomUI getPushPermissionCustomUI() {
        return pushPermissionCustomUI;
    }

    /**
     * The value is null when setInitListener was never called, since build() does not require a
     * listener.
     */
    public KitInitListener getInitListener() {
        return kitInitListener;
    }

    /**
     * The two TikTok values are optional. build() checks neither of them, so they may be null.
     */
    public String getAnalyzeTTAppId() {
        return analyzeTTAppId;
    }

    public String getAnalyzeTTAppSecret() {
        return analyzeTTAppSecret;
    }
}
