/*
 * Initializes the user tag SDK from KitInitParams, shares its luid with analytics and push, and
 * seeds local tags supplied at startup. _initInternal builds the tag parameter from analytics
 * identifiers and calls LearningsUserTag.init. It then registers a luid listener, writes the
 * variable and then the fixed tag maps, and reports success. The tag writes read the SDK's stored
 * tag data, so they come after init. The public methods forward tag, AF data, luid, deep link and
 * activity filter calls to LearningsUserTag.
 */
package com.drarania.unikit.module;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.util.CheckUtil;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;
import com.drarania.usertag.LearningsUserTag;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.UserTagInitParameter;
import com.drarania.usertag.UserTagUpdateListener;
import com.drarania.usertag.af.AfData;
import com.drarania.usertag.af.AfDataUpdateListener;
import com.drarania.usertag.data.tag.ITag;
import com.drarania.usertag.deeplink.OnDeepLinkListener;
import com.drarania.usertag.luid.LuidListener;
import com.minovex.push.PushSdk;

import java.util.List;
import java.util.Map;

public class UserTagModule {
    private static final String TAG = "UserTagModule";
    /**
     * True only after _initInternal finishes without throwing. A failure in any step, including
     * tag seeding, lets a later init call rerun the whole sequence.
     */
    private static volatile boolean isInitialized;

