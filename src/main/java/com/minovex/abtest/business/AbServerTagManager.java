/*
 * Keeps two sorted, duplicate-free lists of server A/B tags in shared preferences and mirrors each
 * into an event property: all tags go under "abtest_ser_all_tag" and dyeing tags under
 * "abtest_ser_dyeing_tag". init must run first, because it stores the params that the setters
 * read, and the setters return without effect while those params are null. For a user whose params
 * say not dyeing, the full list also serves as the dyeing list. For a dyeing user, the stored
 * dyeing tags are cut down at startup to tags still in the full list, and later grow through
 * server merges or single added tags.
 */
package com.minovex.abtest.business;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbServerTagManager {

    /**
     * Assigned only by init and null until then.
     */
    private AbInitParams mAbInitParams;

    /**
     * The nested holder class is initialised on first use, so the single instance is created
     * lazily and JVM class initialisation makes that thread-safe.
     */
    public static AbServerTagManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final AbServerTagManager instance = new AbServerTagManager();
    }

    public void init(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
        initTag();
    }

    /**
     * 获取上传用户标签信息
     *
     * @param context context
     * @return 用户标签信息 json
     */
    public String getAbUserInfoJson(Context context) {
        if (context == null) {
            return "";
        }

        // Dyeing tags come from preferences rather than from the event property, so this reflects
        // the last stored list.
        AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        String tagString = AbCenterSharedUtil.getStringValue(context, "abtest_ser_dyeing_tag");
        List<String> dyeingTags = AbCenterUtil.getListFromJson(tagString);
        abUserTagData.setDyeingTagsList(dyeingTags);

        return abUserTagData.toJson(context);
    }

    /**
     * 输出标签
     */
    private void initTag() {
        try {
            Context context = mAbInitParams.getContext();
            String tagString = AbCenterSharedUtil.getStringValue(context, "abtest_ser_all_tag");
            List<String> allTags = AbCenterUtil.getListFromJson(tagString);
            if (CheckUtil.isListNullOrEmpty(allTags)) {
                return;
            }
            setAllTag(allTags);
            // For a non-dyeing user the full list is published as the dyeing property and the
            // stored dyeing key is left as it is.
            if (!mAbInitParams.isDyeing()) {
                setDyeingTag(allTags);
                return;
            }
            String dyeingStr = AbCenterSharedUtil.getStringValue(context, "abtest_ser_dyeing_tag");
            List<String> dyeingTags = AbCenterUtil.getListFromJson(dyeingStr);
            // An empty stored dyeing list returns here before serAbTestTag is set.
            if (CheckUtil.isListNullOrEmpty(dyeingTags)) {
                return;
            }
            // Keeps only stored dyeing tags still present in the full list, e.g. stored ["x","b"]
            // with all ["a","b"] gives ["b"], which is then written back.
            List<String> finalDyeTags = new ArrayList<>();
            for (String tag : dyeingTags) {
                if (allTags.contains(tag)) {
                    finalDyeTags.add(tag);
                }
            }
            Collections.sort(finalDyeTags);
            String finalString = AbCenterUtil.getGson().toJson(finalDyeTags);
            AbCenterSharedUtil.setStringValue(context, "abtest_ser_dyeing_tag", finalString);
            setDyeingTag(finalDyeTags);
        } catch (Throwable e) {
        }
    }

    /**
     * 设置服务器tag
     *
     * @param allTags     allTags
     * @param dyeingTags dyeingTags
     */
    public void setServerTag(List<String> allTags, List<String> dyeingTags) {
        // All tags are handled first, so a non-dyeing user's dyeing property is set from the new
        // full list, and setServerDyeingTag then returns early for that user.
        setServerAllTag(allTags);
        setServerDyeingTag(dyeingTags);
    }

    private void setServerAllTag(List<String> allTags) {
        try {
            if (mAbInitParams == null) {
                return;
            }
            Context context = mAbInitParams.getContext();
            List<String> allTagList = new ArrayList<>();
            // Copying into a fresh list drops empty and repeated entries, so a null or empty input
            // stores nothing and the previous value stays.
            mergeList(allTagList, allTags);
            if (CheckUtil.isListNullOrEmpty(allTagList)) {
                return;
            }
            Collections.sort(allTagList);
            String finalString = AbCenterUtil.getGson().toJson(allTagList);
            AbCenterSharedUtil.setStringValue(context, "abtest_ser_all_tag", finalString);
            setAllTag(allTagList);
            //不染色用户，需要把所有的标签标记为染色标签
            if (!mAbInitParams.isDyeing()) {
                setDyeingTag(allTagList);
            }
        } catch (Throwable e) {
        }
    }

    private void setServerDyeingTag(List<String> dyeingTags) {
        //不染色用户，所有的标签都当染色用户
        if (mAbInitParams == null || !mAbInitParams.isDyeing()) {
            return;
        }
        Context context = mAbInitParams.getContext();
        String dyeingStr = AbCenterSharedUtil.getStringValue(context, "abtest_ser_dyeing_tag");
        // Server tags are merged into the stored list and existing ones are never removed, e.g.
        // stored ["a"] plus incoming ["c","a",""] gives ["a","c"].
        List<String> oldList = AbCenterUtil.getListFromJson(dyeingStr);
        if (oldList == null) {
            oldList = new ArrayList<>();
        }
        mergeList(oldList, dyeingTags);
        if (CheckUtil.isListNullOrEmpty(oldList)) {
            return;
        }
        Collections.sort(oldList);
        String finalString = AbCenterUtil.getGson().toJson(oldList);
        AbCenterSharedUtil.setStringValue(context, "abtest_ser_dyeing_tag", finalString);
        setDyeingTag(oldList);
    }

    /**
     * 外部染色tag
     *
     * @param dyeingTag dyeingTag
     */
    public void dyeingServerTag(String dyeingTag) {
        try {
            if (mAbInitParams == null || !mAbInitParams.isDyeing() || TextUtils.isEmpty(dyeingTag)) {
                return;
            }
            Context context = mAbInitParams.getContext();
            String dyeingStr = AbCenterSharedUtil.getStringValue(context, "abtest_ser_dyeing_tag");
            List<String> oldList = AbCenterUtil.getListFromJson(dyeingStr);
            if (oldList == null) {
                oldList = new ArrayList<>();
            }
            // A tag that is already stored returns before the write and the event, so the event
            // fires only when the tag is first added.
            if (oldList.contains(dyeingTag)) {
                return;
            }
            oldList.add(dyeingTag);
            Collections.sort(oldList);
            String finalString = AbCenterUtil.getGson().toJson(oldList);
            AbCenterSharedUtil.setStringValue(context, "abtest_ser_dyeing_tag", finalString);
            setDyeingTag(oldList);
            AbEventManager.sendServerDyeingEvent(dyeingTag, "unset");
        } catch (Throwable e) {
        }
    }

    private void setAllTag(List<String> allTag) {
        // The same conversion is used for the dyeing property, so both properties share one string
        // format.
        String allTagValue = AbUtil.collectionToString(allTag);
        AbUtil.setEventProperty("serAbTestAllTag", allTagValue);
    }

    private void setDyeingTag(List<String> dyeingTag) {
        String dyeingTagValue = AbUtil.collectionToString(dyeingTag);
        AbUtil.setEventProperty("serAbTestTag", dyeingTagValue);
    }

    /**
     * Mutates target in place, appending each non-empty source string that is not already present
     * and keeping target's existing order.
     */
    private void mergeList(List<String> target, List<String> source) {
        if (target == null || CheckUtil.isListNullOrEmpty(source)) {
            return;
        }
        for (String s : source) {
            if (!TextUtils.isEmpty(s) && !target.contains(s)) {
                target.add(s);
            }
        }
    }

}
