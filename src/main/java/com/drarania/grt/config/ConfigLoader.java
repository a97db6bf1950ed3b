/*
 * Builds one OkHttp client with logging, retry on connection failure and 30-second timeouts, then
 * fetches the remote configuration for a production id with a blocking GET. request accepts a
 * reply only when the HTTP call succeeds, the body is non-empty and the JSON status code is 0, and
 * then returns the data object. Every other outcome is thrown, so callers must run it off the main
 * thread and catch Throwable.
 */
package com.drarania.grt.config;

import android.text.TextUtils;

import com.drarania.analytics.common.SdkServer;
import com.drarania.grt.GrtInitParameter;
import com.minovex.push.https.HttpsFixUtil;
import com.drarania.grt.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class ConfigLoader {
    protected final String TAG = "GRT_ConfigLoader";
    private final String mUrl;
    private final OkHttpClient mOkHttpClient;

    public ConfigLoader(GrtInitParameter initParameter) {
        // BASIC logs only the request and response lines, each prefixed so they show under this
        // class's tag.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtil.log(TAG,"getRemoteConfig: " + message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        mOkHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // The debug flag picks the test host, and SdkServer.url gets the final say on the address.
        mUrl = SdkServer.url((initParameter.isDebug() ? "https://api-test.learnings.ai" : "https://api.learnings.ai") + "/grt/v2/sdk/configs");
    }

    public JSONObject request(String productionId, String version) throws Throwable {
        HttpUrl.Builder builder = HttpUrl.parse(mUrl).newBuilder();
        builder.addQueryParameter("productionId", productionId);
        // An empty or null version leaves the parameter off entirely instead of sending an empty
        // value.
        if (!TextUtils.isEmpty(version)) {
            builder.addQueryParameter("version", version);
        }
        String url = builder.build().toString();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = mOkHttpClient.newCall(request).execute();
        // Non-2xx replies become IOException, which ConfigManager reports as its network error
        // code.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("response not successful");
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            throw new IOException("response body is null");
        }
        // string() reads the whole body at once, so content is the only copy kept.
        String content = responseBody.string();
        if (TextUtils.isEmpty(content)) {
            throw new IOException("response body to string is null");
        }
        if (LogUtil.isShowLog()) {
            LogUtil.log(TAG, "getRemoteConfig: " + content);
        }
        JSONObject rootObj = new JSONObject(content);
        // A missing status or code throws JSONException, and a non-zero code is thrown as
        // IOException even though HTTP succeeded.
        JSONObject statusObj = rootObj.getJSONObject("status");
        if (statusObj.getInt("code") != 0) {
            throw new IOException("status not successful");
        }
        return rootObj.getJSONObject("data");
    }
}
