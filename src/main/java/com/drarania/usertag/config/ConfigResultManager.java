/*
 * Runs the config requests in a fixed order and hands each result to the listener given to
 * initRequestConfig, tagged with which request produced it. initRequestConfig sets the loader,
 * context and listener that every later step uses, then queues the init request behind the
 * app-enter-front task. When the init request finishes it marks the init-request task as ready,
 * which releases the local-af request. It also starts a retry loop for af push api data. That loop
 * runs on the UI thread through mRetryRunnable, sends its requests on its own executor, and stops
 * once local data exists or four attempts have been made.
 */
package com.drarania.usertag.config;

import android.content.Context;

import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.debug.UserTagDebugManager;
import com.drarania.usertag.manager.RelyTaskManager;
import com.drarania.usertag.processor.inner.AfPushApiTagProcessor;
import com.drarania.usertag.util.LogUtils;
import com.drarania.usertag.util.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfigResultManager {

  private final String TAG = "UserTag_ConfigResultManager";

  public static final String TASK_KEY_APP_ENTER_FRONT = "task_key_app_enter_front";
  private final String TASK_KEY_INIT_REQUEST = "task_key_init_request";

  /**
   * Default delay in milliseconds (20 s) between af push api attempts, used when the debug manager
   * returns zero or a negative interval.
   */
  private final long REQUEST_INTERVAL = 20000;

  /**
   * mAfPushApiRequestCount starts at 0 and goes up by one on each run of mRetryRunnable, so at
   * most four remote requests are sent before the loop stops.
   */
  private final int REQUEST_MAX_COUNT = 4;

  private int mAfPushApiRequestCount = 0;

  /**
   * Each executor is shut down and set to null when its flow ends, so the field must not be reused
   * afterwards.
   */
  private ExecutorService mNormalExecutor = Executors.newSingleThreadExecutor();
  private ExecutorService mAfPushApiExecutor = Executors.newSingleThreadExecutor();

  private ConfigLoader mConfigLoader;
  private Context mContext;

  private ConfigResultListener mConfigResultListener;

  private ConfigResultManager() {

  }

  public static ConfigResultManager get() {
    return Holder.singleton;
  }

  private static class Holder {
    private static final ConfigResultManager singleton = new ConfigResultManager();
  }

  public void initRequestConfig(UserTagInitParameter initParameter,
      ConfigResultListener configResultListener) {
    mContext = initParameter.getContext();
    mConfigLoader = new ConfigLoader(initParameter);
    mConfigResultListener = configResultListener;

    // Both outcomes go through onResult, so the local-af request and the retry loop start whether
    // the init request succeeds or fails.
    RelyTaskManager.get().dealTask(TASK_KEY_APP_ENTER_FRONT, () -> {
      LogUtils.log(TAG, "request for init");
      mConfigLoader.request(mNormalExecutor, new ConfigLoader.ConfigDataListener() {
        @Override
        public void onSuccess(ConfigData configData) {
          mConfigResultListener.onSuccess(configData, ConfigResultType.ALL);
          onResult();
        }

        @Override
        public void onFail(Throwable error) {
          onResult();
        }

        private void onResult() {
          // 标记 Init Request 完成
          RelyTaskManager.get().markTaskCanDeal(TASK_KEY_INIT_REQUEST);
          // 开始 AfPushApi Request
          afPushApiRequestConfig();
        }
      });
    });

  }

  // 在 Init Request 完成后执行 request
  public void localAfRequestConfig() {
    RelyTaskManager.get().dealTask(TASK_KEY_INIT_REQUEST, () -> {
      LogUtils.log(TAG, "request for local af");
      // Shares the executor used by the init request, then releases it after either outcome, which
      // ends the normal request flow.
      mConfigLoader.request(mNormalExecutor, new ConfigLoader.ConfigDataListener() {
        @Override
        public void onSuccess(ConfigData configData) {
          mConfigResultListener.onSuccess(configData, ConfigResultType.EXCLUDE_AF_PUSH_API);
          releaseNormalExecutor();
        }

        @Override
        public void onFail(Throwable error) {
          releaseNormalExecutor();
        }
      });
    });

  }


  public void afPushApiRequestConfig() {
    // The loop ends here in two ways: af push api data is already stored, or the count has reached
    // the cap. Either way the dedicated executor is released.
    if (AfPushApiTagProcessor.hasAfPushApiData(mContext)) {
      LogUtils.log(TAG, "has local afPushApiData, not request");
      releaseAfPushApiExecutor();
      return;
    } else if (mAfPushApiRequestCount >= REQUEST_MAX_COUNT) {
      LogUtils.log(TAG, "request for remote afPushApiData reached the max count, not request");
      releaseAfPushApiExecutor();
      return;
    }

    long intervalTime = UserTagDebugManager.get().getRequestInterval();
    if (intervalTime <= 0) {
      intervalTime = REQUEST_INTERVAL;
    }
    LogUtils.log(TAG, "add request for remote afPushApiData delayTask， delayTime：" + intervalTime);

    // Removing any pending run first means only one retry is ever scheduled, even if this method
    // is called again before the delay ends.
    ThreadUtils.removeCallbacks(mRetryRunnable);
    ThreadUtils.runOnUiThreadDelay(mRetryRunnable, intervalTime);
  }

  /**
   * The count goes up before the request, so a failed request still uses up an attempt. Both
   * callbacks re-enter afPushApiRequestConfig. For example, if every request fails, attempts 1 to
   * 4 each run about 20 s after the previous one returns, and the callback of the fourth sees 4 >=
   * 4 and stops.
   */
  private final Runnable mRetryRunnable = () -> {
    mAfPushApiRequestCount++;
    LogUtils.log(TAG,
        "request for remote afPushApiData, current afPushApiRequestCount: "
            + mAfPushApiRequestCount);
    mConfigLoader.request(mAfPushApiExecutor, new ConfigLoader.ConfigDataListener() {
      @Override
      public void onSuccess(ConfigData configData) {
        mConfigResultListener.onSuccess(configData, ConfigResultType.AF_PUSH_API);
        afPushApiRequestConfig();
      }

      @Override
      public void onFail(Throwable error) {
        afPushApiRequestConfig();
      }
    });
  };

  private void releaseNormalExecutor() {
    // The guard turns repeat calls into no-ops, because the first call nulls the field.
    if (mNormalExecutor != null && !mNormalExecutor.isShutdown()) {
      mNormalExecutor.shutdown();
      mNormalExecutor = null;
    }
  }

  private void releaseAfPushApiExecutor() {
    if (mAfPushApiExecutor != null && !mAfPushApiExecutor.isShutdown()) {
      mAfPushApiExecutor.shutdown();
      mAfPushApiExecutor = null;
    }
  }

  public interface ConfigResultListener {
    void onSuccess(ConfigData configData, ConfigResultType type);
  }

  public enum ConfigResultType {
    ALL,
    AF_PUSH_API,
    EXCLUDE_AF_PUSH_API
  }
}
