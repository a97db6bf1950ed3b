/*
 * Fetches the full A/B configuration from a remote endpoint over OkHttp. The constructor fixes the
 * endpoint from the init params (debug flag, stage switch, production id) and builds one client
 * whose body logging follows the show-log flag. getRemoteConfig is the public entry point: it
 * times requestAbFullConfig, maps each failure to a reason code sent with the timing event, and
 * returns the config or null. Each request carries the cached config version in an If-None-Match
 * header, so a 304 reply means the server has nothing newer.
 */
package com.minovex.abtest.business.remote;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.analytics.common.SdkServer;
import com.minovex.abtest.business.AbEventManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbConfigVersionUtil;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程获取配置
 */
public class AbConfigLoader {
    /**
     * 成功
     */
    private static final int CONFIG_RESULT_SUCCESS = 0;
    /**
     * 未更新
     */
    private static final int CONFIG_RESULT_NO_UPDATE = 0;
    /**
     * 失败
     */
    private static final int CONFIG_RESULT_FAIL = 1;
    /**
     * json解析失败
     */
    private static final int CONFIG_RESULT_JSON_ERROR = 2;

    /**
     * Base request URL without query parameters; requestAbFullConfig appends the per-request query
     * parameters to it.
     */
    private final String mUrl;
    private final AbInitParams mAbInitParams;
    /**
     * Built once per loader, so every request from this instance shares the same interceptor and
     * the 30-second connect, read and write timeouts.
     */
    private final OkHttpClient mOkHttpClient;

    public AbConfigLoader(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
        // 网络拦截器
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(str -> AbTestLog.log("getRemoteConfig: " + str));
        // Level BODY logs full request and response bodies through AbTestLog, while NONE makes the
        // interceptor pass requests through without logging.
        if (abInitParams.isShowLog()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();
        // 配置请求地址
        String debugBaseUrl = "https://api-test.abservice.example/";
        String onlineBaseUrl = "https://api-abtest-cdn.abservice.example/";
        String baseUrl =
                abInitParams.isDebug() ? debugBaseUrl : onlineBaseUrl;

        // 调试开关打开时使用stage环境
        if (AbDebugUtil.isIsRemoteStage()) {
            // The stage switch takes priority over the debug flag because it replaces whichever
            // base URL was chosen above.
            baseUrl = "https://api-stage.abservice.example/";
        }
        mUrl = SdkServer.url(baseUrl + "pm/abtest/v6.1/production/" + abInitParams.getProductionId() + "/params");
    }

    /**
     * 获取全量配置
     */
    public AbTotalConfig getRemoteConfig(AbUserTagData abUserTagData) {
        // 请求前的时间
        long startTime = SystemClock.elapsedRealtime();
        // Stays null on every failure path, including the not-modified case, so only the reason
        // code sent in the event tells those outcomes apart.
        AbTotalConfig result = null;
        // 请求失败原因
        int reason = CONFIG_RESULT_SUCCESS;
        // The duration in the event comes from elapsedRealtime, which is monotonic, so wall-clock
        // changes during the request do not distort it.
        try {
            result = requestAbFullConfig(abUserTagData);
        } catch (ConfigNotUpdateException e) {
            reason = CONFIG_RESULT_NO_UPDATE;
        } catch (JSONException e) {
            // Also reached when the body parses but has no "data" object, because getJSONObject
            // throws JSONException in that case.
            reason = CONFIG_RESULT_JSON_ERROR;
        } catch (Throwable e) {
            // Catches everything else, including network IOExceptions and non-2xx statuses other
            // than 304, so this method never throws to its caller.
            reason = CONFIG_RESULT_FAIL;
        }
        // 发送请求事件
        AbEventManager.sendConfigGetEvent(reason, SystemClock.elapsedRealtime() - startTime);
        return result;
    }

    /**
     * 请求服务器获取AB来源数据
     */
    private AbTotalConfig requestAbFullConfig(AbUserTagData abUserTagData) throws Throwable {
        // HttpUrl.parse returns null for an unparsable URL, which would surface here as a
        // NullPointerException and be reported as a generic failure.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(mUrl).newBuilder();
        Context context = mAbInitParams.getContext();
        // 请求来源: ABTEST SDK
        urlBuilder.addQueryParameter("expOriginType", AbCenterHelper.From.ABTEST_SDK.getName());
        // 首个安装版本号
        urlBuilder.addQueryParameter("firstAppVersion", abUserTagData.getFirstAppVersion());
        // 设备分组
        urlBuilder.addQueryParameter("groupId", AbCenterUtil.getGroupId(context));
        // 国家
        urlBuilder.addQueryParameter("country", AbCenterUtil.getCountry(context));
        // addQueryParameter percent-encodes each value, so the version, group id and country need
        // no manual escaping.
        String requestUrl = urlBuilder.build().toString();
        // 构建请求
        Request request = new Request.Builder()
                .url(requestUrl)
                .header("If-None-Match", String.valueOf(AbConfigVersionUtil.getAbVersionCode()))
                .build();
        // execute() is synchronous and blocks the calling thread for up to the client timeouts;
        // AbResultManager calls this from its background thread.
        Response response = mOkHttpClient.newCall(request).execute();
        // 是否请求成功
        if (!response.isSuccessful()) {
            response.close();
            // The status code is still readable after close(); a 304 is the server's answer to the
            // If-None-Match version header and means the config is unchanged.
            if (response.code() == 304) {
                throw new ConfigNotUpdateException("config not update");
            }
            throw new IOException("response not successful");
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response body is null");
        }
        // string() reads the whole body and closes it; an empty body is treated as a failure
        // rather than as an empty config.
        String data = body.string();
        if (TextUtils.isEmpty(data)) {
            throw new IOException("response body to string is null");
        }
        // Only the "data" member is kept, and it is serialized back to text because AbTotalConfig
        // is built from a JSON string.
        JSONObject object = new JSONObject(data).getJSONObject("data");
        return new AbTotalConfig(object.toString());
    }

    /**
     * 配置未更新异常
     */
    public static class ConfigNotUpdateException extends Exception {

        /**
         * Lets getRemoteConfig report the 304 outcome with its own reason constant instead of the
         * generic failure code.
         */
        public ConfigNotUpdateException(String message) {
            super(message);
        }
    }

}
