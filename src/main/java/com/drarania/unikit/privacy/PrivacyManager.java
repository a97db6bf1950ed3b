/*
 * Tracks the app's own privacy-agreement state in a dedicated shared-preferences file, and decides
 * its initial value for new and existing installs. mergePrivacyResult seeds the stored flags once,
 * using first-session detection, the install channel and the device country. isPrivacyPolicyAgreed
 * and checkPrivacyUiRequired read the result. agreePrivacyPolicy overwrites both flags with true
 * and stores a timestamp. Agreement details are kept as JSON built by KitUserData and
 * PrivacyAgreeData.
 */
package com.drarania.unikit.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.util.SharedUtil;
import com.drarania.unikit.util.KitLogUtil;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.inner.DeviceTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;
import com.drarania.usertag.util.PackageUtils;

import java.util.Arrays;
import java.util.List;

public class PrivacyManager {

    private static final String TAG = "PrivacyManager";

    private static final String KIT_SHARED_FILE_NAME = "learnings_unikit_sp_file";

    private static final String SP_KEY_PRIVACY_AGREE_RESULT = "sp_key_privacy_agree_result";
    private static final String SP_KEY_OLD_USER_PRIVACY_AGREE_RESULT = "sp_key_old_user_privacy_agree_result";
    private static final String SP_KEY_USER_DATA = "sp_key_user_data";
    private static final String SP_KEY_PRIVACY_AGREE_DATA = "sp_key_privacy_agree_data";

    private static final String CHANNEL_XIAOMI_FACTORY = "xiaomi_factory";

    /**
     * Cached across calls once computed. Null means it has not yet been determined in this
     * process.
     */
    private static volatile Boolean isFirstSession;

    public static void mergePrivacyResult(Context context, boolean currentPrivacyAgreeResult) {
        final SpManager.SharedProxy sharedProxy = getUnikitSharedProxy(context);
        // The old-user key is written on every full pass and by agreePrivacyPolicy. Its presence,
        // with any value, means seeding has already happened.
        if (sharedProxy.contains(SP_KEY_OLD_USER_PRIVACY_AGREE_RESULT)) {
            return;
        }
        boolean isFirstSession = isFirstSession(context);
        KitUserData kitUserData = new KitUserData(context, isFirstSession);
        sharedProxy.setString(SP_KEY_USER_DATA, kitUserData.toJson());

        KitLogUtil.i(PrivacyManager.TAG, "mergePrivacyResult isAgreed: " + currentPrivacyAgreeResult);
        // 非首次启动时，直接认为已同意
        // 首次启动时，按渠道判断是否已同意
        sharedProxy.setBoolean(SP_KEY_PRIVACY_AGREE_RESULT, !isFirstSession || isChannelPrivacyAgreed(context));

        // 当前已同意，且为专享渠道或隐私地区用户时，记为老用户已同意
        boolean oldRegionUserAgree = currentPrivacyAgreeResult && (isSpecialChannel(context) || isPrivacyAreaOfLocal(context));
        // Always written, even as false, which is what makes the early-return check above fire on
        // later calls.
        sharedProxy.setBoolean(SP_KEY_OLD_USER_PRIVACY_AGREE_RESULT, oldRegionUserAgree);
        if (oldRegionUserAgree) {
            // An agreement record with the current time is saved only when the old-user flag is
            // true.
            PrivacyAgreeData privacyAgreeData = new PrivacyAgreeData(context);
            sharedProxy.setString(SP_KEY_PRIVACY_AGREE_DATA, privacyAgreeData.toJson());
        }
        KitLogUtil.i(PrivacyManager.TAG, "after mergePrivacyResult current isAgreed: " + sharedProxy.getBoolean(SP_KEY_PRIVACY_AGREE_RESULT, false));
        KitLogUtil.i(PrivacyManager.TAG, "after mergePrivacyResult oldUser isAgreed: " + sharedProxy.getBoolean(SP_KEY_OLD_USER_PRIVACY_AGREE_RESULT, false));
    }

    public static boolean isPrivacyPolicyAgreed(Context context) {
        return getUnikitSharedProxy(context).getBoolean(SP_KEY_PRIVACY_AGREE_RESULT, false);
    }

