/*
 * Receives Unity's local push calls: it parses JSON for one LocalPushModel or a list of them with
 * a shared Gson. Each model is converted into LocalPushData and saved through
 * PushModule.saveLocalPush, while removals go straight to PushModule. Models with an empty id or
 * no content are logged and skipped, and drawable names are resolved to resource ids in the app's
 * own package. Exceptions in the add methods are caught and printed.
 */
package com.drarania.unity.unikit.push.localpush;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarania.unikit.module.PushModule;
import com.drarania.unity.unikit.util.UnityLogUtil;
import com.drarania.unity.unikit.util.UnityUtil;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPushHelper {

    /**
     * Shared with PushActivityDelegate through getGson, which serializes notification extensions
     * with it.
     */
    private static final Gson gson = new Gson();

    /**
     * The TypeToken keeps the List<LocalPushModel> element type so Gson builds LocalPushModel
     * objects rather than maps.
     */
    private static final Type localPushListType = new TypeToken<List<LocalPushModel>>(){}.getType();

    public static void addMultiLocalPush(String json) {
        try {
            if(UnityLogUtil.isShowLog()){
                UnityLogUtil.i("Bridge_Push", "addMultiLocalPush："+json);
            }
            // Gson returns null for empty input, so the loop then throws and the catch prints it.
            // An exception from one entry also stops the entries after it from being scheduled.
            List<LocalPushModel> rawPushList = gson.fromJson(json, localPushListType);
            for (LocalPushModel pushModel : rawPushList) {
                schedulePush(pushModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addSingleLocalPush(String singleJson) {
        try {
            if(UnityLogUtil.isShowLog()){
                UnityLogUtil.i("Bridge_Push", "addSingleLocalPush："+singleJson);
            }
            // A null model from empty input fails inside schedulePush and is caught below.
            LocalPushModel pushModel = gson.fromJson(singleJson, LocalPushModel.class);
            schedulePush(pushModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeLocalPush(String pushId) {
        // An empty or null id is logged and not passed to PushModule.
        if (TextUtils.isEmpty(pushId)) {
            UnityLogUtil.i("Bridge_Push", "deleteLocalPush："+"fail push id is empty");
            return;
        }
        PushModule.removeLocalPush(pushId);
    }

    public static void removeAllLocalPush() {
        PushModule.removeAllLocalPush();
    }

    /**
     * Each content map key becomes the entity's content id and its key in the map given to
     * LocalPushData, so a model with contents "a" and "b" yields two entities with ids "a" and
     * "b".
     */
    private static void schedulePush(LocalPushModel pushModel) {
        if (TextUtils.isEmpty(pushModel.getId())) {
            UnityLogUtil.i("Bridge_Push", "schedulePush："+"fail push id is empty");
            return;
        }
        Map<String, LocalContentModel> contentDataMap = pushModel.getContentMap();
        if (contentDataMap == null || contentDataMap.isEmpty()) {
            UnityLogUtil.i("Bridge_Push", "schedulePush："+"fail push because content is empty");
            return;
        }
        Map<String, NotificationContentEntity> contentMap = new HashMap<>();

        for (Map.Entry<String, LocalContentModel> entry : contentDataMap.entrySet()) {
            NotificationContentEntity entity = new NotificationContentEntity();
            String key = entry.getKey();
            LocalContentModel value = entry.getValue();
            entity.setContentId(key);
            entity.setContent(value.getContent());
            entity.setTitle(value.getTitle());
            if (!TextUtils.isEmpty(value.getLargeIcon())) {
                int largeIcon = getResIdFromDrawable(value.getLargeIcon());
                // getIdentifier returns 0 for an unknown name, so a misspelled drawable leaves the
                // entity's image unset instead of storing 0.
                if (largeIcon > 0) {
                    entity.setLargeIconRes(largeIcon);
                }
            }

            if (!TextUtils.isEmpty(value.getContentImage())) {
                int contentImage = getResIdFromDrawable(value.getContentImage());
                if (contentImage > 0) {
                    entity.setContentImageRes(contentImage);
                }
            }
            entity.setSound(value.getSound());
            entity.setBgColor(value.getBgColor());
            entity.setBtnBgColor(value.getBtnBgColor());
            entity.setBtnContent(value.getBtnContent());
            if (!TextUtils.isEmpty(value.getBgImage())) {
                int bgImage = getResIdFromDrawable(value.getBgImage());
                if (bgImage > 0) {
                    entity.setBgImageRes(bgImage);
                }
            }
            entity.setVibrate(value.isVibrate());

            contentMap.put(entry.getKey(), entity);
        }

        // Timing, repeat, extension and disturb settings come straight from the model without
        // checks here.
        PushModule.saveLocalPush(
                new LocalPushData.Builder()
                        .setIsInfiniteRepeat(pushModel.isRepeat())
                        .setContentDataMap(contentMap)
                        .setPushId(pushModel.getId())
                        .setPushTime(pushModel.getAlarmTime())
                        .setRepeatInterval(pushModel.getRepeatInterval())
                        .setExtension(pushModel.getExtension())
                        .setDisturbType(pushModel.getDisturbType())
                        .build());

    }

    /**
     * Looks the name up as a drawable in the app's own package; "ic_push" gives
     * R.drawable.ic_push's id if it exists, otherwise 0.
     */
    private static int getResIdFromDrawable(String resName) {
        ApplicationInfo appInfo = UnityUtil.getContext().getApplicationInfo();
        return UnityUtil.getContext().getResources().getIdentifier(resName, "drawable", appInfo.packageName);
    }

    public static Gson getGson() {
        return gson;
    }
}
