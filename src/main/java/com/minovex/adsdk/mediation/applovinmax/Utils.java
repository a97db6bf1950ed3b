/*
 * Converts AppLovin MAX ad objects and errors into this SDK's AdError values and Bundles, and
 * attaches a stored token to MAX ad objects before use. Load and show errors become AdError values
 * that carry both the MAX code and the mediated network's code. Revenue callbacks get a Bundle
 * built from the shared ad-unit fields plus revenue, precision and country. Missing or empty text
 * is replaced by "void" through one helper, so string values taken from the ad or error are never
 * empty. It also reads a retry switch from server parameters and returns a set of activity class
 * names.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.AdError;

import java.util.HashSet;
import java.util.Map;

/**
 * Stateless holder of static helpers; every method builds its result fresh from its arguments, so
 * calls can be made in any order.
 */
public class Utils {

    /**
     * One key serves two roles: it names the stored value in the SharedProxy store, and it is the
     * extra-parameter key set on each MAX ad object.
     */
    private static final String UID2_TOKEN = "uid2_token";
    /**
     * Placeholder written into bundles wherever a value is null, empty or not known, so readers of
     * the bundle see a fixed marker instead of a missing key.
     */
    private static final String VOID_STR = "void";

    /**
     * Splits MAX load failures into no-fill versus other failures, because callers may treat an
     * empty auction differently from a real error.
     */
    public static AdError convertAdLoadError(MaxError error) {
        // A null error still yields an AdLoadFail, with "unknown" as its message, so callers
        // always get a non-null AdError.
        if (error == null) {
            return AdError.AdLoadFail.createExtraMsgError("unknown");
        }
        int errorCode = error.getCode();
        // Only codes 204 and -5001 count as no-fill; for example, code 204 gives NoFill with
        // message "errorCode=204", while any other code goes to the detailed bundle path.
        if (errorCode == 204 || errorCode == -5001) {
            return AdError.NoFill.createExtraMsgError("errorCode=" + errorCode);
        } else {
            // The error is non-null here, so getMaxAdLoadErrorBundle returns a filled bundle
            // rather than null.
            return AdError.AdLoadFail.createExtraBundleError(Utils.getMaxAdLoadErrorBundle(error));
        }
    }

    /**
     * Show failures are never split by code; every non-null error becomes AdShowFail with a
     * four-key bundle.
     */
    public static AdError convertAdShowError(MaxError error) {
        if (error == null) {
            return AdError.AdShowFail.createExtraMsgError("unknown");
        }
        Bundle bundle = new Bundle();
        // Key naming here differs from the load bundle: the MAX code goes under mediation_error_*
        // and the mediated network's code under network_error_*, whereas load errors put the MAX
        // code under network_error_* and the network's code under secondary_*.
        bundle.putString("mediation_error_code", String.valueOf(error.getCode()));
        bundle.putString("mediation_error_message", getDefaultString(error.getMessage()));
        bundle.putString("network_error_code", String.valueOf(error.getMediatedNetworkErrorCode()));
        bundle.putString("network_error_message", getDefaultString(error.getMediatedNetworkErrorMessage()));
        return AdError.AdShowFail.createExtraBundleError(bundle);
    }


    /**
     * Builds the revenue callback payload by starting from the common ad-unit fields and adding
     * value, currency, precision, country and format; ad must be non-null because its getters are
     * called directly.
     */
    public static Bundle getMediationCallbackBundle(Context context, MaxAd ad, String apsAdUnitId) {
        Bundle bundle = getMaxAdUnitBundle(ad, apsAdUnitId);
        bundle.putDouble("ad_value", ad.getRevenue());
        // Currency is fixed to the string "USD"; no conversion is applied to the revenue value.
        bundle.putString("currency", "USD");
        // Both the numeric precision from getPrecision and the raw precision string are stored, so
        // consumers can use either form.
        bundle.putInt("precision", getPrecision(ad.getRevenuePrecision()));
        bundle.putString("precision_string", ad.getRevenuePrecision());
        // Country comes from the MAX SDK configuration for this context, not from the ad itself.
        bundle.putString("country_code", AppLovinSdk.getInstance(context).getConfiguration().getCountryCode());
        bundle.putString("ad_format", ad.getFormat().getLabel());
        return bundle;
    }

