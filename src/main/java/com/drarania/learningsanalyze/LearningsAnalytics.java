/*
 * Stores the context and keys once, turns each logged event into JSON on the caller's thread, and
 * hands the write to the WorkHandler task thread. The write holds PackageManager.LOCK so the event
 * is stamped with the current commit id, and, when the send strategy says so, the id is advanced
 * in that same locked step. The strategy then decides whether to start the new-events and history
 * uploads. The activity callbacks count started activities, so only the first start and the last
 * stop log events, and a configuration change logs neither.
 */
package com.drarania.learningsanalyze;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.drarania.learningsanalyze.inner.PackageManager;
import com.drarania.learningsanalyze.inner.PropertiesManager;
import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.tasks.WorkHandler;
import com.drarania.learningsanalyze.upload.EventSender;
import com.drarania.learningsanalyze.upload.SendStrategy;
import com.drarania.learningsanalyze.upload.SendWithEventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The learnings event store. Each event is written on the database thread into the current batch
 * (commit id); the app going to the foreground or background writes "app_start" / "app_end",
 * which closes the batch and starts the upload of the oldest waiting ones.
 */
public class LearningsAnalytics {
    private static final LearningsAnalytics INSTANCE = new LearningsAnalytics();
    /**
     * Milliseconds in one day; dividing by it and then multiplying by it truncates a time to the
     * start of its UTC day.
     */
    private static final long DAY_MS = 86_400_000L;

    private final SendStrategy sendStrategy = new SendWithEventType();
    private Context context;
    private String keyId;
    private String secret;
    private String productionId;
    private boolean devMode;
    private boolean init;

    public static LearningsAnalytics getInstance() {
        return INSTANCE;
    }

    public static boolean isAutoTestMode() {
        return false;
    }

    /**
     * Only the first call takes effect, and later calls return at once even if they pass other
     * keys. ctx must give an Application context, because the callbacks are registered on it
     * through a cast.
     */
    public synchronized void init(Context ctx, String keyId, String secret, String productionId, String versionName, boolean devMode) {
        if (init) {
            return;
        }
        init = true;
        this.context = ctx.getApplicationContext();
        this.keyId = keyId;
        this.secret = secret;
        this.productionId = productionId;
        this.devMode = devMode;
        WorkHandler.getInstance().runTask(() -> PropertiesManager.getInstance().load(context, versionName));
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Number of activities that have started and not yet stopped.
            private int started;
            // Whether the most recently stopped activity was stopping for a configuration change;
            // the flag holds until the next stop.
            private boolean changingConfig;

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment means only the step from 0 to 1 logs, and not after a
                // configuration-change stop. For a rotation, the stop takes the count from 1 to 0
                // with the flag set, and the recreated activity's start then sees the flag and
                // stays silent.
                if (started++ == 0 && !changingConfig) {
                    logEvent("app_start", null, null, 0);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                changingConfig = activity.isChangingConfigurations();
                // The started > 0 check keeps the count from going negative when a stop arrives
                // with no recorded start, as for an activity started before these callbacks were
                // registered.
                if (started > 0 && --started == 0 && !changingConfig) {
                    logEvent("app_end", null, null, 0);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The event is turned into JSON now (its bundle may change later) and written on the database
     * thread.
     */
    public void logEvent(String name, Bundle params, String sesId, int startSource) {
        // The time is read on the calling thread, so the stored timestamp is when logEvent was
        // called, not when the write runs.
        long time = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            JSONObject paramsJson = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) {
                    try {
                        // A value that put rejects is skipped on its own, and the rest of the
                        // event is kept.
                        paramsJson.put(key, JSONObject.wrap(params.get(key)));
                    } catch (JSONException ignored) {
                    }
                }
            }
            // Session fields are added only when a session id is given; the lifecycle events pass
            // null and carry none.
            json.put("event_name", name).put("timestamp", time).put("params", paramsJson);
            if (sesId != null) {
                json.put("ses_id", sesId).put("start_source", startSource);
            }
        } catch (JSONException ignored) {
        }
        // Only the JSON text crosses threads. If building failed partway, the fields already set
        // are still stored.
        WorkHandler.getInstance().runTask(() -> writeEvent(name, time, json.toString()));
    }

    private void writeEvent(String name, long time, String json) {
        Bundle args = new Bundle();
        args.putString("event_name", name);
        // Reading the id, inserting the event and advancing the id under one lock keeps a property
        // save, which takes the same lock, from landing between them with a stale id.
        synchronized (PackageManager.LOCK) {
            long commitId = PackageManager.getInstance().getCurrentCommitId();
            Database.getInstance().getDao().insertEvent(new EventEntity(0, commitId, name, time, json));
            // args carries only the name, and the strategy decides from it whether this event
            // closes the batch; the closing event is still inserted under the old id.
            if (sendStrategy.isMergeCommitId(args)) {
                PackageManager.getInstance().updateCurrentCommitId();
            }
        }
        // Uploads start outside the lock, after any closing of the batch.
        if (sendStrategy.isNeedUpload(args)) {
            EventSender.getInstance().realUploadNewestEvents();
            EventSender.getInstance().realUploadHistoryEvents();
        }
    }

    public void setPublicProperty(String key, String value) {
        WorkHandler.getInstance().runTask(() -> PropertiesManager.getInstance().setPublicProperty(key, value));
    }

    public void setUserProperty(String key, String value) {
        WorkHandler.getInstance().runTask(() -> PropertiesManager.getInstance().setUserProperty(key, value));
    }

    public void setEventProperty(String key, String value) {
        WorkHandler.getInstance().runTask(() -> PropertiesManager.getInstance().setEventProperty(key, value));
    }

    public Context getContext() {
        return context;
    }

    /**
     * Today's 00:00 UTC in ms: events from then on are "new", older ones "history".
     */
    public long getUtcZeroTime() {
        // Example: 1,700,000,123,456 / 86,400,000 = 19,675 whole days, and 19,675 × 86,400,000 =
        // 1,699,920,000,000 ms, which is midnight UTC of that day.
        return System.currentTimeMillis() / DAY_MS * DAY_MS;
    }

    public boolean getDevMode() {
        return devMode;
    }

    public String getProductionId() {
        return productionId;
    }

    public String getSecret() {
        return secret;
    }

    public String getKeyId() {
        return keyId;
    }
}
