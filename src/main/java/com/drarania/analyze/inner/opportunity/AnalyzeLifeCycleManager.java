/*
 * Tracks whether the app is in the foreground by counting started activities and reports each
 * change to one IInnerEventOpportunity listener. Activity classes that InnerAnalyzeManager
 * excludes are ignored. The first observed onCreate reports a cold start. A stop that brings the
 * count to zero marks the app as in the background, records the time and cancels the heartbeat.
 * The next start reports a return to the foreground, and reports a long absence as well when the
 * gap exceeds SesStartEvent.TIME_SPACE_SES_START. Call setAppLifeListener before any activity is
 * created: a cold start seen with no listener is still marked as done and is never reported.
 */
package com.drarania.analyze.inner.opportunity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drarania.analyze.inner.InnerAnalyzeManager;
import com.drarania.analyze.inner.event.AppEngagementEvent;
import com.drarania.analyze.inner.event.SesStartEvent;

/**
 *
 * 应用生命周期监听类
 */
public class AnalyzeLifeCycleManager {

    private static volatile AnalyzeLifeCycleManager sAnalyzeLifeCycleManager;

    private IInnerEventOpportunity mIInnerEvent;

    /**
     * Bound to the main looper, so the heartbeat runnables run on the main thread, and
     * cancelDelayInnerEvent can clear all of them at once.
     */
    private final Handler mHandler;

    /**
     * The number of non-excluded activities that are started but not yet stopped. It is only
     * changed inside lifecycle callbacks.
     */
    private int mActivityCount;

    private volatile boolean isAppInBackground;

    private volatile boolean isFirstActivityOnCreate;

    /**
     * The wall-clock time of the last move to the background, used to measure how long the app was
     * away.
     */
    private long mLastBackgroundTime;

    public static AnalyzeLifeCycleManager getInstance() {

        if(sAnalyzeLifeCycleManager == null) {
            synchronized (AnalyzeLifeCycleManager.class) {
                if(sAnalyzeLifeCycleManager == null) {
                    sAnalyzeLifeCycleManager = new AnalyzeLifeCycleManager();
                }
            }
        }

        return sAnalyzeLifeCycleManager;
    }

    private AnalyzeLifeCycleManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setAppLifeListener(IInnerEventOpportunity iInnerEvent) {
        mIInnerEvent = iInnerEvent;
    }

    public void observeActivityLifeCycle(Application application) {
        application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!InnerAnalyzeManager.getInstance().isDisObserveActivity(activity.getClass())) {
                    // Only the first qualifying creation counts as a cold start, because the flag
                    // is set below and never cleared.
                    if(!isFirstActivityOnCreate) {
                        // 记录从哪个页面出来
                        setAppStartSourceFromIntent(activity.getIntent());
                        // 进入前台中
                        if(mIInnerEvent != null) {
                            mIInnerEvent.onColdStartToForeground();
                            // 开始启动心跳包计时
                            notifyDelayInnerEvent();
                        }

                        isFirstActivityOnCreate = true;
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!InnerAnalyzeManager.getInstance().isDisObserveActivity(activity.getClass())) {
                    mActivityCount++;

                    // 仅当自增前的计数不为负时处理
                    if(mActivityCount > 0) {
                        // app 从后台进入前台
                        if(isAppInBackground) {
                            isAppInBackground = false;

                            // 进入前台
                            if(mIInnerEvent != null) {
                                // 开始启动心跳包计时
                                notifyDelayInnerEvent();

                                // 判断是否在后台超过间隔时间后回到前台
                                if (Math.abs(System.currentTimeMillis() - mLastBackgroundTime) > SesStartEvent.TIME_SPACE_SES_START) {
                                    mIInnerEvent.onBackMoreThanTimeToForeground();
                                }

                                // 记录从哪个页面出来
                                setAppStartSourceFromIntent(activity.getIntent());
                                mIInnerEvent.onBackToForeground();

                            }
                        }
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!InnerAnalyzeManager.getInstance().isDisObserveActivity(activity.getClass())) {
                    mActivityCount--;

                    // app 从前台退入后台 (not when the activity is only recreated for a configuration change)
                    isAppInBackground = mActivityCount <= 0 && !activity.isChangingConfigurations();

                    if(isAppInBackground) {
                        // 进入后台
                        if(mIInnerEvent != null) {

                            // 记录休眠的时间
                            mLastBackgroundTime = System.currentTimeMillis();

                            // 关闭事件间隔定时器
                            cancelDelayInnerEvent();

                            // The push marker is cleared so that restarting this same activity
                            // later is not counted again as a launch from a push.
                            removeAppStartSourceFromIntent(activity.getIntent());
                            mIInnerEvent.onBackground();
                        }
                    }
                }
            }
        });
    }

    /**
     * The runnable reports and then posts itself again, so the event fires once per
     * TIME_SPACE_APP_ENGAGEMENT until cancelDelayInnerEvent empties the handler's queue.
     */
    private void notifyDelayInnerEvent() {
        mHandler.postDelayed(() -> {
            mIInnerEvent.onForegroundMoreThanTime();
            notifyDelayInnerEvent();
        }, AppEngagementEvent.TIME_SPACE_APP_ENGAGEMENT);
    }

    private void setAppStartSourceFromIntent(Intent intent) {
        try {
            if (intent != null && intent.getBooleanExtra("hms_push_click_intent", false)) {
                // 从华为推送启动
                InnerAnalyzeManager.getInstance().setAppStartSource(2);

                // Removing the extra after it is read means the same intent is counted as a push
                // launch only once.
                intent.removeExtra("hms_push_click_intent");
                return;

            }
            // 从APP页面跳入
            InnerAnalyzeManager.getInstance().setAppStartSource(1);
        } catch (Exception e) {
            // Any failure while reading the intent falls back to source 1.
            InnerAnalyzeManager.getInstance().setAppStartSource(1);
            e.printStackTrace();
        }
    }

    private void removeAppStartSourceFromIntent(Intent intent) {
        try {
            if (intent != null) {
                intent.removeExtra("hms_push_click_intent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelDelayInnerEvent() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true once the first non-excluded activity has been created, and stays true after
     * that.
     */
    public boolean isAppEnterFront() {
        return isFirstActivityOnCreate;
    }

    /**
     * A no-op adapter, so the anonymous subclass above overrides only the created, started and
     * stopped callbacks.
     */
    private static class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
