/*
 * Drives ads from Unity. Init results and per-placement ad events go to Unity as messages, and
 * commands such as load, show and banner control are posted to the UI thread before reaching
 * AdModule. Every banner placement shares one container view, sBannerViewGroup, which is inflated
 * per Activity and added over its content. The container's height comes from sBannerSizeMap,
 * filled by setBannerSize. Its margin, including any display cutout inset, is cached in
 * sCacheOffsetPx for Unity to read. The queries isValid, isReady and getValidAdInfo reply by
 * message, carrying the caller's callbackId so replies can be matched to requests.
 */
package com.drarania.unity.unikit.module;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.drarania.unikit.module.AdModule;
import com.drarania.unity.unikit.R;
import com.drarania.unity.unikit.util.UnityUtil;
import com.minovex.adsdk.AdFilledData;
import com.minovex.adsdk.AdUnitInfo;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdModuleBridge {

    /**
     * Receives only the init success and error messages. Per-placement events go to the object
     * name that each caller passes instead.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "EventCallback_Listener";

    /**
     * One container shared by all banner placements. It is created or updated in createBannerView,
     * and every shown access to it runs inside a UI-thread task.
     */
    private static ViewGroup sBannerViewGroup;

    /**
     * Last banner margin in pixels, safe-area inset included. It is written on the UI thread and
     * read by getBannerOffsetPixel on the caller's thread, hence volatile. It is 0 until a banner
     * has been shown.
     */
    private static volatile int sCacheOffsetPx;

    /**
     * Concurrent because setBannerSize writes on the caller's thread while showBanner reads inside
     * UI-thread tasks.
     */
    private static Map<String, BannerSize> sBannerSizeMap = new ConcurrentHashMap<>();

    /**
     * 广告初始化成功
     */
    public static void onAdInitSuccess() {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInitSuccess", "");
    }

    /**
     * 广告初始化失败
     */
    public static void onAdInitError(AdError error) {
        // The payload is error.toString(), so a null error would throw here.
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInitError",  error.toString());
    }

    /**
     * 获取广告 AbTestTag
     */
    public static String getAdAbTestTag() {
        return AdModule.getAdAbTestTag();
    }

    /**
     * 重新拉取广告配置
     */
    public static void updateAdConfig() {
        UnityUtil.runOnUiThread(AdModule::updateAdConfig);
    }

    /**
     * 启用 Network Debugger
     */
    public static void showNetworkDebugger() {
        UnityUtil.runOnUiThread(() -> AdModule.openDebugView(UnityUtil.getContext()));
    }

    /**
     * 启用 AdInspector
     */
    public static void showNetworkAdInspector() {
        UnityUtil.runOnUiThread(() -> AdModule.openAdInspector(UnityUtil.getContext()));
    }

    /**
     * 设置广告收益监听器
     */
    public static void setAdImpressionListener(final String eventCallbackObject) {
        // The listener is registered on the UI thread. Each impression sends OnAdImpression to the
        // given object with the ad data as a JSON string.
        UnityUtil.runOnUiThread(() -> AdModule.setAdImpressionListener(data ->
                UnityUtil.unitySendMessage(eventCallbackObject, "OnAdImpression",
                        convertAdFilledDataToJSONObject(data).toString())));
    }

    public static void disableAdaptiveBanner() {
        UnityUtil.runOnUiThread(AdModule::disableAdaptiveBanner);
    }

    /**
     * 注册uid2.0
     */
    public static void registerUid2(String baseCode) {
        UnityUtil.runOnUiThread(() -> AdModule.registerUid2(UnityUtil.getContext(), baseCode));
    }


    /**
     * Produces {"CallbackId":id,"AdUnitInfo":{"IsValid":...,"AdFilledData":{...}}}. On a
     * JSONException the trace is printed and the keys put so far are still returned.
     */
    private static String convertAdUnitInfoToJson(int callbackId, AdUnitInfo adUnitInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CallbackId", callbackId);
            JSONObject jsonAdUnitInfo = new JSONObject();
            jsonAdUnitInfo.put("IsValid", adUnitInfo.isValid());
            jsonAdUnitInfo.put("AdFilledData", convertAdFilledDataToJSONObject(adUnitInfo.getAdFilledData()));
            jsonObject.put("AdUnitInfo", jsonAdUnitInfo);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Platform and AdType are sent as their name field. A JSONException skips every key after the
     * failing one, because the catch ends the block.
     */
    private static JSONObject convertAdFilledDataToJSONObject(AdFilledData adFilledData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PlacementId", adFilledData.getPlacementId());
            jsonObject.put("Position", adFilledData.getPosition());
            jsonObject.put("Platform", adFilledData.getPlatform().name);
            jsonObject.put("AdUnitId", adFilledData.getAdUnitId());
            jsonObject.put("AdType", adFilledData.getAdType().name);
            jsonObject.put("Ecpm", adFilledData.getEcpm());
            jsonObject.put("SecondaryNetwork", adFilledData.getSecondaryNetwork());
            jsonObject.put("SecondaryAdUnitId", adFilledData.getSecondaryAdUnitId());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return jsonObject;
    }

    public static void setADListener(String placementId, final String eventCallbackObject) {
        // onError is empty, so load and show errors never reach Unity. The other handlers send
        // their message first and then call the superclass method.
        AdModule.setADListener(placementId, new IADListener() {
            @Override
            public void onError(String placement, AdError error) { }

            @Override
            public void onADLoaded(String placement) {
                UnityUtil.unitySendMessage(eventCallbackObject, "OnADLoaded", placement);
                super.onADLoaded(placement);
            }

            @Override
            public void onADWillShow(String placement) {
                UnityUtil.unitySendMessage(eventCallbackObject, "OnADWillShow", placement);
                super.onADWillShow(placement);
            }

            @Override
            public void onADClick(String placement) {
                UnityUtil.unitySendMessage(eventCallbackObject, "OnADClick", placement);
                super.onADClick(placement);
            }

            @Override
            public void onADClose(String placement) {
                UnityUtil.unitySendMessage(eventCallbackObject, "OnADClose", placement);
                super.onADClose(placement);
            }

            @Override
            public void onRewardedVideoCompleted(String placement) {
                UnityUtil.unitySendMessage(eventCallbackObject, "OnRewardedVideoCompleted", placement);
                super.onRewardedVideoCompleted(placement);
            }
        });
    }

    public static void load(String placementId) {
        UnityUtil.runOnUiThread(() -> AdModule.load(placementId));
    }

    /**
     * Heights other than 60, 90 and 250 are stored as HEIGHT_SMALL. The container takes the size on the
     * next showBanner; the ad SDK loads the banner at that size.
     */
    public static void setBannerSize(String placementId, int height) {
        // The map entry is what showBanner and getBannerHeightPixel read later. AdModule is given
        // the same mapped size.
        sBannerSizeMap.put(placementId, getBannerSize(height));
        AdModule.setBannerSize(placementId, getBannerSize(height));
    }

    /**
     * A placement with no stored size reports the HEIGHT_SMALL height, the same default that
     * showBanner uses. The int pixel value is widened to float.
     */
    public static float getBannerHeightPixel(String placementId) {
        BannerSize bannerSize = sBannerSizeMap.get(placementId);
        if (bannerSize == null) {
            bannerSize = BannerSize.HEIGHT_SMALL;
        }
        return getBannerHeightPx(bannerSize);
    }

    /**
     * placementId is ignored. The value is the offset from the most recent showBanner, whichever
     * placement that was.
     */
    public static float getBannerOffsetPixel(String placementId) {
        return sCacheOffsetPx;
    }

    public static void show(String placementId, String scene, String extra) {
        UnityUtil.runOnUiThread(() -> AdModule.show(placementId, scene, extra));
    }

    /**
     * align 0 places the banner at the bottom and any other value at the top. offset is in pixels.
     * A bgColor that Color.parseColor rejects is printed, and the reused container keeps its
     * previous background.
     */
    public static void showBanner(String placementId, int align, int offset, String scene, boolean safeArea, String bgColor) {
        UnityUtil.runOnUiThread(() -> {
            BannerSize target = BannerSize.HEIGHT_SMALL;
            if (sBannerSizeMap.containsKey(placementId)) {
                target = sBannerSizeMap.get(placementId);
            }
            createBannerView(target, align, offset, safeArea);
            if (!TextUtils.isEmpty(bgColor)) {
                try {
                    sBannerViewGroup.setBackgroundColor(Color.parseColor(bgColor));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The ad SDK receives the shared container to place the banner in.
            AdModule.showBanner(placementId, sBannerViewGroup, scene);
        });
    }

    /**
     * The container is shared, so pausing any placement hides the banner area for all of them.
     */
    public static void pause(String placementId) {
        UnityUtil.runOnUiThread(() -> {
            AdModule.pause(placementId);
            if (sBannerViewGroup != null) {
                sBannerViewGroup.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void resume(String placementId) {
        UnityUtil.runOnUiThread(() -> {
            AdModule.resume(placementId);
            if (sBannerViewGroup != null) {
                sBannerViewGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The container is only hidden. It stays in the view tree and is reused by the next showBanner
     * in the same Activity.
     */
    public static void destroy(String placementId) {
        UnityUtil.runOnUiThread(() -> {
            AdModule.destroy(placementId);
            if (sBannerViewGroup != null) {
                sBannerViewGroup.setVisibility(View.INVISIBLE);
            }
        });
    }

    private static void createBannerView(BannerSize target, int align, int offset, boolean safeArea) {
        Activity activity = UnityUtil.getContext();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                getBannerHeightPx(target)
        );


        // The cutout inset is added to the caller's offset. For example, offset 20 with an 80px
        // bottom inset gives a 100px margin.
        if (safeArea) {
            offset += getSafeArea(align == 0, activity);
        }
        sCacheOffsetPx = offset;
        if (align == 0) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.BOTTOM;
            layoutParams.bottomMargin = offset;
        } else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.TOP;
            layoutParams.topMargin = offset;
        }

        // The container is reused only while it belongs to the current Activity. After the
        // Activity changes, a new one is inflated and added.
        if (sBannerViewGroup != null && sBannerViewGroup.getContext() == activity) {
            sBannerViewGroup.setLayoutParams(layoutParams);
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // It is inflated without a parent, so the layout params given to addContentView are
            // the ones that apply.
            sBannerViewGroup = (ViewGroup) inflater.inflate(R.layout.ad_banner_layout, null);
            activity.addContentView(sBannerViewGroup, layoutParams);
        }


        // Makes the container visible again after pause or destroy hid it.
        sBannerViewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Returns 0 below API 28, when the window, decor view, insets or cutout is missing, or when
     * the lookup throws. The insets can be null before the view is attached.
     */
    private static int getSafeArea(boolean bottom, Activity activity) {
        int safeArea = 0;
        try {
            if (null != activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = activity.getWindow();
                if (null == window) {
                    return 0;
                }
                View decorView = window.getDecorView();
                if (null == decorView) {
                    return 0;
                }
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (null == windowInsets) {
                    return 0;
                }
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (null == displayCutout) {
                    return 0;
                }
                if (bottom) {
                    safeArea = displayCutout.getSafeInsetBottom();
                } else {
                    safeArea = displayCutout.getSafeInsetTop();
                }
            }
        } catch (Exception | Error exception) {
            exception.printStackTrace();
        }
        return safeArea;
    }

    /**
     * Returns pixels, because getDimension applies the screen density. For
     * example, 50dp at density 2.75 is 137.5, returned as 137.
     */
    private static int getBannerHeightPx(BannerSize bannerSize) {
        Activity activity = UnityUtil.getContext();
        float height;
        switch (bannerSize) {
            case HEIGHT_SMALL_60:
                height = activity.getResources().getDimension(R.dimen.dp_60);
                break;
            case HEIGHT_MEDIUM:
                height = activity.getResources().getDimension(R.dimen.dp_90);
                break;
            case HEIGHT_LARGE:
                height = activity.getResources().getDimension(R.dimen.dp_250);
                break;
            // HEIGHT_SMALL and any size not listed above use 50dp.
            default:
                height = activity.getResources().getDimension(R.dimen.dp_50);
                break;
        }
        return (int) height;
    }


    /**
     * The reply is the result and the id separated by a space. For example, callbackId 7 with a
     * valid ad gives "true 7".
     */
    public static void isValid(String placementId, String position, final String eventCallbackObject, final int callbackId){
        UnityUtil.runOnUiThread(() -> {
            boolean isValid = AdModule.isValid(placementId, position);
            UnityUtil.unitySendMessage(eventCallbackObject, "IsValid", (isValid ? "true" : "false") + " " + callbackId);
        });
    }

    public static void getValidAdInfo(final String placementId, final String position, final String eventCallbackObject, final int callbackId){
        UnityUtil.runOnUiThread(() -> {
            AdUnitInfo adUnitInfo = AdModule.getValidAdInfo(placementId, position);
            UnityUtil.unitySendMessage(eventCallbackObject, "GetValidAdInfo", convertAdUnitInfoToJson(callbackId, adUnitInfo));
        });
    }

    /**
     * Uses the same reply format as isValid, with the scene also passed to AdModule.
     */
    public static void isReady(String placementId, String position, String scene, String eventCallbackObject, int callbackId) {
        UnityUtil.runOnUiThread(() -> {
            boolean isReady = AdModule.isReady(placementId, position, scene);
            UnityUtil.unitySendMessage(eventCallbackObject, "IsReady", (isReady ? "true" : "false") + " " + callbackId);
        });
    }

    /**
     * Only 60, 90 and 250 map to distinct sizes. Any other height, for example 50 or 100, becomes
     * HEIGHT_SMALL, which getBannerHeightPx draws at 50dp.
     */
    private static BannerSize getBannerSize(int height) {
        BannerSize bannerSize;
        switch (height) {
            case 60:
                bannerSize = BannerSize.HEIGHT_SMALL_60;
                break;
            case 90:
                bannerSize = BannerSize.HEIGHT_MEDIUM;
                break;
            case 250:
                bannerSize = BannerSize.HEIGHT_LARGE;
                break;
            default:
                bannerSize = BannerSize.HEIGHT_SMALL;
                break;
        }
        return bannerSize;
    }

    public static void setMuteAd(boolean mute) {
        UnityUtil.runOnUiThread(() -> {
            AdModule.muteAd(mute);
        });
    }
}