    /**
     * Matches the network name case-insensitively by lowercasing before the substring check; a
     * null or empty name becomes "void", which never matches.
     */
    public static boolean isApsAd(MaxAd ad) {
        return getDefaultString(ad.getNetworkName())
                .toLowerCase().contains("amazon");
    }

    /**
     * Common fields shared by the revenue and show-error bundles; every string value is passed
     * through getDefaultString or set to "void", so none is null or empty.
     */
    private static Bundle getMaxAdUnitBundle(MaxAd ad, String apsAdUnitId) {
        Bundle bundle = new Bundle();
        bundle.putString("creative_id", getDefaultString(ad.getCreativeId()));
        // The same network name is written under both network and payment_network.
        bundle.putString("network", getDefaultString(ad.getNetworkName()));
        bundle.putString("payment_network", getDefaultString(ad.getNetworkName()));
        String id = getDefaultString(ad.getNetworkPlacement());
        // The placement id is replaced only when both a non-empty apsAdUnitId was given and
        // isApsAd matches; for example, placement "" with apsAdUnitId "u1" on a matching network
        // yields "u1", on any other network it yields "void".
        if (!TextUtils.isEmpty(apsAdUnitId) && isApsAd(ad)) {
            id = apsAdUnitId;
        }
        bundle.putString("ad_unit_id", id);
        MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
        // A null waterfall and a waterfall with an empty name both give "void".
        bundle.putString("waterfall_name", waterfallInfo == null ?
                VOID_STR : getDefaultString(waterfallInfo.getName()));
        // id_type and ad_type have no source on this path and are always the placeholder.
        bundle.putString("id_type", VOID_STR);
        bundle.putString("ad_type", VOID_STR);
        return bundle;
    }

    /**
     * Null and "" both map to "void"; any other string, including whitespace, is returned
     * unchanged.
     */
    private static String getDefaultString(String s) {
        return TextUtils.isEmpty(s) ? VOID_STR : s;
    }

    /**
     * Unlike the convert methods, this returns null for a null error, so direct callers must
     * handle a null bundle.
     */
    public static Bundle getMaxAdLoadErrorBundle(MaxError error) {
        if (error == null) {
            return null;
        }
        Bundle b = new Bundle();
        // Integer codes go through String.valueOf and are never replaced by the placeholder; only
        // the message texts are defaulted.
        b.putString("network_error_code", String.valueOf(error.getCode()));
        b.putString("network_error_msg", getDefaultString(error.getMessage()));
        b.putString("secondary_error_code", String.valueOf(error.getMediatedNetworkErrorCode()));
        b.putString("secondary_error_message", getDefaultString(error.getMediatedNetworkErrorMessage()));
        return b;
    }

    /**
     * Combines the common ad-unit fields with error details for a failed show; ad must be
     * non-null, while error may be null.
     */
    public static Bundle getMaxAdShowErrorBundle(MaxAd ad, String apsAdUnitId,MaxError error) {
        Bundle bundle = getMaxAdUnitBundle(ad,apsAdUnitId);
        // With no error object, all four error keys are still written as "void", so the bundle
        // always has the same set of keys.
        if (error == null) {
            bundle.putString("error_code", VOID_STR);
            bundle.putString("error_message", VOID_STR);
            bundle.putString("secondary_error_code",VOID_STR);
            bundle.putString("secondary_error_message", VOID_STR);
            return bundle;
        }
        // These keys are error_code and error_message, unlike the mediation_error_* names used by
        // convertAdShowError.
        bundle.putString("error_code", String.valueOf(error.getCode()));
        bundle.putString("error_message", getDefaultString(error.getMessage()));
        bundle.putString("secondary_error_code", String.valueOf(error.getMediatedNetworkErrorCode()));
        bundle.putString("secondary_error_message", getDefaultString(error.getMediatedNetworkErrorMessage()));
        return bundle;
    }


