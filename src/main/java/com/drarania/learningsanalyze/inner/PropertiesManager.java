/*
 * Mirrors the three property tables in in-memory lists and keeps the current user and event
 * properties as live JSON objects. load must run first, since it fills the lists from the DAO and
 * creates publicProperty, which setPublicProperty and savePublic use with no null check. Each
 * setter changes the live values, then takes PackageManager.LOCK. If the last snapshot row already
 * carries the current commit id, it overwrites that row; otherwise it inserts a new one. This
 * keeps each list in ascending commit id order.
 */
package com.drarania.learningsanalyze.inner;

import android.content.Context;

import com.drarania.learningsanalyze.device.PublicProperty;
import com.drarania.learningsanalyze.repository.database.AnalyzeDao;
import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Public, user and event properties. Each change stores a full snapshot stamped with the current
 * commit id (one per commit id: a later change in the same batch replaces it), so a batch is
 * uploaded with the properties in force when it was written. Runs on the database thread.
 */
public class PropertiesManager {
    private static final PropertiesManager INSTANCE = new PropertiesManager();

    /**
     * Copy-on-write lists, so other threads can read them through the getters while snapshots are
     * appended or replaced here.
     */
    private final List<PublicPropertiesEntity> publicEntities = new CopyOnWriteArrayList<>();
    private final List<UserPropertiesEntity> userEntities = new CopyOnWriteArrayList<>();
    private final List<EventPropertiesEntity> eventEntities = new CopyOnWriteArrayList<>();
    /**
     * The running user properties; each snapshot stores this object's text at save time, so later
     * puts do not change rows already stored.
     */
    private JSONObject userProperties = new JSONObject();
    private JSONObject eventProperties = new JSONObject();
    private volatile PublicProperty publicProperty;

    public static PropertiesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the stored snapshots, carries the last user and event properties on, and stores the
     * public properties of this start.
     */
    public void load(Context context, String versionName) {
        AnalyzeDao dao = Database.getInstance().getDao();
        // The DAO returns rows in ascending commit id order, so after loading, the last element of
        // each list is the newest snapshot.
        publicEntities.addAll(dao.queryPublicProperties());
        userEntities.addAll(dao.queryUserProperties());
        eventEntities.addAll(dao.queryEventProperties());
        if (!userEntities.isEmpty()) {
            userProperties = userEntities.get(userEntities.size() - 1).toJson();
        }
        if (!eventEntities.isEmpty()) {
            eventProperties = eventEntities.get(eventEntities.size() - 1).toJson();
        }
        // Public values are built fresh each start. Values set through setPublicProperty in
        // earlier runs are not carried into this object, unlike the user and event properties
        // above.
        publicProperty = new PublicProperty(context, versionName);
        // If the last stored public snapshot has the current commit id, this start's values
        // replace it; otherwise a new row is added.
        savePublic();
    }

    public void setPublicProperty(String key, String value) {
        publicProperty.put(key, value);
        savePublic();
    }

    public void setUserProperty(String key, String value) {
        put(userProperties, key, value);
        synchronized (PackageManager.LOCK) {
            long commitId = PackageManager.getInstance().getCurrentCommitId();
            int last = userEntities.size() - 1;
            // Example: the last row has commit id 7 and row id 12. If the current id is 7, row 12
            // is replaced in place. If it is 8, an entity with id 0 is inserted and receives its
            // new row id from the save.
            boolean same = last >= 0 && userEntities.get(last).commitId == commitId;
            UserPropertiesEntity entity = new UserPropertiesEntity(same ? userEntities.get(last).id : 0, commitId, userProperties.toString());
            Database.getInstance().getDao().saveUserProperties(entity);
            // The list entry mirrors the saved row, whose id the save filled in, so the next
            // change in the same batch finds and replaces it.
            if (same) userEntities.set(last, entity); else userEntities.add(entity);
        }
    }

    public void setEventProperty(String key, String value) {
        put(eventProperties, key, value);
        synchronized (PackageManager.LOCK) {
            long commitId = PackageManager.getInstance().getCurrentCommitId();
            int last = eventEntities.size() - 1;
            boolean same = last >= 0 && eventEntities.get(last).commitId == commitId;
            EventPropertiesEntity entity = new EventPropertiesEntity(same ? eventEntities.get(last).id : 0, commitId, eventProperties.toString());
            Database.getInstance().getDao().saveEventProperties(entity);
            if (same) eventEntities.set(last, entity); else eventEntities.add(entity);
        }
    }

    private void savePublic() {
        synchronized (PackageManager.LOCK) {
            long commitId = PackageManager.getInstance().getCurrentCommitId();
            int last = publicEntities.size() - 1;
            boolean same = last >= 0 && publicEntities.get(last).commitId == commitId;
            // toJson returns a copy, so the stored text is fixed at this moment.
            PublicPropertiesEntity entity = new PublicPropertiesEntity(same ? publicEntities.get(last).id : 0, commitId, publicProperty.toJson().toString());
            Database.getInstance().getDao().savePublicProperties(entity);
            if (same) publicEntities.set(last, entity); else publicEntities.add(entity);
        }
    }

    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public PublicProperty getPublicProperty() {
        return publicProperty;
    }

    public List<PublicPropertiesEntity> getPublicPropertiesEntities() {
        return publicEntities;
    }

    public List<UserPropertiesEntity> getUserPropertiesEntities() {
        return userEntities;
    }

    public List<EventPropertiesEntity> getEventPropertiesEntities() {
        return eventEntities;
    }
}
