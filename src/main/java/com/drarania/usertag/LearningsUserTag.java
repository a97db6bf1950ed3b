package com.drarania.usertag;

import android.app.Activity;
import android.content.Context;

import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.usertag.af.AfData;
import com.drarania.usertag.af.AfDataUpdateListener;
import com.drarania.usertag.data.tag.ITag;
import com.drarania.usertag.deeplink.OnDeepLinkListener;
import com.drarania.usertag.luid.LuidListener;

import java.util.List;
import java.util.Map;

/**
 * sdk管理类
 */
public class LearningsUserTag {

    /**
     * 初始化sdk
     *
     * @param parameter 初始化参数
     */
    public static void init(UserTagInitParameter parameter) {
        // Every method in this class only forwards to the object from UserTagDispatcher.get(), so
        // ordering, threading and null handling are decided there.
        UserTagDispatcher.get().init(parameter);
    }

    /**
     * 设置AF所需参数
     *
     * @param afData afData
     */
    public static void setAfData(Map<String, String> afData) {
        UserTagDispatcher.get().setAfData(afData);
    }

    /**
     * 获取用户标签集合
     *
     * @return UserTagData
     */
    public static UserTagData getUserTagData() {
        return UserTagDispatcher.get().getUserTagData();
    }

    /**
     * 是否匹配到标签
     *
     * @param tag 标签
     * @return 匹配结果
     */
    public static boolean isMatch(ITag... tag) {
        // Calling with no tags passes an empty array, and passing null explicitly hands a null
        // array through unchanged.
        return UserTagDispatcher.get().isMatch(tag);
    }

    /**
     * 打开debug页面
     *
     * @param activity 跳转到debug页面的context
     */
    public static void openDebugView(Activity activity) {
        UserTagDispatcher.get().openDebugView(activity);
    }

    /**
     * 手动添加用户标签更新回调
     *
     * @param listener listener
     */
    public static void addUserTagUpdateListener(UserTagUpdateListener listener) {
        UserTagDispatcher.get().addUserTagUpdateListener(listener);
    }

    /**
     * 手动移除用户标签更新回调
     *
     * @param listener listener
     */
    public static void removeUserTagUpdateListener(UserTagUpdateListener listener) {
        UserTagDispatcher.get().removeUserTagUpdateListener(listener);
    }

    /**
     * 手动添加用户标签更新回调
     *
     * @param uniqueId 唯一标识
     * @param listener listener
     */
    public static void addUserTagUpdateListener(String uniqueId, UserTagUpdateListener listener) {
        // This overload forwards uniqueId together with the listener; the one-argument overloads
        // above pass no identifier.
        UserTagDispatcher.get().addUserTagUpdateListener(uniqueId, listener);
    }

    /**
     * 手动移除用户标签更新回调
     *
     * @param uniqueId 唯一标识
     * @param listener listener
     */
    public static void removeUserTagUpdateListener(String uniqueId, UserTagUpdateListener listener) {
        UserTagDispatcher.get().removeUserTagUpdateListener(uniqueId, listener);
    }

    /**
     * 获取AF数据信息
     *
     * @return AFData
     */
    public static AfData getAfData() {
        return UserTagDispatcher.get().getAfData();
    }

    /**
     * 添加AF数据回调
     *
     * @param listener listener
     */
    public static void addAfDataUpdateListener(AfDataUpdateListener listener) {
        UserTagDispatcher.get().addAfDataUpdateListener(listener);
    }

    /**
     * 移除AF回调
     *
     * @param listener listener
     */
    public static void removeAfDataUpdateListener(AfDataUpdateListener listener) {
        UserTagDispatcher.get().removeAfDataUpdateListener(listener);
    }

    /**
     * 添加本地标签
     *
     * @param key   key
     * @param value value
     */
    public static void addLocalTag(String key, String value) {
        UserTagDispatcher.get().addLocalTag(key, value);
    }

    /**
     * 添加本地标签集合
     *
     * @param key   key
     * @param value value
     */
    public static void addLocalTag(String key, List<String> value) {
        // Same key parameter as the single-value overload, but with a list of values; both go to
        // the same dispatcher method name.
        UserTagDispatcher.get().addLocalTag(key, value);
    }

    /**
     * 移除本地标签
     *
     * @param key key
     */
    public static void removeLocalTag(String key) {
        UserTagDispatcher.get().removeLocalTag(key);
    }

    /**
     * 设置用户Id
     *
     * @param userId userId
     */
    public static void setUserId(String userId) {
        UserTagDispatcher.get().setUserId(userId);
    }

    /**
     * 添加不参与打点的Activity
     *
     * @param clz clz
     */
    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... clz) {
        // @SafeVarargs is legal here because the method is static, and the generic array is only
        // handed on, never stored or written in this class.
        UserTagDispatcher.get().addDisObserveActivity(clz);
    }

    /**
     * 设置Luid回调
     *
     * @param context  context
     * @param listener listener
     */
    public static void addLuidListener(Context context, LuidListener listener) {
        // The Context is forwarded with the listener; this class keeps no reference to either.
        UserTagDispatcher.get().addLuidListener(context, listener);
    }

    /**
     * 获取Luid
     *
     * @param context context
     * @return luid
     */
    public static String getLuid(Context context) {
        return UserTagDispatcher.get().getLuid(context);
    }

    /**
     * 给外部传DeepLinkData的接口
     *
     * @param data data
     */
    public static void setDeepLinkData(DeepLinkData data) {
        // The data object is passed on as given, without copying in this class.
        UserTagDispatcher.get().setDeepLinkData(data);
    }

    /**
     * 给外部设置DeepLink数据回调
     *
     * @param listener listener
     */
    public static void setDeepLinkListener(OnDeepLinkListener listener) {
        UserTagDispatcher.get().setDeepLinkListener(listener);
    }
}
