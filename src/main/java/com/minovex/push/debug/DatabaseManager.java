/*
 * Debug helpers that read or wipe the local push store from a task posted to PushWork.
 * readDatabase builds one text dump, listing every stored push record and then every stored
 * notification content record, and passes it to the caller's callback. clearDatabase deletes both
 * sets.
 */
package com.minovex.push.debug;

import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.local.data.db.PushDaoProxy;
import com.minovex.push.local.data.db.PushEntity;
import com.minovex.push.thread.PushWork;

import java.util.List;

public class DatabaseManager {
    public interface DataProvider {
        void onReadFinish(String s);
    }

    static public void readDatabase(final DataProvider provider) {
        PushWork.postSafely(() -> {
            List<PushEntity> pushEntities = PushDaoProxy.queryAllPush();
            StringBuilder sb = new StringBuilder();
            sb.append("PushEntity = \n");
            for (PushEntity pushEntity : pushEntities) {
                sb.append(pushEntity).append("\n");
            }

            List<NotificationContentEntity> notificationContentEntities = PushDaoProxy.queryAllContents();
            sb.append("NotificationContentEntities = \n");
            for (NotificationContentEntity notificationContent : notificationContentEntities) {
                sb.append(notificationContent).append("\n");
            }
            // The callback is invoked from inside the posted task, so it runs wherever PushWork
            // runs that task and not during the readDatabase call.
            provider.onReadFinish(sb.toString());
        });
    }

    static public void clearDatabase() {
        PushWork.postSafely(() -> {
            // Alarms are deleted before contents, and each list is queried inside the same task
            // just before it is deleted.
            PushDaoProxy.deleteAllAlarm(PushDaoProxy.queryAllPush());
            PushDaoProxy.deleteAllContents(PushDaoProxy.queryAllContents());
        });
    }
}
