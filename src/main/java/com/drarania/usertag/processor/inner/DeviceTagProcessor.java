/*
 * Fills the device part of InnerTagData at init and reconciles it with remote config afterwards.
 * init reads live device facts such as country, app version, RAM, resolution, category, OS, brand
 * and the low-performance flag. For first app version, first install time and first channel it
 * prefers values already persisted in the inner shared-preferences store, and writes the live
 * value only when none is stored. setConfig then lets the config's userProp fill gaps or override,
 * writing both to InnerTagData and to storage, so it relies on init having populated InnerTagData
 * first. The static getters let other code read the persisted user id, first channel and LUID
 * without an instance.
 */
package com.drarania.usertag.processor.inner;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.config.ConfigData;
import com.drarania.usertag.data.DeviceCategoryData;
import com.drarania.usertag.data.DeviceResolutionData;
import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.debug.UserTagDebugManager;
import com.drarania.usertag.luid.LuidManager;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.BaseUserTagProcessor;
import com.drarania.usertag.util.PackageUtils;

public class DeviceTagProcessor extends BaseUserTagProcessor {
    private final String SP_KEY_FIRST_APP_VERSION = "sp_key_first_app_version";
    private final String SP_KEY_LOW_PERF_DEVICE = "sp_key_low_perf_device";
    private final String SP_KEY_FIRST_INSTALL_TIME = "sp_key_first_install_time";
    private static final String SP_KEY_USER_ID = "sp_key_user_id";
    private static final String SP_KEY_FIRST_LEARNINGS_CHANNEL = "sp_key_first_learnings_channel";
    private static final String SP_KEY_LUID = "l_lxuid";
    private static final String META_KEY_LEARNINGS_CHANNEL = "learnings_channel";

    public DeviceTagProcessor(UserTagData userTagData) {
        super(userTagData);
    }

    @Override
    public void init(UserTagInitParameter parameter) {
        Context context = parameter.getContext();
        UserTagData.InnerTagData innerTagData = getUserTagData().getInnerTagData();

        long firstInstallTime = parameter.getInstallTime();

        // 設備國家
        innerTagData.setCountry(PackageUtils.getCountry(context));
        // app 版本名稱
        innerTagData.setAppVersion(PackageUtils.getAppVersionName(context));
        // 本地語言
        innerTagData.setDeviceLanguage(PackageUtils.getLocalLanguage());
        // 記憶體大小 (換算為 getDeviceRAM / 1024)
        innerTagData.setDeviceRam(PackageUtils.getDeviceRAM(context) / 1024.0);
        // 解析度
        innerTagData.setDeviceResolutionData(DeviceResolutionData.generate(context));
        // 設備類型 (摺疊 > 平板 > 手機)
        DeviceCategoryTag deviceCategory = PackageUtils.isFoldDevice(context) ? DeviceCategoryTag.FOLDABLE : PackageUtils.isTabletDevice(context) ? DeviceCategoryTag.TABLET : DeviceCategoryTag.MOBILE;
        innerTagData.setDeviceCategoryData(DeviceCategoryData.generate(context, deviceCategory));
        // 作業系統版本 (Build.VERSION.RELEASE)
        innerTagData.setOsVersion(Build.VERSION.RELEASE);
        // 設備品牌
        innerTagData.setDeviceBrandName(PackageUtils.getBrand());
        // 設備代號
        innerTagData.setDeviceInternalCode(PackageUtils.getDeviceInternalCode());
        // 是否為低效能設備 yes, no (本地有記錄就取記錄)
        String lowPerfDevice = getLocalLowPerfDevice(context);
        // A stored "yes"/"no" wins over detection; the detected value is not persisted here, only
        // setConfig writes this key, so detection runs again on every init until config supplies a
        // value.
        if (!TextUtils.isEmpty(lowPerfDevice)) {
            innerTagData.setLowPerfDevice(lowPerfDevice);
        } else {
            innerTagData.setLowPerfDevice(PackageUtils.isLowPerfDevice() ? "yes" : "no");
        }

        // 初始 app 版本 (此為本地無記錄才生成, 有記錄就取記錄; 非新用戶為 "0")
        String firstAppVersion = getLocalFirstAppVersion(context);
        // Runs only when no version is stored; the result, including "0" for an existing user, is
        // saved, so later inits keep it and "0" stays until setConfig replaces it.
        if (TextUtils.isEmpty(firstAppVersion)) {
            firstAppVersion = PackageUtils.isNewUser(parameter.getContext()) ? PackageUtils.getAppVersionName(context) : "0";
            saveFirstAppVersion(context, firstAppVersion);
        }
        innerTagData.setFirstAppVersion(firstAppVersion);
        // 首次安裝時間, ms (此為本地無記錄才生成, 有記錄就取記錄)
        long localFirstInstallTime = getLocalFirstInstallTime(context);
        // A stored value of 0 or less counts as missing; then the install time from the init
        // parameter is stored and used, e.g. stored 0 and parameter 1000 gives 1000 saved and
        // reported, while a stored 500 makes the parameter ignored.
        if (localFirstInstallTime <= 0) {
            saveFirstInstallTime(context, firstInstallTime);
        } else {
            firstInstallTime = localFirstInstallTime;
        }
        innerTagData.setFirstInstallTime(firstInstallTime);
        // 目前的 learnings 渠道 (meta-data)
        String lastLearningsChannel = getLastLearningsChannel(context);
        innerTagData.setLastLearningsChannel(lastLearningsChannel);
        // 首個 learnings 渠道 (本地無記錄時以目前渠道記錄, 有記錄就取記錄)
        String localFirstLearningsChannel = getLocalFirstLearningsChannel(context);
        // The current channel is stored as the first channel only if nothing is stored yet and it
        // is non-empty; otherwise the variable is reused to hold the stored value, which is empty
        // when both are empty.
        if (TextUtils.isEmpty(localFirstLearningsChannel) && !TextUtils.isEmpty(lastLearningsChannel)) {
            saveFirstLearningsChannel(context, lastLearningsChannel);
        } else {
            lastLearningsChannel = localFirstLearningsChannel;
        }
        innerTagData.setFirstLearningsChannel(lastLearningsChannel);
    }

