/*
 * Holds the string keys that name user-tag fields, each value being the lower-case form of its
 * constant's name, such as LIVING_DAYS mapping to "living_days". The class has only public static
 * final String constants and no behavior.
 */
package com.drarania.usertag;

public class UserTagKey {



    //所有标签相关基础信息
    public static final String LIVING_DAYS = "living_days";  //活跃天数
    public static final String MEDIA_SOURCE = "media_source";  //媒体来源
    public static final String OPTIMIZE_MODEL = "optimize_model";  //优化模式
    /**
     * Separate from OPTIMIZE_GOAL_AF_PUSH_API below, so a value stored under one key is not found
     * under the other.
     */
    public static final String OPTIMIZE_GOAL = "optimize_goal";
    public static final String OPTIMIZE_GOAL_AF_PUSH_API = "optimize_goal_af_push_api";  //优化目标
    /**
     * Likewise distinct from OPTIMIZE_MODEL above; the two model keys differ only by the
     * _af_push_api suffix.
     */
    public static final String OPTIMIZE_MODEL_AF_PUSH_API = "optimize_model_af_push_api";  //优化模式
    public static final String AD_VALUE = "ad_value";  //广告收益
    public static final String DYNAMIC_AD_VALUE = "dynamic_ad_value";  //动态广告收益
    public static final String HAS_AD_IDENTIFY = "has_ad_identify";  //是否有广告标识
    public static final String LOW_PERF_DEVICE = "low_perf_device";  //低端机
    public static final String FOLD_STATUS = "fold_status";  //折叠屏
    public static final String LAST_LEARNINGS_CHANNEL = "last_learnings_channel"; //后期接入渠道
    public static final String FIRST_LEARNINGS_CHANNEL = "first_learnings_channel"; // 早期接入渠道
    public static final String FIRST_APP_VERSION = "first_app_version"; // 第一次接入版本
    public static final String APP_VERSION = "app_version"; //当前运行版本
    public static final String FIRST_INSTALL_TIME = "first_install_time"; //第一次安装时间戳
    public static final String COUNTRY = "country"; //国家码
    public static final String DEVICE_RAM = "device_ram"; //设备内存
    public static final String DEVICE_INTERNAL_CODE = "device_internal_code"; // 设备型号
    public static final String OS_VERSION = "os_version"; //操作系统版本号
    public static final String DEVICE_LANGUAGE = "device_language";  //设备语言
    public static final String DEVICE_CATEGORY = "device_category"; // 设备类别
    public static final String UA_AD_CONTENT_TAG = "ua_ad_content_tag";   //ua素材id标签
    public static final String DEVICE_RESOLUTION_TYPE = "device_resolution_type"; // 设备分辨率类型
    public static final String DEVICE_BRAND_NAME = "device_brand_name"; // 设备品牌名称

    /**
     * Listed apart from the device and version keys above, alone in its group.
     */
    public static final String AGENCY = "agency"; //公会代理


    /**
     * Campaign id and name are two separate keys, so each can be set or read without the other.
     */
    public static final String CAMPAIGN_ID = "campaign_id"; // 广告系列ID
    public static final String CAMPAIGN_NAME = "campaign_name"; // 广告系列名称

}
