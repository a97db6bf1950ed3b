/*
 * Posts the user's tag data as JSON to the server's params endpoint for the configured production
 * id and returns the response's data object as a LocSerData. The constructor picks the host and
 * builds the URL and an OkHttp client once. getRemoteLocSerData wraps the blocking request, turns
 * any failure into null and records how long the call took.
 */
package com.minovex.abtest.locser.remote;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.analytics.common.SdkServer;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class LocSerDataLoader {
    /**
     * Elapsed milliseconds of the latest getRemoteLocSerData call; each call overwrites it, and
     * all loaders share it.
     */
    public static long REQUEST_COST_TIME = 0;

    private final AbInitParams mAbInitParams;
    private final OkHttpClient mOkHttpClient;
    private final String mUrl;

    public LocSerDataLoader(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> AbTestLog.log("服务端分流: " + message));
        // BODY logging writes full request and response bodies to the log, so it is turned on only
        // when logging is enabled.
        if (abInitParams.isShowLog()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        String url = "https://api.abservice.example/";
        if (abInitParams.isDebug()) {
            url = "https://api-test.abservice.example/";
        }
        // The stage check runs last, so it overrides the debug host when both apply.
        if (AbDebugUtil.isIsRemoteStage()) {
            url = "https://api-stage.abservice.example/";
        }
        url += "pm/abtest/server/v5/perf/production/" + abInitParams.getProductionId() + "/params";
        mUrl = SdkServer.url(url);
    }

    public LocSerData getRemoteLocSerData(AbUserTagData abUserTagData) {
        LocSerData data = null;
        // Uses elapsedRealtime, which is monotonic, so wall-clock changes do not skew the cost;
        // the time includes parsing and is recorded on failure too.
        long start = SystemClock.elapsedRealtime();
        try {
            data = LocSerData.getFromJson(request(abUserTagData), true);
        } catch (Throwable e) {
            AbTestLog.log("服务端分流失败: " + e);
        }
        REQUEST_COST_TIME = SystemClock.elapsedRealtime() - start;
        return data;
    }

    private String request(AbUserTagData abUserTagData) throws Throwable {
        Context context = mAbInitParams.getContext();
        JSONObject requestBody = new JSONObject();
        requestBody.put("business_type", "I");
        requestBody.put("exp_origin_type", "A");
        requestBody.put("user_info", abUserTagData.toJSONObject(context));
        // create request body
        RequestBody body = RequestBody.create(requestBody.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(mUrl)
                .post(body)
                .build();
        // execute() blocks the calling thread until the response arrives or a timeout fails the
        // call.
        Response response = mOkHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("response not successful");
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            throw new IOException("response body is null");
        }
        String responseBodyString = responseBody.string();
        if (TextUtils.isEmpty(responseBodyString)) {
            throw new IOException("response body to string is null");
        }
        JSONObject responseJson = new JSONObject(responseBodyString);
        // Only the inner data object is returned, so that is what LocSerData keeps as its raw JSON
        // and what gets saved to disk. A missing data field throws, and getRemoteLocSerData turns
        // that into a null result.
        return responseJson.getJSONObject("data").toString();
    }
}
