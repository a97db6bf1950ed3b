package com.minovex.adsdk.common;

/**
 * 协议管理类
 */
public class UserPrivacyConfig {

    //表示用户是否同意协议，默认用户同意
    private static boolean isUSPrivacyAgreed = true;

    /**
     * 设置Privacy 信息
     */

    public static void setUSPrivacyAgreed(boolean agreed)
    {
        // This is one process-wide flag. It stays true until this is called.
        isUSPrivacyAgreed= agreed;
    }

    /**
     *  获取 Privacy 信息
     */
    public static boolean isUSPrivacyAgreed() {
        return isUSPrivacyAgreed;
    }

    /**
     * 返回 IAB US Privacy 字符串：同意时为 1YNN（未选择退出出售），否则为 1YYN（选择退出出售）
     */
    public static String getIABUSPrivacyString()
    {
       // The flag is read on every call, so changes take effect immediately.
       return isUSPrivacyAgreed?"1YNN":"1YYN";
    }

}