    static void init(KitInitParams initParams){
        try {
            if (!isInitialized) {
                _initInternal(initParams);
                isInitialized = true;
            }
        }catch (Throwable throwable){
            KitLogUtil.e(TAG,"init UserTagModule error",throwable);
        }

    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    private static void _initInternal(KitInitParams initParams){
        //初始化UserTag
        Context context = initParams.getContext();
        // The learnings id and UUID are read from AnalyzeManager once, at this point, and go into
        // the tag parameter.
        UserTagInitParameter tagInitParams = new UserTagInitParameter.Builder(context)
                .setInstallTime(initParams.getFirstOpenTime())
                .setProductionId(initParams.getProductionId())
                .setLearningsId(AnalyzeManager.getLearningsId(context))
                .setUuid(AnalyzeManager.getUUID(context))
                .setShowLog(initParams.isShowLog())
                .setDebug(initParams.isDebug())
                .build();
        LearningsUserTag.init(tagInitParams);
        // The luid the SDK delivers is passed to both AnalyzeManager and PushSdk, so both receive
        // it through this one listener.
        LearningsUserTag.addLuidListener(initParams.getContext(), luid -> {
            //收到luid后告知AnalyzeManager
            AnalyzeManager.setLuid(luid);
            //收到luid后告知PushSDK
            PushSdk.setLuid(luid);
        });
        // Variable maps are applied before fixed ones. A key present in both is written first by
        // the variable map, so the fixed check then finds a value and skips it. Example: variable
        // {level: 3} and fixed {level: 1} leave level as 3.
        addLocalTag(initParams.getVariableTags(),true);
        addLocalTag(initParams.getVariableListTags(),true);
        addLocalTag(initParams.getFixedTags(),false);
        addLocalTag(initParams.getFixedListTags(),false);

        // Success is reported synchronously at the end. An exception in any earlier step skips it.
        KitInitListener initListener = initParams.getInitListener();
        KitLogUtil.i(TAG, "onUserTagInitSuccess");
        if (initListener != null){initListener.onUserTagInitSuccess();}

    }


    // 可变标签总是覆盖；固定标签仅在本地尚无值时写入
    private static <T>   void addLocalTag(Map<String,T> localTagMap, boolean isVariable) {
        // A null or empty map writes nothing. Entries with a null or empty key, or an empty value,
        // are skipped. The rest go to LearningsUserTag as a list tag when the value is a List,
        // otherwise as String.valueOf(value), so an Integer 5 is stored as "5".
        if(CheckUtil.isMapNullOrEmpty(localTagMap)){
            return;
        }

        // Fetched once before the loop and reused for every fixed-tag check.
        UserTagData.LocalTagData localTagData = LearningsUserTag.getUserTagData().getLocalTagData();
        for (Map.Entry<String, ?> entry: localTagMap.entrySet()) {
            String key = entry.getKey();
            T value = (T) entry.getValue();

            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (isValueContentEmpty(value)){
                continue;
            }
            // For a fixed tag, an existing value wins. With a stored value "2", a fixed entry of
            // "3" is not written.
            if (!isVariable && !isLocalValueEmpty(localTagData,key,value)){
                continue;
            }

            if (value instanceof List<?>) {
                LearningsUserTag.addLocalTag(key, (List<String>) value);
            } else  {
                LearningsUserTag.addLocalTag(key, String.valueOf(value));
            }

        }
    }

    /**
     * Looks up the stored slot that matches the new value's kind. A list value checks the stored
     * list and any other value checks the stored string, so a stored string does not block a fixed
     * list tag of the same name.
     */
    private static boolean isLocalValueEmpty(UserTagData.LocalTagData localTagData, String key, Object value) {
        if (value instanceof List<?>) {
            return CheckUtil.isListNullOrEmpty(localTagData.getListValue(key));
        } else {
            return TextUtils.isEmpty(localTagData.getValue(key));
        }
    }

    /**
     * Null counts as empty, and a List is judged by CheckUtil.isListNullOrEmpty. Any other value
     * is empty only when its String.valueOf is empty, so an Integer 0 ("0") still counts as
     * present.
     */
    private static boolean isValueContentEmpty(Object value) {
        if (value == null){
            return true;
        }
        if (value instanceof List) {
            return CheckUtil.isListNullOrEmpty((List<?>)value);
        } else  {
            return TextUtils.isEmpty(String.valueOf(value));
        }
    }


    public static UserTagData getUserTagData(){
        return LearningsUserTag.getUserTagData();
    }

    public static boolean isMatch(ITag... list){
        return LearningsUserTag.isMatch(list);
    }

    public static void openDebugView(Activity activity){
        LearningsUserTag.openDebugView(activity);
    }


    public static void addUserTagUpdateListener(UserTagUpdateListener listener){
        LearningsUserTag.addUserTagUpdateListener(listener);
    }

    public static void removeUserTagUpdateListener(UserTagUpdateListener listener){
        LearningsUserTag.removeUserTagUpdateListener(listener);
    }

    public static void addUserTagUpdateListener(String innerName,UserTagUpdateListener listener){
        LearningsUserTag.addUserTagUpdateListener(innerName,listener);
    }

    public static void removeUserTagUpdateListener(String innerName,UserTagUpdateListener listener){
        LearningsUserTag.removeUserTagUpdateListener(innerName,listener);
    }

    //------------------------AFData------------------------

    public static AfData getAfData(){
        return LearningsUserTag.getAfData();
    }

    public static void addAfDataUpdateListener(AfDataUpdateListener listener){
        LearningsUserTag.addAfDataUpdateListener(listener);
    }

    public static void removeAfDataUpdateListener(AfDataUpdateListener listener){
        LearningsUserTag.removeAfDataUpdateListener(listener);
    }
    //------------------------LocalTag------------------------
    public static void addLocalTag(String name, String value){
        LearningsUserTag.addLocalTag(name,value);
    }

    public static void addLocalTag(String name, List<String> values){
        LearningsUserTag.addLocalTag(name,values);
    }

    public static void removeLocalTag(String name){
        LearningsUserTag.removeLocalTag(name);
    }

    public static void setUserId(String userId){
        LearningsUserTag.setUserId(userId);
    }

    /**
     * Listeners added here only receive the luid. Forwarding it to analytics and push is done by
     * the listener registered in init.
     */
    public static void addLuidListener(Context context, LuidListener luidListener){
        LearningsUserTag.addLuidListener(context,luidListener);
    }
    public static String getLuid(Context context){
        return LearningsUserTag.getLuid(context);
    }

    public static void setDeepLinkListener(OnDeepLinkListener listener){
        LearningsUserTag.setDeepLinkListener(listener);
    }

    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... filters){
        LearningsUserTag.addDisObserveActivity(filters);
    }
}
