/*
 * A single shared instance wires three automatic events to the lifecycle observer and the crash
 * handler through one dispatcher, set up in init. The dispatcher starts a new session before it
 * forwards the cold-start and long-absence moments, so the events see the new session id and
 * count. It forwards every other moment unchanged. The session id, the start source and the
 * excluded activity classes are kept here for other classes to read. The session id stays empty
 * until the first session starts.
 */
package com.drarania.analyze.inner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.drarania.analyze.inner.event.AppEngagementEvent;
import com.drarania.analyze.inner.event.FirstOpenEvent;
import com.drarania.analyze.inner.event.SesStartEvent;
import com.drarania.analyze.inner.opportunity.AnalyzeCrashHandler;
import com.drarania.analyze.inner.opportunity.AnalyzeLifeCycleManager;
import com.drarania.analyze.inner.opportunity.IInnerEventOpportunity;
import com.drarania.analyze.util.DebugUtil;
import com.drarania.analyze.util.SharedUtil;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Starts the automatic events (first open, session start, engagement heartbeat) on the app's
 * lifecycle and crash hooks, and keeps the session, the start source and the activities left out.
 */
public class InnerAnalyzeManager {
    private static final InnerAnalyzeManager INSTANCE = new InnerAnalyzeManager();

    /**
     * A copy-on-write set lets lookups run without locking while classes are added from other
     * threads, and a class added twice is held once.
     */
    private final Set<Class<?>> disObserveActivities = new CopyOnWriteArraySet<>();
    private Context context;
    /**
     * Stays 1 (opened from the app) until setAppStartSource changes it.
     */
    private volatile int appStartSource = 1;
    /**
     * Volatile, so a reader on any thread sees the latest id.
     */
    private volatile String sesId = "";

    public static InnerAnalyzeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        DebugUtil.updateTime(context);
        // With no stored learnings id yet, this install is flagged as a new user for
        // FirstOpenEvent. AnalyzeManager.init calls this before it creates that id, and that order
        // matters, because after creation the check would never pass.
        if (TextUtils.isEmpty(SharedUtil.getString(context, "key_learningsId", ""))) {
            SharedUtil.putInt(context, "key_first_open", FirstOpenEvent.USER_FLAG_NEW);
        }
        // Each moment reaches the events in this array order.
        IInnerEventOpportunity[] events = {new FirstOpenEvent(), new SesStartEvent(), new AppEngagementEvent()};
        IInnerEventOpportunity dispatcher = new IInnerEventOpportunity() {
            @Override
            public void onColdStartToForeground() {
                // The session changes first, so the events forwarded next already see the new id
                // and count.
                newSession();
                for (IInnerEventOpportunity e : events) e.onColdStartToForeground();
            }

            @Override
            public void onForegroundMoreThanTime() {
                for (IInnerEventOpportunity e : events) e.onForegroundMoreThanTime();
            }

            @Override
            public void onBackMoreThanTimeToForeground() {
                // A return after the gap opens a new session in the same way as a cold start.
                newSession();
                for (IInnerEventOpportunity e : events) e.onBackMoreThanTimeToForeground();
            }

            @Override
            public void onBackToForeground() {
                for (IInnerEventOpportunity e : events) e.onBackToForeground();
            }

            @Override
            public void onBackground() {
                for (IInnerEventOpportunity e : events) e.onBackground();
            }

            @Override
            public void onCrashHappened() {
                for (IInnerEventOpportunity e : events) e.onCrashHappened();
            }
        };
        AnalyzeLifeCycleManager.getInstance().setAppLifeListener(dispatcher);
        // The cast needs the Application that getApplicationContext returned above.
        AnalyzeLifeCycleManager.getInstance().observeActivityLifeCycle((Application) context);
        // The same dispatcher takes crash callbacks, so onCrashHappened reaches all three events.
        AnalyzeCrashHandler.getInstance().setAppCrashListener(dispatcher);
    }

    /**
     * A session starts on a cold start and on a return after the session gap: a new id, and the
     * stored count goes up by one.
     */
    private void newSession() {
        sesId = UUID.randomUUID().toString();
        // The count is kept in preferences: a stored 4 becomes 5, and a first session reads the
        // default 0 and stores 1.
        SharedUtil.putInt(context, "key_ses_num", getSesNum(context) + 1);
    }

    public String getSesId() {
        return sesId;
    }

    /**
     * Reads through the given context rather than the field, so it works before init.
     */
    public int getSesNum(Context ctx) {
        return SharedUtil.getInt(ctx, "key_ses_num", 0);
    }

    public Context getContext() {
        return context;
    }

    public void addDisObserveActivity(Class<? extends Activity>[] activities) {
        for (Class<? extends Activity> activity : activities) {
            // A null array throws here, and a class already present stays once.
            disObserveActivities.add(activity);
        }
    }

    public boolean isDisObserveActivity(Class<?> activity) {
        return disObserveActivities.contains(activity);
    }

    /**
     * 1 = opened from the app, 2 = opened from a push.
     */
    public void setAppStartSource(int source) {
        appStartSource = source;
    }

    public int getAppStartSource() {
        return appStartSource;
    }
}