    /**
     * Returns the negation of the stored flag. It sends the dialog-show event on every call that
     * returns true, so repeated calls log repeated events.
     */
    public static boolean checkPrivacyUiRequired(Context context) {
        boolean isAgree = isPrivacyPolicyAgreed(context);
        boolean isRequired = !isAgree;
        KitLogUtil.i(TAG, "checkPrivacyUiRequired: " + isRequired);
        if (!isAgree) {
            new Event.Builder("dlg_show_LAW")
                    .build()
                    .send();
        }
        return isRequired;
    }

    /**
     * Sets both the current and the old-user flags, so a later mergePrivacyResult returns early
     * and cannot reset agreement.
     */
    public static void agreePrivacyPolicy(Context context) {
        new Event.Builder("btn_click_LAW")
                .build()
                .send();

        final SpManager.SharedProxy sharedProxy = getUnikitSharedProxy(context);
        sharedProxy.setBoolean(SP_KEY_PRIVACY_AGREE_RESULT, true);
        sharedProxy.setBoolean(SP_KEY_OLD_USER_PRIVACY_AGREE_RESULT, true);
        PrivacyAgreeData privacyAgreeData = new PrivacyAgreeData(context);
        sharedProxy.setString(SP_KEY_PRIVACY_AGREE_DATA, privacyAgreeData.toJson());
        KitLogUtil.i("agreePrivacyPolicy privacyAgreeData: " + AbCenterUtil.toJsonString(getPrivacyAgreeData(context)));
    }

    public static PrivacyAgreeData getPrivacyAgreeData(Context context) {
        // Null when the stored JSON fails to parse; see getPrivacyResult.
        return PrivacyAgreeData.getPrivacyResult(getUnikitSharedProxy(context).getString(SP_KEY_PRIVACY_AGREE_DATA, ""));
    }

    public static KitUserData getUserData(Context context) {
        return KitUserData.getKitUserData(getUnikitSharedProxy(context).getString(SP_KEY_USER_DATA, ""));
    }


    private static boolean isPrivacyAreaOfLocal(Context context) {
        String[] privacyArea = {
                // 欧盟27国
                "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
                // 欧洲-欧盟之外国家
                "LI", "IS", "NO", "GB",
                // 巴西
                "BR",
                // 美国
                "US"
        };
        // True when the device country reported by PackageUtils is one of the codes above. How
        // values are matched is decided by DataProcessUtils.contains.
        return DataProcessUtils.contains(Arrays.asList(privacyArea), PackageUtils.getCountry(context));
    }

    private static SpManager.SharedProxy getUnikitSharedProxy(Context context) {
        return SpManager.get().getSharedProxy(context, KIT_SHARED_FILE_NAME);
    }

    // 隐私专享渠道
    private static boolean isSpecialChannel(Context context) {
        // Compares against the channel recorded first on this device, not the latest one.
        return DataProcessUtils.equals(CHANNEL_XIAOMI_FACTORY, DeviceTagProcessor.getLocalFirstLearningsChannel(context));
    }

    private static boolean isChannelPrivacyAgreed(Context context) {
        String lastChannel = DeviceTagProcessor.getLastLearningsChannel(context);
        List<String> privacyAgreedChannels = Arrays.asList(
                "googleplay", "xiaomi_store", "oppo_store",
                "xiaomi_factory", "oppo_factory", "vivo_factory", "shalltry_factory", "zte_factory", "redmagic_factory"
        );
        // True only when the latest channel is non-empty, is not in the list, and the country is
        // outside the privacy area. For example, an empty channel or a listed channel gives false
        // whatever the country.
        return !TextUtils.isEmpty(lastChannel) && !DataProcessUtils.contains(privacyAgreedChannels, lastChannel) && !isPrivacyAreaOfLocal(context);
    }

    public static boolean isFirstSession(Context context) {
        if (isFirstSession != null) {
            KitLogUtil.i(TAG, "isFirstSession: " + isFirstSession);
            return isFirstSession;
        }
        // A missing key_learningsId, read with the default "unset", marks the first session. The
        // result then stays fixed for the process, even if the key is written later.
        isFirstSession = TextUtils.equals("unset", SharedUtil.getString(context, "key_learningsId", "unset"));
        KitLogUtil.i(TAG, "isFirstSession: " + isFirstSession);
        return isFirstSession;
    }
}