    /**
     * A non-empty user id from UserTagDebugManager takes priority over the persisted one; with
     * neither, the result is an empty string.
     */
    public static String getLocalUserId(Context context) {
        String userId = UserTagDebugManager.get().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        return getInnerSharedProxy(context).getString(SP_KEY_USER_ID, "");
    }

    private void saveUserId(Context context, String userId) {
        getInnerSharedProxy(context).setString(SP_KEY_USER_ID, userId);
    }

    public String getLocalFirstAppVersion(Context context) {
        return getInnerSharedProxy(context).getString(SP_KEY_FIRST_APP_VERSION, "");
    }

    private void saveFirstAppVersion(Context context, String appVersion) {
        getInnerSharedProxy(context).setString(SP_KEY_FIRST_APP_VERSION, appVersion);
    }

    public long getLocalFirstInstallTime(Context context) {
        return getInnerSharedProxy(context).getLong(SP_KEY_FIRST_INSTALL_TIME, 0);
    }

    private void saveFirstInstallTime(Context context, long installTime) {
        getInnerSharedProxy(context).setLong(SP_KEY_FIRST_INSTALL_TIME, installTime);
    }

    public static String getLastLearningsChannel(Context context) {
        return PackageUtils.getMetaValue(context, META_KEY_LEARNINGS_CHANNEL);
    }

    public static String getLocalFirstLearningsChannel(Context context) {
        return getInnerSharedProxy(context).getString(SP_KEY_FIRST_LEARNINGS_CHANNEL, "");
    }

    private void saveFirstLearningsChannel(Context context, String learningsChannel) {
        getInnerSharedProxy(context).setString(SP_KEY_FIRST_LEARNINGS_CHANNEL, learningsChannel);
    }

    /**
     * Reads from the LUID store rather than the inner store used by the other getters.
     */
    public static String getLocalLuid(Context context) {
        return getLuidTagSharedProxy(context).getString(SP_KEY_LUID, "");
    }

    private void saveLuid(Context context, String luid) {
        getLuidTagSharedProxy(context).setString(SP_KEY_LUID, luid);
    }

    public String getLocalLowPerfDevice(Context context) {
        return getInnerSharedProxy(context).getString(SP_KEY_LOW_PERF_DEVICE, "");
    }

    private void saveLowPerfDevice(Context context, String lowPerfDevice) {
        getInnerSharedProxy(context).setString(SP_KEY_LOW_PERF_DEVICE, lowPerfDevice);
    }

    private static SpManager.SharedProxy getLuidTagSharedProxy(Context context) {
        return SpManager.get().getLuidTagSharedProxy(context);
    }

    @Override
    public void setConfig(ConfigData configData) {
        // Storage writes go through the Application from LifeCycleManager, since no context is
        // passed in.
        Application application = LifeCycleManager.get().getApplication();

        // 取配置中 userProp 欄位值賦值到本地
        ConfigData.UserProp userProp = configData.getUserProp();
        // Without userProp nothing in InnerTagData or storage changes.
        if (userProp == null) {
            return;
        }
        // 用戶 id
        String userId = userProp.getUserId();
        // An empty config user id never clears a stored one.
        if (!TextUtils.isEmpty(userId)) {
            saveUserId(application, userId);
        }
        UserTagData.InnerTagData innerTagData = getUserTagData().getInnerTagData();
        // 初始 app 版本 (本地為 "0" 時才使用配置值)
        String firstAppVersion = userProp.getFirstAppVersion();
        // Only replaces the "0" marker that init assigns to existing users without a stored
        // version, e.g. in-memory "0" and config "2.1.0" become "2.1.0" in both places; any real
        // version stays untouched.
        if (!TextUtils.isEmpty(firstAppVersion) && TextUtils.equals("0", innerTagData.getFirstAppVersion())) {
            innerTagData.setFirstAppVersion(firstAppVersion);
            saveFirstAppVersion(application, firstAppVersion);
        }
        // 首次安裝時間, ms (本地無有效值時才使用配置值)
        long firstInstallTime = userProp.getFirstInstallTime();
        // Applies only if init ended with no positive install time, which happens when neither
        // storage nor the init parameter held one.
        if (firstInstallTime > 0 && innerTagData.getFirstInstallTime() <= 0) {
            innerTagData.setFirstInstallTime(firstInstallTime);
            saveFirstInstallTime(application, firstInstallTime);
        }
        // luid (本地無記錄時才使用配置值)
        String luid = userProp.getLuid();
        // A stored LUID is never overwritten, and LuidManager is notified only when the config
        // value was actually saved.
        if (!TextUtils.isEmpty(luid) && TextUtils.isEmpty(getLocalLuid(application))) {
            saveLuid(application, luid);
            LuidManager.get().notifyLuidUpdate(luid);
        }
        // 是否為低效能設備 yes, no
        Boolean isLowPerfDevice = userProp.isLowPerfDevice();
        // Unlike the other fields, a non-null config flag always overrides and is persisted, so
        // the next init reads it back instead of detecting.
        if (isLowPerfDevice != null) {
            String lowPerfDevice = isLowPerfDevice ? "yes" : "no";
            saveLowPerfDevice(application, lowPerfDevice);

            innerTagData.setLowPerfDevice(lowPerfDevice);
        }
    }
}
