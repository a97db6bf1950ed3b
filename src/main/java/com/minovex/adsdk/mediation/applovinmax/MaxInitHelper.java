/*
 * Sets up three ad SDKs at startup from one caller-supplied extras map: Amazon APS, then PubMatic
 * OpenWrap, then AppLovin MAX. APS and PubMatic setup run synchronously and only log their own
 * errors, so the listener hears only about MAX. It gets onSuccess from the MAX initialization
 * callback, or onError if any step of building its settings or configuration throws. MAX setup is
 * a fluent chain on one helper object that fills the SDK settings and an initialization
 * configuration before calling initialize. PubMatic setup also registers a preference listener, so
 * a later uid2_token change reaches both PubMatic and the AppLovin settings.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class MaxInitHelper {
    private static final String TAG = "ADSDK_MaxInitHelper";
    public static final String APS_APP_ID_KEY = "apsAppKey";
    private static final String KEY_DISABLE_B2B_AD_UNIT_IDS = "disable_b2b_ad_unit_ids";

    /**
     * With a null extras map, APS just skips for lack of a key, while MAX fails inside
     * disableB2BAdUnitIds and reports it through listener.onError.
     */
    public static void init(Application application, String sdkKey, Map<String, Object> extras, IInitListener listener) {
        ApsInit.init(application, extras);
        PubMaticInit.init(application);
        MaxInit.init(application, sdkKey, extras, listener);
    }

    /**
     * mAppLovinSdkSettings is only assigned in buildApplovinSdkSetting, and normalSetting,
     * disableB2BAdUnitIds, userJourney and init all dereference it, so that step must precede them
     * in the chain; privacy does not touch it and can run first.
     */
    private static class MaxInit {
        private final Application mApplication;
        private final Map<String, Object> mExtras;
        /**
         * Built by initConfiguration and read only by init, so initConfiguration must run before
         * init.
         */
        private AppLovinSdkInitializationConfiguration mConfiguration;
        private AppLovinSdkSettings mAppLovinSdkSettings;

        private MaxInit(Application application, Map<String, Object> extras) {
            mApplication = application;
            mExtras = extras;
        }

        private MaxInit buildApplovinSdkSetting() {
            // Both this call and init fetch the SDK via getInstance with the same Application, so
            // the settings changed here belong to the SDK that init later initializes.
            mAppLovinSdkSettings = AppLovinSdk.getInstance(mApplication).getSettings();

            mAppLovinSdkSettings.setExtraParameter("initialization_delay_ms", "0");
            return this;
        }

        private MaxInit privacy() {
            //facebook
            AdSettings.setDataProcessingOptions(new String[]{});

            AppLovinPrivacySettings.setHasUserConsent(true);
            // Consent is always granted; do-not-sell is the inverse of the US privacy flag, so an
            // unagreed user gets do-not-sell true.
            AppLovinPrivacySettings.setDoNotSell(!UserPrivacyConfig.isUSPrivacyAgreed());
            return this;
        }

        private MaxInit normalSetting() {
            mAppLovinSdkSettings.setVerboseLogging(BaseMinovexAd.isShowLog());

            mAppLovinSdkSettings.setMuted(AdMute.isMuteAd());
            // The token is passed as read, even when empty; later changes are pushed by
            // PubMaticInit's preference listener, which only writes non-empty tokens.
            mAppLovinSdkSettings.setExtraParameter("uid2_token", Utils.getUI2Token(mApplication));
            return this;
        }

        private MaxInit disableB2BAdUnitIds() {
            // 有密钥并且密钥不为空的情况下才设置
            if (mExtras.containsKey(KEY_DISABLE_B2B_AD_UNIT_IDS)) {
                // A value that is not a List throws ClassCastException here, and a non-String
                // element throws at the append below; neither is caught in this method, so
                // MaxInit.init turns either into onError.
                List<String> disableB2bAdUnitIdsList = (List<String>) mExtras.get(KEY_DISABLE_B2B_AD_UNIT_IDS);
                if (disableB2bAdUnitIdsList != null && !disableB2bAdUnitIdsList.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    // Joins with commas and no trailing separator: ["a","b","c"] becomes "a,b,c",
                    // because the comma is skipped at index size-1.
                    for (int i = 0; i < disableB2bAdUnitIdsList.size(); i++) {
                        sb.append(disableB2bAdUnitIdsList.get(i));
                        if (i != disableB2bAdUnitIdsList.size() - 1) {
                            sb.append(",");
                        }
                    }
                    mAppLovinSdkSettings.setExtraParameter(KEY_DISABLE_B2B_AD_UNIT_IDS, sb.toString());
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, KEY_DISABLE_B2B_AD_UNIT_IDS + ":" + sb);
                    }
                }
            }
            return this;
        }

        private MaxInit userJourney() {
            String uuid = AdUuid.get().getUuid(mApplication);
            // An empty or null uuid leaves the user identifier at whatever the SDK settings
            // already hold.
            if (!TextUtils.isEmpty(uuid)) {
                mAppLovinSdkSettings.setUserIdentifier(uuid);
            }
            return this;
        }

        private MaxInit initConfiguration(String sdkKey) {
            AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder(sdkKey)
                    .setMediationProvider("max");

            try {
                // Each pair becomes one MaxSegment, with first as the key and second as its
                // values. Any failure, such as a wrong type or a null key during unboxing, is
                // swallowed: setSegmentCollection is then never reached, so no segments are sent
                // and initialization continues.
                List<Pair<Integer, List<Integer>>> allSegments = (List<Pair<Integer, List<Integer>>>) mExtras.get("allSegments");
                if (allSegments != null) {
                    MaxSegmentCollection.Builder maxSegmentCollectionBuilder = MaxSegmentCollection.builder();
                    for (Pair<Integer, List<Integer>> pair : allSegments) {
                        maxSegmentCollectionBuilder.addSegment(new MaxSegment(pair.first, pair.second));
                    }
                    builder.setSegmentCollection(maxSegmentCollectionBuilder.build());
                }
            } catch (Throwable ignore) {
            }

            // on low-RAM devices only the listed ad unit ids are initialized
            if (ConfigTypeUtils.isLowRAMDevice()) {
                initNetworkByAdUnitId(builder);
            }

            mConfiguration = builder.build();
            return this;
        }

        /**
         * Leaves the builder untouched when the list is missing, empty or of the wrong type. The
         * cast failure is only printed, so the SDK then starts without an ad unit restriction.
         */
        private void initNetworkByAdUnitId(AppLovinSdkInitializationConfiguration.Builder builder) {
            List<String> allAdUnitIds = null;
            try {
                allAdUnitIds = (List<String>) mExtras.get("allAdUnitIds");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if (allAdUnitIds != null && !allAdUnitIds.isEmpty()) {
                LogUtil.i(TAG, "selectiveInitAdUnitId: " + allAdUnitIds);
                builder.setAdUnitIds(allAdUnitIds);
            }
        }

        private void init(IInitListener initListener) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "init Max");
                LogUtil.i(TAG, "init Max AppLovinSdkSetting: "+mAppLovinSdkSettings.toString());
                LogUtil.i(TAG, "init Max UserIdentifier: "+mAppLovinSdkSettings.getUserIdentifier());
            }
            // startTime is captured before initialize so the callback can log the elapsed time
            // once the SDK reports completion.
            long startTime = System.currentTimeMillis();
            AppLovinSdk.getInstance(mApplication).initialize(mConfiguration, configuration -> {
                if (LogUtil.isShowLog()) {
                    long endTime = System.currentTimeMillis();
                    LogUtil.i(TAG, "init Max success，cost time：" + (endTime - startTime));
                    LogUtil.i(TAG, "init Max success：" + configuration.toString());
                }
                // onSuccess is called whenever the callback runs; the returned configuration is
                // only logged, never inspected.
                initListener.onSuccess();
            });
        }

        /**
         * Any Throwable from a chain step is converted into AdapterInitFail carrying the exception
         * message, so the caller always gets onError instead of an exception.
         */
        private static void init(Application application, String sdkKey, Map<String, Object> extras, IInitListener listener) {
            try {
                new MaxInit(application, extras)
                        .privacy()
                        .buildApplovinSdkSetting()
                        .normalSetting()
                        .disableB2BAdUnitIds()
                        .userJourney()
                        .initConfiguration(sdkKey)
                        .init(listener);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e(TAG, "init Max exception = " + throwable.getMessage());
                listener.onError(AdError.AdapterInitFail.createExtraMsgError(throwable.getMessage()));
            }
        }
    }

    private static class ApsInit {
        private static void init(Application application, Map<String, Object> extras) {
            LogUtil.i(TAG, "init Aps");
            try {
                String apsAppKey = null;
                try {
                    // A non-String value throws ClassCastException inside this inner try, which
                    // leaves apsAppKey null, so the empty check below skips APS.
                    if (extras.containsKey(APS_APP_ID_KEY)) {
                        apsAppKey = (String) extras.get(APS_APP_ID_KEY);
                    }
                } catch (Throwable throwable) {
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "init Aps get attachNetWorkInfo failed：" + throwable);
                    }
                }

                //initialize the Amazon Ads SDK
                if (TextUtils.isEmpty(apsAppKey)) {
                    LogUtil.i(TAG, "init Aps fail apsAppKey is null");
                    return;
                }
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "init Aps：" + apsAppKey);
                }

                AdRegistration.enableTesting(BaseMinovexAd.isTestMode());
                AdRegistration.enableLogging(BaseMinovexAd.isShowLog());
                AdRegistration.getInstance(apsAppKey, application);
                String[] mraidSupportedVersions = new String[]{ // Include MRAID versions that your app supports.
                        "1.0",
                        "2.0",
                        "3.0"
                };
                AdRegistration.setMRAIDSupportedVersions(mraidSupportedVersions);

                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

                AdRegistration.addCustomAttribute("ageRange", String.valueOf(3));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e(TAG, "init Aps exception = " + throwable.getMessage());
            }
        }
    }

    private static class PubMaticInit {
        // SharedPreferences holds its change listeners weakly: this keeps the uid2_token one for the SDK's life.
        private static SharedPreferences.OnSharedPreferenceChangeListener sUid2TokenListener;
        private final Application mApplication;

        private PubMaticInit(Application application){
            mApplication = application;
        }

        private PubMaticInit storeURL(){
            POBApplicationInfo applicationInfo = new POBApplicationInfo();
            try {
                String packageName = mApplication.getPackageName();
                String storeURL;
                // A package name ending in ".amz" gets an Amazon app store link; any other name,
                // including an empty one, gets a Google Play link.
                if (!TextUtils.isEmpty(packageName) && packageName.endsWith(".amz")) {
                    storeURL = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                } else {
                    storeURL = "https://play.google.com/store/apps/details?id=" + packageName;
                }
                applicationInfo.setStoreURL(new URL(storeURL));
                LogUtil.i(TAG, "init PubMatic，add storeURL："+storeURL);
            } catch (Throwable throwable) {
                // If building the URL fails, the application info is still set below, just without
                // a store URL.
                throwable.printStackTrace();
            }
            OpenWrapSDK.setApplicationInfo(applicationInfo);
            return this;
        }

        private void normalSetting(){
            // OpenWrap logging follows the SDK-wide log switch: All when logs are shown, Off
            // otherwise.
            OpenWrapSDK.setLogLevel(BaseMinovexAd.isShowLog() ? OpenWrapSDK.LogLevel.All : OpenWrapSDK.LogLevel.Off);

            //Allow or restrict OpenWrap SDK from accessing location.
            OpenWrapSDK.allowLocationAccess(false);
        }

        private void registerOnSharedPreferenceChange() {
            try {
                // The listener fires on every change to the ad SDK preferences but acts only when
                // the changed key is uid2_token.
                sUid2TokenListener = (sharedPreferences, key) -> {
                    if ("uid2_token".equals(key)) {
                        doAddExternalUserId();
                    }
                };
                SharedProxy.getAdSdkSharedProxy(mApplication).getSp().registerOnSharedPreferenceChangeListener(sUid2TokenListener);
            } catch (Throwable ignore) {
            }
        }

        /**
         * Only a non-empty token is applied, so clearing the preference leaves the previously set
         * values in both SDKs. The token goes to AppLovin as an extra parameter and to OpenWrap as
         * an external user id with source "uidapi.com" and atype 2.
         */
        private void doAddExternalUserId(){
            try {
                String uid2Token = Utils.getUI2Token(mApplication);
                if (!TextUtils.isEmpty(uid2Token)) {
                    AppLovinSdk.getInstance(mApplication).getSettings().setExtraParameter("uid2_token", uid2Token);

                    POBExternalUserId eid = new POBExternalUserId("uidapi.com", uid2Token);
                    eid.setAtype(2);
                    OpenWrapSDK.addExternalUserId(eid);
                }
            } catch (Throwable ignore) {
            }
        }

        private PubMaticInit uid2TokenSetting(){
            try {
                // Registering before reading the current token means a token written after
                // registration is still delivered by the listener.
                registerOnSharedPreferenceChange();
                doAddExternalUserId();
            } catch (Throwable ignore) {
            }

            return this;
        }

        private static void init(Application application) {
            LogUtil.i(TAG, "init PubMatic");
            try {
                // normalSetting returns void, so it has to end the chain; failures in storeURL or
                // normalSetting are only logged, like APS.
                new PubMaticInit(application)
                        .storeURL()
                        .uid2TokenSetting()
                        .normalSetting();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e(TAG, "init PubMatic exception = " + throwable.getMessage());
            }
        }
    }
}
