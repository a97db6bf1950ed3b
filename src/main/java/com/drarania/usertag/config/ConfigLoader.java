/*
 * Fetches the user-tag remote configuration for one production id over HTTP with OkHttp. The
 * constructor fixes the client and the endpoint once. request runs getConfigData on the caller's
 * executor and posts either the parsed ConfigData or the failure to the listener on the UI thread.
 * getConfigData adds query parameters from RequestData and POSTs its plain-text body. It accepts
 * the reply only when the HTTP call succeeds, the body is non-empty and the JSON status code is 0.
 */
package com.drarania.usertag.config;

import android.text.TextUtils;

import com.drarania.analytics.common.SdkServer;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.config.http.HTTPUtils;
import com.drarania.usertag.debug.UserTagDebugManager;
import com.drarania.usertag.util.LogUtils;
import com.drarania.usertag.util.ThreadUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class ConfigLoader {
    public static final String TAG = "UserTag_ConfigLoader";

    private final UserTagInitParameter mUserTagInitParameter;
    private final OkHttpClient mOkHttpClient;
    private final String mUrl;

    public ConfigLoader(UserTagInitParameter userTagInitParameter) {
        mUserTagInitParameter = userTagInitParameter;

        // Request and response bodies go to LogUtils only when the init parameter enables logging;
        // otherwise the level is NONE and nothing is printed.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtils.log(TAG, "getRemoteConfig: " + message));
        if(userTagInitParameter.isShowLog()){
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }else{
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        // OkHttp retries failed connections, and connect, read and write each time out after 30
        // seconds, so one call can block the executor thread that long per phase.
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .eventListenerFactory(HTTPUtils.getFactory())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // A debug init picks the test host and anything else picks production. Developer mode in
        // UserTagDebugManager overrides both with the staging host. The path ends in the
        // production id and passes through SdkServer.url.
        String baseUrl = userTagInitParameter.isDebug() ? "https://api-test.tagservice.example" : "https://api.tagservice.example";
        if (UserTagDebugManager.get().isDevMode()) {
            baseUrl = "https://api-stage.tagservice.example";
        }
        mUrl = SdkServer.url(baseUrl + "/usertag/v4.1/production/" + userTagInitParameter.getProductionId());
    }

    public void request(ExecutorService executorService, ConfigDataListener configDataListener) {
        // A null listener or executor, or one already shut down, makes the call a silent no-op,
        // and the listener is never told.
        if (configDataListener == null || executorService == null) return;

        if (executorService.isShutdown()) return;

        // Blocking network work runs on the executor, and both outcomes are posted back so
        // listener code runs on the UI thread. Any Throwable, including JSON errors, reaches
        // onFail.
        executorService.execute(() -> {
            try {
                ConfigData configData = getConfigData();
                ThreadUtils.runOnUiThread(() -> configDataListener.onSuccess(configData));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                ThreadUtils.runOnUiThread(() -> configDataListener.onFail(throwable));
            }
        });
    }

    private ConfigData getConfigData() throws Throwable {
        // A new RequestData is built per call and supplies both the query map and the POST body.
        RequestData requestData = new RequestData(mUserTagInitParameter);

        // build url
        HttpUrl.Builder urlBuilder = HttpUrl.parse(mUrl).newBuilder();
        for (Map.Entry<String, String> entry : requestData.getTagUrlQueryData().entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(urlBuilder.build().toString())
                .addHeader("platform", "android")
                .addHeader("app", mUserTagInitParameter.getContext().getPackageName());

        // build request body
        RequestBody requestBody = RequestBody.create(
                requestData.getLuidRequestBodyData(),
                MediaType.parse("text/plain"));

        requestBuilder.post(requestBody);

        Response response = mOkHttpClient.newCall(requestBuilder.build()).execute();
        // A non-2xx response is closed before throwing so its connection is released.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("response not successful");
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            throw new IOException("response body is null");
        }

        String responseContent = responseBody.string();
        if (TextUtils.isEmpty(responseContent)) {
            throw new IOException("response body to string is null");
        }

        if(LogUtils.isShowLog()){
            LogUtils.log(TAG, "getRemoteConfig: " + responseContent);
        }

        // The reply must hold a "status" object with "code" 0 and a "data" object; a missing key
        // makes getJSONObject or getInt throw, which also ends in onFail.
        JSONObject jsonObject = new JSONObject(responseContent);
        JSONObject status = jsonObject.getJSONObject("status");
        int statusCode = status.getInt("code");
        if (statusCode != 0) {
            throw new IOException("status not successful");
        }

        return ConfigData.generate(jsonObject.getJSONObject("data"));
    }

    public interface ConfigDataListener {
        void onSuccess(ConfigData configData);

        void onFail(Throwable throwable);
    }
}
