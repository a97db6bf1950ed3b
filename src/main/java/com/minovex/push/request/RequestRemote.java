/*
 * Registers a push token with a remote server. request stops early if push is disabled, if
 * DataManager reports no change from the last saved data, or if luid is empty. Otherwise it builds
 * a JSON body, signs it with the secret and a timestamp, and posts it synchronously. Only a
 * successful response saves the data through DataManager, so a failed call is retried by the next
 * identical request. unregister sends nothing; it only calls DataManager.clearLocalDataSign.
 * Because execute blocks the calling thread, request has to run off the Android main thread.
 */
package com.minovex.push.request;

import android.os.Build;
import android.text.TextUtils;

import com.drarania.analytics.common.SdkServer;
import com.minovex.push.data.DataManager;
import com.minovex.push.data.RequestData;
import com.minovex.push.https.HttpsFixUtil;
import com.minovex.push.util.MD5Util;
import com.minovex.push.util.PushLogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class RequestRemote {
    public static final String PARAMS_KEY_USER_AGENT = "User-Agent";
    public static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8";
    public static final String DEBUG_HOST="https://push-test.example";
    public static final String RELEASE_HOST="https://push-api.example";
    private final boolean debug;

    public RequestRemote(boolean debug) {
        this.debug = debug;
    }

    public void request(RequestData data) {
        if (!DataManager.getInstance().isEnablePush()) {
            PushLogUtil.log("push is disable, skip request");
            return;
        }
        //检查数据是否发生了更变
        if (!DataManager.getInstance().checkDataChange(data)) {
            PushLogUtil.log("data no change skip request");
            return;
        }
        PushLogUtil.log("request remote, request data:" + data.toString());
        if (TextUtils.isEmpty(data.getLuid())) {
            PushLogUtil.log("request remote, request fail not set luid");
            return;
        }
        // At BASIC level each request and response line is routed to PushLogUtil with a prefix.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> PushLogUtil.log("token register HttpLog: " + message));
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // A new client is built on every call, with connection retries and timeouts of 15 seconds
        // to connect and 30 seconds to read and write.
        OkHttpClient okHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os_version", Build.VERSION.SDK_INT);
            jsonObject.put("token", data.getToken());
            jsonObject.put("country", data.getCountry());
            jsonObject.put("luid", data.getLuid());
            jsonObject.put("timezone", data.getTimeZone());
            jsonObject.put("sdk_version", data.getSdkVersion());
            jsonObject.put("app_version", data.getAppVersion());
            jsonObject.put("lan", data.getLan());
            jsonObject.put("platform", data.getPlatform());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whole seconds since the epoch, narrowed to int. The same value goes into the signature
        // and the timestamp header, so both must be taken from this one variable.
        int ts = (int) (System.currentTimeMillis() / 1000);
        String jsonStr = jsonObject.toString();
        // The signature is MD5Util.encode over the exact JSON text sent, followed by the secret
        // and then the timestamp digits. Reordering the fields or re-serializing the body after
        // this line would break the match.
        String sign = MD5Util.encode(jsonStr + data.getSecret() + ts);

        RequestBody body = RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON), jsonStr);
        Request request = new Request.Builder()
                .post(body).addHeader("production-id", data.getProductionId())
                .addHeader("hermes-api-key", data.getApiKey())
                .addHeader("hermes-sign", sign)
                .addHeader("hermes-req-ts", "" + ts)
                .addHeader(PARAMS_KEY_USER_AGENT, "android/" + Build.VERSION.SDK_INT + " " + data.getPackageName() + "/" + data.getAppVersion())
                .url(SdkServer.url((debug ? DEBUG_HOST : RELEASE_HOST) + "/hermes/v1/token_register"))
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            ResponseBody responseBody = response.body();
            // A null body returns without saving, so the same data is sent again next time.
            if (responseBody == null) {
                PushLogUtil.log("token register fail body is null");
                return;
            }
            // The body string can be read only once, which is why each branch reads it inside its
            // own log call.
            if (response.isSuccessful()) {
                PushLogUtil.log("token register successful :" + responseBody.string());
                DataManager.getInstance().save(data);
            } else {
                PushLogUtil.log("token register fail :" + responseBody.string());
            }
        } catch (Exception e) {
            PushLogUtil.log("token register fail :" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void unregister() {
        DataManager.getInstance().clearLocalDataSign();
    }


}
