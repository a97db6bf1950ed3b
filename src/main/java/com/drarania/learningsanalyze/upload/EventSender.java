/*
 * Sends stored analytics events to the server, one commit id batch at a time. Each public upload
 * method checks the network and then queues work on the single upload thread. Holding
 * PackageManager.LOCK, that work finds the lowest commit id among new or history events and
 * advances the current commit id if the batch has reached it. uploadByCommitId loads the batch and
 * builds a JSON body from the events and the property snapshots that match the commit id, and
 * upload compresses, encodes, signs and posts it. On a 200 response the batch's rows are deleted
 * on the work handler while the upload thread waits up to five seconds.
 */
package com.drarania.learningsanalyze.upload;

import android.os.Build;
import android.text.TextUtils;

import com.drarania.analytics.common.NetworkUtils;
import com.drarania.analytics.common.SdkServer;
import com.drarania.learningsanalyze.DebugStats;
import com.drarania.learningsanalyze.LearningsAnalytics;
import com.drarania.learningsanalyze.device.PublicProperty;
import com.drarania.learningsanalyze.inner.PackageManager;
import com.drarania.learningsanalyze.inner.PropertiesManager;
import com.drarania.learningsanalyze.network.RealRequest;
import com.drarania.learningsanalyze.network.RealResponse;
import com.drarania.learningsanalyze.repository.database.AnalyzeDao;
import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.repository.entity.EventEntity;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;
import com.drarania.learningsanalyze.tasks.UploadTaskManager;
import com.drarania.learningsanalyze.tasks.WorkHandler;
import com.drarania.learningsanalyze.util.Base64Util;
import com.drarania.analyze.util.EncryptUtil;
import com.drarania.learningsanalyze.util.GzipUtil;
import com.drarania.learningsanalyze.util.JsonUtil;
import com.drarania.learningsanalyze.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {
    private static final String TAG = "EventSender";

    /**
     * Milliseconds the upload thread waits for the batch deletion after a successful post: 5 *
     * 1000 = 5000 ms.
     */
    private static final int DELETE_EVENTS_FROM_DB_OUT_TIME = 5 * 1000;
    /**
     * The limit is 1,024,000 bytes of Base64 text. A batch at or above it is not sent and is
     * deleted.
     */
    private static final int BODY_OVER_SIZE = 1024 * 1000;
    /**
     * Guards writes of hasHistoryEvents and is separate from PackageManager.LOCK, which guards the
     * commit id query and advance.
     */
    private static final Object LOCK = new Object();

    /**
     * Request headers, built on the first getHeaderMap call and then reused unchanged for the life
     * of the singleton.
     */
    Map<String, String> header;
    /**
     * Starts true and is set to false only when a history query finds no batch; nothing in this
     * class sets it back to true.
     */
    private boolean hasHistoryEvents = true;

    private EventSender() {
    }

    public static EventSender getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Uploads the oldest batch among new events, measured against the UTC zero time. If the
     * network is not usable, it returns at once without queuing anything.
     */
    public void realUploadNewestEvents() {
        if (!NetworkUtils.isNetworkValid(LearningsAnalytics.getInstance().getContext()))
            return;

        UploadTaskManager.getInstance().runTask(() -> {
            long commitID;
            // Holding PackageManager.LOCK keeps the min commit id query and the commit id advance
            // together, so no other holder of the lock sees the state between those two steps.
            synchronized (PackageManager.LOCK) {
                AnalyzeDao analyzeDao = Database.getInstance().getDao();

                try {
                    commitID = analyzeDao.queryNewEventsMinCommitId(LearningsAnalytics.getInstance().getUtcZeroTime());
                } catch (Throwable e) {
                    e.printStackTrace();
                    commitID = 0;
                }

                // A failed query counts as zero, and a zero or negative result means there is
                // nothing to send.
                if (commitID <= 0) {
                    return;
                }

                LogUtil.d(TAG, "realUploadNewestEvent. commitId = " + commitID);

                // For example, batch 5 with current id 5 calls updateCurrentCommitId before batch
                // 5 is sent, while batch 4 with current id 5 does not.
                if (commitID >= PackageManager.getInstance().getCurrentCommitId()) {
                    LogUtil.d(TAG, "upload commitId equals current commitId, current commitId increase.");
                    PackageManager.getInstance().updateCurrentCommitId();
                }
            }

            // The send runs after the synchronized block ends, so network time does not hold
            // PackageManager.LOCK.
            uploadByCommitId(commitID);
        });
    }

    /**
     * Follows the same flow as realUploadNewestEvents but for history events, and also records
     * when no history batch is left.
     */
    public void realUploadHistoryEvents() {
        if (!NetworkUtils.isNetworkValid(LearningsAnalytics.getInstance().getContext())) {
            LogUtil.d(TAG, "Network is not valid, stop upload when UploadHistoryEvents");
            return;
        }

        UploadTaskManager.getInstance().runTask(() -> {
            long commitId;
            synchronized (PackageManager.LOCK) {
                AnalyzeDao analyzeDao = Database.getInstance().getDao();
                try {
                    commitId = analyzeDao.queryHistoryEventsMinCommitId(LearningsAnalytics.getInstance().getUtcZeroTime());
                } catch (Throwable e) {
                    e.printStackTrace();
                    commitId = 0;
                }
                // A missing batch or a failed query sets hasHistoryEvents to false, so
                // getHasHistoryEvents reports false from then on.
                if (commitId <= 0) {
                    synchronized (LOCK) {
                        LogUtil.d(TAG, "has no events. stop upload history events.");
                        hasHistoryEvents = false;
                    }

                    return;
                }

                if (commitId >= PackageManager.getInstance().getCurrentCommitId()) {
                    LogUtil.d(TAG, "upload commitId equals current commitId, current commitId increase.");
                    PackageManager.getInstance().updateCurrentCommitId();
                }
            }
            LogUtil.d(TAG, "realUploadHistoryEvents. commitId = " + commitId);
            uploadByCommitId(commitId);
        });
    }

    public boolean getHasHistoryEvents() {
        return hasHistoryEvents;
    }

    /**
     * Loads every event row with this commit id, turns each into JSON and sends them all as one
     * body. Rows whose toJson returns null are left out of the body but are still passed to the
     * debug stats.
     */
    private void uploadByCommitId(long commitID) {
        if (LogUtil.isShowLog())
            LogUtil.d(TAG, "uploadByCommitId commitId = " + commitID);
        List<EventEntity> events;
        try {
            events = Database.getInstance().getDao().queryEvents(commitID);
        } catch (Throwable e) {
            e.printStackTrace();
            events = null;
        }

        if (LearningsAnalytics.isAutoTestMode())
            DebugStats.get().statsUploadInfo(events);

        // A failed query is handled like an empty batch, so nothing is sent and nothing is
        // deleted.
        if (events == null || events.isEmpty()) {
            if (LogUtil.isShowLog())
                LogUtil.d(TAG, "events is empty.");
            return;
        }

        JSONObject body = new JSONObject();
        JSONArray eventsJson = new JSONArray();

        for (EventEntity e : events) {
            JSONObject json = EventEntity.toJson(e);
            if (json != null) {
                eventsJson.put(json);
            }
            if (LearningsAnalytics.isAutoTestMode())
                DebugStats.get().statsEvent(e, commitID);
        }

        // If every row converts to null, the batch is not sent and its rows stay stored.
        if (eventsJson.length() == 0) {
            LogUtil.d(TAG, "events is empty when upload.");
            return;
        }

        // Each property section is the latest snapshot whose commit id is not above this batch's
        // commit id.
        try {
            JSONObject publicProperties = getPublicProperties(commitID);
            body.put("property", publicProperties);
            body.put("events", eventsJson);
            body.put("user_property", getUserProperties(commitID));
            body.put("event_property", getEventProperties(commitID));
            // In auto test mode, logs every public property whose value is an empty string or the
            // literal "unset", skipping app_install_source.
            if (LearningsAnalytics.isAutoTestMode()) {
                Iterator<String> iterator = publicProperties.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!"app_install_source".equals(key)) {
                        Object value = publicProperties.opt(key);
                        if (value instanceof String && TextUtils.isEmpty((String) value) || "unset".equals(value)) {
                            LogUtil.d("statistics-", "publicProperty key = " + key + " value = " + value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // After a JSON error the body is still sent with whatever sections were added before
            // the failure.
            LogUtil.printStackTrace(e);
        }

        if (LogUtil.isShowLog())
            JsonUtil.printJson(TAG, body.toString(), "body");

        // The count passed on is the number of events actually in the body, which handleResponse
        // compares with the number of rows deleted.
        upload(body.toString(), commitID, eventsJson.length());
    }

    private void upload(final String jsonString, final long commitID, final int eventCount) {
        // The body is the JSON text gzipped and then Base64 encoded, and its UTF-8 byte length is
        // what is checked against BODY_OVER_SIZE.
        String body = Base64Util.encodeToString(GzipUtil.compress(jsonString));
        if (LogUtil.isShowLog())
            LogUtil.d(TAG, "eventCount : " + eventCount + "   body size = " + body.getBytes(StandardCharsets.UTF_8).length);
        if (body.getBytes(StandardCharsets.UTF_8).length >= BODY_OVER_SIZE) {
            if (LogUtil.isShowLog())
                LogUtil.w(TAG, "body overSize = " + body.getBytes(StandardCharsets.UTF_8).length);
            try {
                Database.getInstance().getDao().deleteEvents(commitID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        String baseUrl;
        // Dev mode posts to the debug endpoint and otherwise to the normal event endpoint; both go
        // through SdkServer.url.
        if (LearningsAnalytics.getInstance().getDevMode()) {
            baseUrl = "https://event-portal.upload.example/v1/debug-event";
        } else {
            baseUrl = "https://event-portal.upload.example/v1/event";
        }
        RealResponse realResponse = new RealRequest.Builder()
                .setBaseUrl(SdkServer.url(baseUrl))
                .setHeaderMap(getHeaderMap())
                .setQueryMap(getQueryMap(body))
                .setBody(body)
                .build()
                .postData();
        // The response carries the commit id so that handleResponse knows which batch to delete.
        realResponse.commitId = commitID;
        if (LearningsAnalytics.isAutoTestMode()) {
            if (realResponse.code == 200)
                DebugStats.get().statsUploadSuccessEvent(eventCount);
            else
                DebugStats.get().statsUploadFailedEvent(commitID);
        }
        handleResponse(realResponse, eventCount);
    }

    private void handleResponse(RealResponse realResponse, final int eventCnt) {
        if (LogUtil.isShowLog())
            LogUtil.d(TAG, "upload result. commitId = " + realResponse.commitId + " response code = " + realResponse.code);
        // Any code other than 200 leaves the batch in the database untouched.
        if (realResponse.code != 200)
            return;

        // Deletion runs on the WorkHandler thread while this thread waits on the latch. Because
        // the upload pool has one thread, the next queued upload does not start until the rows are
        // deleted or 5000 ms have passed.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        WorkHandler.getInstance().runTask(() -> {
            AnalyzeDao analyzeDao = Database.getInstance().getDao();
            int deletedCount = analyzeDao.deleteEvents(realResponse.commitId);
            // A difference between deleted rows and sent events is only logged and does not change
            // the outcome.
            if (deletedCount != eventCnt) {
                LogUtil.w(TAG, "Has lost events. num = " + (deletedCount - eventCnt));
            }
            countDownLatch.countDown();
        });

        try {
            countDownLatch.await(DELETE_EVENTS_FROM_DB_OUT_TIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header values come from the public property at first use; later changes to it are not picked
     * up, because the cached map is returned.
     */
    private Map<String, String> getHeaderMap() {
        if (header != null)
            return header;

        PublicProperty property = PropertiesManager.getInstance().getPublicProperty();
        header = new HashMap<>();
        header.put("production-id", LearningsAnalytics.getInstance().getProductionId());
        header.put("app-version", property.getAppVersion());
        header.put("user-agent", "android/" + Build.VERSION.RELEASE + " " + property.getBundleId() + "/" + property.getAppVersion());
        return header;
    }

    private Map<String, String> getQueryMap(String body) {
        Map<String, String> query = new HashMap<>();
        // The signature is the MD5 of the final encoded body with the configured secret appended,
        // so it must be computed from exactly the text that is posted.
        query.put("signature", EncryptUtil.toMd5(body + LearningsAnalytics.getInstance().getSecret()));
        query.put("key_id", LearningsAnalytics.getInstance().getKeyId());
        return query;
    }

    /**
     * Scans from the end for the first snapshot whose commit id is at or below the batch's. For
     * example, with snapshots 3, 7 and 12 and batch 9, it skips 12 and picks 7. With batch 2
     * nothing matches, and the current public property, or an empty object if there is none, is
     * used instead.
     */
    private JSONObject getPublicProperties(long commitID) {
        List<PublicPropertiesEntity> propertiesEntityList = PropertiesManager.getInstance().getPublicPropertiesEntities();

        PublicPropertiesEntity selectEntity = null;
        if (propertiesEntityList != null && !propertiesEntityList.isEmpty()) {
            for (int i = propertiesEntityList.size() - 1; i >= 0; --i) {
                PublicPropertiesEntity entity = propertiesEntityList.get(i);
                if (entity.getCommitId() <= commitID) {
                    selectEntity = entity;
                    break;
                }
            }
        }

        if (selectEntity == null) {
            LogUtil.w(TAG, "Can not get dynamic properties.");
            if (PropertiesManager.getInstance().getPublicProperty() == null)
                return new JSONObject();
            else
                return PropertiesManager.getInstance().getPublicProperty().toJson();
        } else {
            try {
                // The stored key text is parsed as the property JSON, and text that cannot be
                // parsed gives an empty object rather than failing the upload.
                return new JSONObject(selectEntity.getKey());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    /**
     * Selects the snapshot the same way as getPublicProperties, but when nothing matches it
     * returns an empty object with no fallback to current values.
     */
    private JSONObject getUserProperties(long commitID) {
        List<UserPropertiesEntity> propertiesEntities = PropertiesManager.getInstance().getUserPropertiesEntities();
        UserPropertiesEntity selectEntity = null;
        if (propertiesEntities != null && !propertiesEntities.isEmpty()) {
            for (int i = propertiesEntities.size() - 1; i >= 0; --i) {
                UserPropertiesEntity entity = propertiesEntities.get(i);
                if (entity.getCommitId() <= commitID) {
                    selectEntity = entity;
                    break;
                }
            }
        }

        if (selectEntity == null)
            return new JSONObject();
        else
            return selectEntity.toJson();
    }

    /**
     * Chooses the event property snapshot with the same backward scan, and returns an empty object
     * when nothing matches.
     */
    private JSONObject getEventProperties(long commitID) {
        List<EventPropertiesEntity> entities = PropertiesManager.getInstance().getEventPropertiesEntities();
        EventPropertiesEntity selectEntity = null;
        if (entities != null && !entities.isEmpty()) {
            for (int i = entities.size() - 1; i >= 0; --i) {
                EventPropertiesEntity entity = entities.get(i);
                if (entity.getCommitId() <= commitID) {
                    selectEntity = entity;
                    break;
                }
            }
        }

        if (selectEntity == null)
            return new JSONObject();
        else
            return selectEntity.toJson();
    }


    /**
     * The holder class creates the singleton on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final EventSender instance = new EventSender();
    }
}
