/*
 * Sends a JSON last-activity report for a luid with OkHttp and retries failures with exponential
 * backoff. A call to request first passes through PrivacyUtil's listener and checks the data. It
 * then hands the HTTP work to UserBehaviorRequestWork.run, where a blocking execute posts the
 * body. Any unsuccessful, bodiless or throwing attempt goes to retryRequest, which counts attempts
 * on the main-thread Handler and schedules request again. The retry counters are shared by all
 * calls on the single instance and are reset only by requestForLuidChange.
 */
package com.minovex.push.userbehavior;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drarania.analytics.common.SdkServer;
import com.minovex.push.data.RequestData;
import com.minovex.push.https.HttpsFixUtil;
import com.minovex.push.request.RequestRemote;
import com.minovex.push.util.PrivacyUtil;
import com.minovex.push.util.PushLogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class UserBehaviorManager {

    /**
     * Lazily created singleton; it is volatile so the double-checked locking in getInstance
     * publishes a fully built instance.
     */
    private static volatile UserBehaviorManager sUserBehaviorManager;
    private static final int MAX_RETRY_COUNT = 5;
    private static final int BASE_RETRY_TIME = 2; // seconds
    /**
     * Both counters are reset only in requestForLuidChange, so plain request calls share one retry
     * budget.
     */
    private int mRetryTimeIndex = 0;
    private int mRetryCount = 0;
    private OkHttpClient mOkHttpClient;

    private final Handler mHandler;

    private UserBehaviorManager() {
        // Handler on the main looper: retry bookkeeping and delayed re-requests run there, so
        // apart from the reset in requestForLuidChange the counters are touched on that thread.
        mHandler = new Handler(Looper.getMainLooper());
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> PushLogUtil.log(
                "user behavior HttpLog: " + message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Built once per instance, with 10 second connect, read and write timeouts and BASIC
        // logging of request and response lines through PushLogUtil.log.
        mOkHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(httpLoggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static UserBehaviorManager getInstance() {
        if (sUserBehaviorManager == null) {
            synchronized (UserBehaviorManager.class) {
                if (sUserBehaviorManager == null) {
                    sUserBehaviorManager = new UserBehaviorManager();
                }
            }
        }
        return sUserBehaviorManager;
    }

    public void requestForLuidChange(RequestData requestData) {
        PushLogUtil.log("user behavior request for luid change");
        // Pending retries for earlier data are dropped before the counters are zeroed, so a
        // delayed re-request for an old luid cannot fire and the new luid gets the full retry
        // budget. This clears every callback on mHandler, including retry checks that have not yet
        // run.
        mHandler.removeCallbacksAndMessages(null);
        mRetryTimeIndex = 0;
        mRetryCount = 0;
        request(requestData);
    }

    public void request(RequestData requestData) {
        // Because isPrivacyAgreed returns true, this listener runs synchronously on the caller's
        // thread.
        PrivacyUtil.addPrivacyResultListener(() -> {
            PushLogUtil.log("user behavior request start");
            if (requestData == null) {
                PushLogUtil.log("user behavior request fail request data is null");
                return;
            }
            // A null request or an empty luid stops here and does not schedule a retry.
            if (TextUtils.isEmpty(requestData.getLuid())) {
                PushLogUtil.log("user behavior request fail, luid is empty");
                return;
            }
            String serverHost = SdkServer.url("https://hermes-api.example/track/v1/push-received");

            UserBehaviorRequestWork.run(() -> {
                JSONObject dataJSONObject = new JSONObject();
                try {
                    // Seconds since the epoch, truncated to int.
                    int activityTimeInSec = (int) (System.currentTimeMillis() / 1000);
                    dataJSONObject.put("scope", "hermes");
                    dataJSONObject.put("type", "last_activity");
                    dataJSONObject.put("production_id", requestData.getProductionId());
                    dataJSONObject.put("luid", requestData.getLuid());
                    dataJSONObject.put("last_activity_time", activityTimeInSec);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String dataStr = dataJSONObject.toString();

                RequestBody body = RequestBody.create(
                        MediaType.parse(RequestRemote.MEDIA_TYPE_JSON), dataStr);
                Request request =
                        new Request.Builder()
                                .post(body)
                                .addHeader("sdk_version", requestData.getSdkVersion())
                                .addHeader(RequestRemote.PARAMS_KEY_USER_AGENT, "android/" + Build.VERSION.SDK_INT + " " + requestData.getPackageName() + "/" + requestData.getAppVersion())
                                .url(serverHost)
                                .build();
                try {

                    Call call = mOkHttpClient.newCall(request);
                    // execute blocks until the response arrives or a 10 second timeout throws into
                    // the catch below.
                    Response response = call.execute();
                    ResponseBody resultBody = response.body();
                    if (resultBody != null) {
                        // Non-2xx responses are retried, and the body is read only for the log
                        // message.
                        if (response.isSuccessful()) {
                            PushLogUtil.log("user behavior request successful :" + resultBody.string());
                        } else {
                            PushLogUtil.log("user behavior request fail :" + resultBody.string());
                            retryRequest(requestData);
                        }
                    } else {
                        PushLogUtil.log("user behavior request fail : body is null");
                        retryRequest(requestData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PushLogUtil.log("user behavior request error :" + e.getMessage());
                    retryRequest(requestData);
                }
            });
        });
    }

    private void retryRequest(RequestData requestData) {
        mHandler.post(() -> {
            // Example: five failures use delays of 2, 4, 8, 16 and 32 seconds. The sixth failure
            // stops here because mRetryCount has reached 5.
            if (mRetryCount >= MAX_RETRY_COUNT) {
                PushLogUtil.log("user behavior retryRequest skip , retry count has been max retry count");
                return;
            }
            mRetryCount++;
            // The pre-increment makes the first delay 2^1 * 1000 = 2000 ms rather than 1000 ms.
            int delayInMs = (int) Math.pow(BASE_RETRY_TIME, ++mRetryTimeIndex) * 1000;
            mHandler.postDelayed(() -> {
                PushLogUtil.log("user behavior retryRequest");
                request(requestData);
            }, delayInMs);
        });

    }
}