    /**
     * Maps MAX precision strings to integers: "exact" gives 3, "publisher_defined" 2, "estimated"
     * 1. TextUtils.equals accepts null, so a null or unknown string falls through to 0 without
     * throwing.
     */
    private static int getPrecision(String revenuePrecision) {
        if (TextUtils.equals("publisher_defined", revenuePrecision)) {
            return 2;
        } else if (TextUtils.equals("exact", revenuePrecision)) {
            return 3;
        } else if (TextUtils.equals("estimated", revenuePrecision)) {
            return 1;
        } else if (TextUtils.equals("undisclosed", revenuePrecision)) {
            // "undisclosed" returns the same 0 as the fallback; the branch keeps the mapping
            // explicit.
            return 0;
        }
        return 0;
    }

    // 0 是关闭 retry
    public static boolean isDisableRetry(Map<String, Object> serverParameter) {
        // The stored value must be an Integer or absent, since any other type fails the cast. A
        // missing key means retry stays on, and only the value 0 turns it off. For example,
        // retryType 1 returns false and retryType 0 returns true.
        Integer retryType = (Integer) serverParameter.get("retryType");
        if (retryType == null) {
            return false;
        }
        // The comparison unboxes the Integer; the null check just above keeps that from throwing.
        return retryType == 0;
    }

    /**
     * Reads the token saved under the shared key, defaulting to ""; a null context also yields "",
     * which every setter below treats as no token.
     */
    public static String getUI2Token(Context context) {
        if (context == null) {
            return "";
        }
        return SharedProxy.getAdSdkSharedProxy(context)
                .getString(UID2_TOKEN, "");
    }

    /**
     * Each setter below follows the same rule: a null target or an empty token leaves the object
     * untouched, otherwise the token is set as an extra parameter under the shared key.
     */
    public static void setInterUID2Token(Context context, MaxInterstitialAd ad) {
        if (ad != null) {
            // The token is read fresh on each call, so a value saved later is picked up by the
            // next object configured.
            String token = getUI2Token(context);
            if (!TextUtils.isEmpty(token)) {
                ad.setExtraParameter(UID2_TOKEN, token);
            }
        }
    }

    /**
     * Same rule as the interstitial setter, applied to a banner or MREC view.
     */
    public static void setMaxAdViewUID2Token(Context context, MaxAdView maxAdView) {
        if (maxAdView != null) {
            String token = getUI2Token(context);
            if (!TextUtils.isEmpty(token)) {
                maxAdView.setExtraParameter(UID2_TOKEN, token);
            }
        }
    }

    /**
     * Applies to the native ad loader object rather than to a loaded native ad.
     */
    public static void setNativeUID2Token(Context context, MaxNativeAdLoader loader) {
        if (loader != null) {
            String token = getUI2Token(context);
            if (!TextUtils.isEmpty(token)) {
                loader.setExtraParameter(UID2_TOKEN, token);
            }
        }
    }

    /**
     * Same rule, applied to an app-open ad instance.
     */
    public static void setAppOpenUID2Token(Context context, MaxAppOpenAd appOpenAd) {
        if (appOpenAd != null) {
            String token = getUI2Token(context);
            if (!TextUtils.isEmpty(token)) {
                appOpenAd.setExtraParameter(UID2_TOKEN, token);
            }
        }
    }

    /**
     * Same rule, applied to a rewarded ad instance.
     */
    public static void setRewardUID2Token(Context context, MaxRewardedAd rewardedAd) {
        if (rewardedAd != null) {
            String token = getUI2Token(context);
            if (!TextUtils.isEmpty(token)) {
                rewardedAd.setExtraParameter(UID2_TOKEN, token);
            }
        }
    }


