/*
 * Fetches the remote ad strategy config with one blocking POST and returns its data object. The
 * constructor fixes the endpoint once from the debug flag and dev mode. requestConfig sends the
 * request source, user tags, a trace section from getRequestTraceInfo and a device and ad snapshot
 * from getUserAdInfo. Anything other than a success status becomes an exception —
 * BackGroundException, ConfigNotUpdateException or IOException — that RemoteConfigError.generate
 * maps to an error code. OkHttp's execute() blocks the calling thread until the response arrives.
 */
package com.minovex.adsdk.core.config.remote;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.analytics.common.SdkServer;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.cache.AdCacheManager;
import com.minovex.adsdk.cache.AdRecordManager;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.DeviceStatusCollector;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.Options;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.http.HTTPUtils;
import com.minovex.adsdk.utils.DateUtils;
import com.minovex.adsdk.utils.IBMUtils;
import com.minovex.adsdk.utils.PackageUtils;
import com.minovex.adsdk.utils.Utils;

import java.io.IOException;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AdConfigLoader {

    private final String TAG = "ADSDK_AdConfigLoader";

    private final OkHttpClient mOkHttpClient;
    private final String mUrl;
    private final String mProduction;
    private final Options options;



    public AdConfigLoader( AdInitParameter parameter, Options options) {
        this.mOkHttpClient = HTTPUtils.getOkHttpClient(options);
        this.options = options;

        // Endpoint choice: dev mode overrides the debug flag; otherwise debug builds use the test
        // host and release builds the production host. Every host shares the same strategies path
        // built from the production id.
        String url = "https://api-test.config.example";
        if (!parameter.isDebug()) {
            url = "https://api.config.example";
        }
        mProduction = parameter.getProductionId();
        if (AdDebugManager.get().isDevMode()) {
            mUrl = "https://api-stage.config.example" + "/adconfig/v7.1/production/" + parameter.getProductionId() + "/strategies";
        } else {
            mUrl = url + "/adconfig/v7.1/production/" + parameter.getProductionId() + "/strategies";
        }
    }

    public JSONObject requestConfig(AbUserTagData param, final AdConfigLoader.OnResponseMetadataListener metadataListener) throws Throwable {
        // Fails before any network work while the app is in the background; generate gives this
        // its own error code.
        if (AppStatus.getInstance().isAppInBackground()) {
            throw new RemoteConfigError.BackGroundException("In background");
        }
        IBMUtils.setMediaSource(param.getMediaSource());
        // The base URL goes through SdkServer.url first. requireNonNull turns an unparseable
        // result into a NullPointerException, which generate reports under the other-error code.
        HttpUrl parseUrl = HttpUrl.parse(SdkServer.url(mUrl));
        HttpUrl.Builder urlBuilder = Objects.requireNonNull(parseUrl).newBuilder();
        Application context = AdLifecycleManager.get().getApplication();
        String userTagBody = param.toJson(context);
        urlBuilder.addQueryParameter("apiKey", "YOUR_API_KEY");

        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("User-Agent", PackageUtils.getLearningsCaller(context));

        JSONObject requestBodyJson = new JSONObject();
        requestBodyJson.put("initConfigSource", options.getRequestInitSource());
        requestBodyJson.put("userInfo", userTagBody);
        requestBodyJson.put("requestTraceInfo", getRequestTraceInfo());
        requestBodyJson.put("userAdInfo", getUserAdInfo(mProduction, options.getConfigType(), context));
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(requestBodyJson.toString(), mediaType);
        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .headers(headerBuilder.build())
                .url(url)
                .post(requestBody)
                .build();
        Response response = mOkHttpClient.newCall(request).execute();

        // A non-2xx response is closed and surfaces as an IOException, which generate maps to the
        // network code.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("request fail, http code " + response.code());
        }

        Headers header = response.headers();
        // Headers reach the listener before the body is read, so this callback fires even when
        // parsing fails later.
        if (metadataListener != null) {
            metadataListener.onHeaderResponse(header);
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            throw new IOException("response body is null");
        }

        String res = responseBody.string().trim();

        if(TextUtils.isEmpty(res)){
            throw new IOException("response body to string is null");
        }

        // Malformed JSON throws JSONException here, outside the try below, so the caller sees it
        // as a parse error.
        JSONObject responseJson = new JSONObject(res);
        int code = -1;
        JSONObject data = null;

        // Failures in this block are ignored. A missing status leaves code at -1 and a missing
        // data leaves data null, and both end in the IOException below. code is read before data,
        // so a 2001 status is still recognized when data is absent.
        try {
            JSONObject jsonStatusObj = responseJson.optJSONObject("status");
            if (jsonStatusObj != null) {
                code = jsonStatusObj.optInt("code");
            }
            data = responseJson.getJSONObject("data");
            if (metadataListener != null) {
                metadataListener.onTraceInfoResponse(data.optJSONObject("responseTraceInfo"));
            }
        } catch (Exception e) {
        }

        // Status 0 with a data object is the only success; 2001 means the server has no newer
        // config.
        if (code == 0 && data != null) {
            return data;
        } else if (code == 2001) {
            //config not update
            throw new RemoteConfigError.ConfigNotUpdateException("No update");
        }

        throw new IOException("unuseful response, status code " + code);
    }


    /**
     * Uses the caller's request id when one is set, otherwise a fresh random UUID, and echoes the
     * last response trace id. If a put fails, the object is returned partly filled.
     */
    private JSONObject getRequestTraceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
             String uuid = UUID.randomUUID().toString();
            jsonObject.put("requestTraceId",options != null&&!TextUtils.isEmpty(options.getRequestId())?options.getRequestId():uuid);
            jsonObject.put("lastResponseTraceId",  DataRepository.get().getLastResponseTraceId());

        } catch (Throwable e) {
        }
        return jsonObject;
    }

    /**
     * Snapshot of session, time, device, install ids, recent events and cache state scoped to
     * configType. The first field that throws stops the filling, and the partly filled object is
     * still sent.
     */
    private JSONObject getUserAdInfo(String mProduction, ConfigType configType, Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            long currentTimeMillis = System.currentTimeMillis();
            jsonObject.put("sessionId", StatsIdStore.get().getSid());
            jsonObject.put("ts", String.valueOf(currentTimeMillis));
            jsonObject.put("timezone", TimeZone.getDefault().getID());
            jsonObject.put("clientTime", DateUtils.formatDateTimeStandard(currentTimeMillis));
            jsonObject.put("platform", "android");
            jsonObject.put("deviceAdvertisingId", AdGaid.getInstance().getGaid(context));
            jsonObject.put("app", context.getPackageName());
            jsonObject.put("deviceResolution", Utils.getDeviceResolution(context));
            jsonObject.put("networkStatus", Utils.getNetworkStatus(context));
            jsonObject.put("luid", Utils.getCacheLuid(context));
            jsonObject.put("learningsId", Utils.getLearningsId(context));
            jsonObject.put("productId", mProduction);
            jsonObject.put("deviceOsHardwareModel", Utils.getOsHardwareModel());
            jsonObject.put("needAdType", configType.getName());
            jsonObject.put("uuid", AdUuid.get().getUuid(context));
            jsonObject.put("latestEvents", AdRecordManager.get().getLatestEvents(configType));
            jsonObject.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.put("deviceStatus", DeviceStatusCollector.collect(context).toJson());
            jsonObject.put("cacheInfo", AdCacheManager.get().buildCacheInfoJson(configType));
        } catch (Throwable throwable) {
        }
        return jsonObject;
    }

    /**
     * 广告类型
     * 和AdType类似，作为API数据
     */
    public enum ConfigType {

        CONFIG_TYPE_BANNER("banner"),
        CONFIG_TYPE_INTERSTITIAL("interstitial"),
        CONFIG_TYPE_REWARDED("reward"),
        CONFIG_TYPE_ALL("all"),
        ;

        public String getName() {
            return name;
        }

        private final String name;

        ConfigType(String name) {
            this.name = name;
        }

        /**
         * Any AdType other than these three maps to CONFIG_TYPE_ALL, which makes the monitor's
         * merges update every type.
         */
        public static ConfigType getRequestAdType(AdType adType) {
            switch (adType) {
                case BANNER:
                    return CONFIG_TYPE_BANNER;
                case INTERSTITIAL:
                    return CONFIG_TYPE_INTERSTITIAL;
                case REWARDED:
                    return CONFIG_TYPE_REWARDED;
                default:
                    return CONFIG_TYPE_ALL;
            }
        }
    }

    /**
     * Both callbacks run synchronously on the requesting thread. Headers come after any successful
     * HTTP status; trace info comes only when the body has a data object.
     */
    public interface OnResponseMetadataListener {
        void onHeaderResponse(Headers header);

        void onTraceInfoResponse(JSONObject responseTraceInfo);
    }
}