    /**
     * 广告 SDK 用于展示广告的 Activity 类名集合
     */
    public static HashSet<String> getAdShowActivitySet() {
        // A new set is built on every call, so a caller may modify the returned set without
        // affecting later calls. Entries are fully qualified class names matched as exact strings.
        HashSet<String> activitySet = new HashSet<>();
        activitySet.add("com.particles.msp.debug.AdActivity");
        activitySet.add("com.particles.msp.debug.DebugActivity");
        activitySet.add("com.particles.android.ads.browser.BrowserActivity");
        activitySet.add("com.particles.android.ads.AdActivity");
        activitySet.add("com.five_corp.ad.AdActivity");
        activitySet.add("com.five_corp.ad.AdReportDialogActivity");
        activitySet.add("com.chartboost.sdk.view.CBImpressionActivity");
        activitySet.add("com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity");
        activitySet.add("com.chartboost.sdk.view.FullscreenAdActivity");
        activitySet.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.fullscreen.FullscreenWebviewActivity");
        activitySet.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity");
        activitySet.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity");
        activitySet.add("com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity");
        activitySet.add("com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity");
        activitySet.add("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity");
        activitySet.add("com.pubmatic.sdk.common.browser.POBInternalBrowserActivity");
        activitySet.add("com.yandex.mobile.ads.common.AdActivity");
        activitySet.add("com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity");
        activitySet.add("com.my.target.common.MyTargetActivity");
        activitySet.add("org.prebid.mobile.rendering.views.browser.AdBrowserActivity");
        activitySet.add("com.inmobi.ads.rendering.InMobiAdActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTCeilingLandingPageActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageLink2Activity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdTransActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTAdActivity");
        activitySet.add("io.bidmachine.nativead.view.VideoPlayerActivity");
        activitySet.add("io.bidmachine.rendering.ad.fullscreen.FullScreenActivity");
        activitySet.add("io.bidmachine.rendering.ad.view.ExpandActivity");
        activitySet.add("io.bidmachine.iab.mraid.MraidActivity");
        activitySet.add("io.bidmachine.iab.vast.activity.VastActivity");
        activitySet.add("com.zmaticoo.sdk.flow.components.AdActivity");
        activitySet.add("sg.bigo.ads.ad.splash.AdSplashActivity");
        activitySet.add("sg.bigo.ads.ad.splash.LandscapeAdSplashActivity");
        activitySet.add("sg.bigo.ads.controller.form.AdFormActivity");
        activitySet.add("sg.bigo.ads.api.AdActivity");
        activitySet.add("sg.bigo.ads.api.PopupAdActivity");
        activitySet.add("sg.bigo.ads.api.LandingStyleableActivity");
        activitySet.add("sg.bigo.ads.api.LandscapeAdActivity");
        activitySet.add("sg.bigo.ads.api.CompanionAdActivity");
        activitySet.add("sg.bigo.ads.api.LandscapeCompanionAdActivity");
        activitySet.add("sg.bigo.ads.core.mraid.MraidVideoActivity");
        activitySet.add("com.applovin.adview.AppLovinFullscreenActivity");
        activitySet.add("com.applovin.sdk.AppLovinWebViewActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerDetailActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerMultiAdActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerAdUnitsListActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerAdUnitDetailActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerCmpNetworksListActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerTcfConsentStatusesListActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerTcfInfoListActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerTcfStringActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerTestLiveNetworkActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerTestModeNetworkActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerUnifiedFlowActivity");
        activitySet.add("com.applovin.mediation.MaxDebuggerWaterfallSegmentsActivity");
        activitySet.add("com.applovin.creative.MaxCreativeDebuggerActivity");
        activitySet.add("com.applovin.creative.MaxCreativeDebuggerDisplayedAdActivity");
        activitySet.add("com.mobilefuse.sdk.MobileFuseFullscreenActivity");
        activitySet.add("com.mobilefuse.sdk.MobileFuseFullscreenTransparentActivity");
        activitySet.add("com.mobilefuse.sdk.experimental.NativeInterstitialActivity");
        activitySet.add("com.unity3d.services.ads.adunit.AdUnitActivity");
        activitySet.add("com.unity3d.services.ads.adunit.AdUnitTransparentActivity");
        activitySet.add("com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity");
        activitySet.add("com.unity3d.services.ads.adunit.AdUnitSoftwareActivity");
        activitySet.add("com.unity3d.ads.adplayer.FullScreenWebViewDisplay");
        // Entries are not limited to ad rendering; sign-in, billing and debugging activities are
        // included too.
        activitySet.add("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        activitySet.add("com.android.billingclient.api.ProxyBillingActivity");
        activitySet.add("com.android.billingclient.api.ProxyBillingActivityV2");
        activitySet.add("com.google.android.gms.common.api.GoogleApiActivity");
        activitySet.add("com.vungle.ads.internal.ui.VungleActivity");
        activitySet.add("com.google.android.gms.ads.AdActivity");
        activitySet.add("com.google.android.gms.ads.OutOfContextTestingActivity");
        activitySet.add("com.google.android.gms.ads.NotificationHandlerActivity");
        activitySet.add("com.facebook.ads.AudienceNetworkActivity");
        activitySet.add("com.verve.ng.sdk.consent.UserConsentActivity");
        activitySet.add("com.verve.ng.sdk.interstitial.activity.MraidInterstitialActivity");
        activitySet.add("com.verve.ng.sdk.interstitial.activity.VastInterstitialActivity");
        activitySet.add("com.verve.ng.sdk.rewarded.activity.MraidRewardedActivity");
        activitySet.add("com.verve.ng.sdk.rewarded.activity.VastRewardedActivity");
        activitySet.add("com.verve.ng.sdk.contentinfo.AdFeedbackActivity");
        activitySet.add("com.verve.ng.sdk.utils.browser.BrowserActivity");
        activitySet.add("com.mobilefuse.sdk.ad.rendering.splashad.MobileFuseSplashAdActivity");
        activitySet.add("com.ironsource.sdk.controller.ControllerActivity");
        activitySet.add("com.ironsource.sdk.controller.InterstitialActivity");
        activitySet.add("com.ironsource.sdk.controller.OpenUrlActivity");
        activitySet.add("com.unity3d.ironsourceads.internal.services.InlineStoreActivity");
        activitySet.add("com.ironsource.mediationsdk.testSuite.TestSuiteActivity");
        activitySet.add("com.amazon.device.ads.DTBInterstitialActivity");
        activitySet.add("com.amazon.device.ads.DTBAdActivity");
        activitySet.add("com.amazon.aps.ads.activity.ApsInterstitialActivity");
        activitySet.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        activitySet.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        activitySet.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        activitySet.add("com.fyber.inneractive.sdk.activities.InternalStoreWebpageActivity");
        activitySet.add("com.fyber.inneractive.sdk.activities.FyberReportAdActivity");
        activitySet.add("com.mbridge.msdk.reward.player.MBRewardVideoActivity");
        activitySet.add("com.mbridge.msdk.activity.MBCommonActivity");
        activitySet.add("com.mbridge.msdk.out.LoadingActivity");
        activitySet.add("net.pubnative.lite.sdk.consent.UserConsentActivity");
        activitySet.add("net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity");
        activitySet.add("net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity");
        activitySet.add("net.pubnative.lite.sdk.rewarded.activity.MraidRewardedActivity");
        activitySet.add("net.pubnative.lite.sdk.rewarded.activity.VastRewardedActivity");
        activitySet.add("net.pubnative.lite.sdk.contentinfo.AdFeedbackActivity");
        activitySet.add("net.pubnative.lite.sdk.utils.browser.BrowserActivity");
        activitySet.add("com.ogury.ad.interstitial.ui.InterstitialActivity");
        activitySet.add("com.ogury.ad.interstitial.ui.InterstitialAndroid8TransparentActivity");
        activitySet.add("com.ogury.ad.interstitial.ui.InterstitialAndroid8RotableActivity");
        // The caller owns the returned set; nothing else holds a reference to it.
        return activitySet;
    }

}
