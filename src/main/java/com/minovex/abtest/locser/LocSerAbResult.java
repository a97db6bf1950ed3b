/*
 * Holds one server-side split result. It keeps the parameter values and raw param entries by key,
 * plus sorted sets of the session's experiment tags and of the tags to dye, each set mirrored as a
 * joined string. create fills these in a fixed order, because cached dyeing tags are kept only if
 * the session set built just before contains them. dyeingTag and removeLastDyeingTag later edit
 * the dyeing set and rebuild its string.
 */
package com.minovex.abtest.locser;

import android.text.TextUtils;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.locser.remote.LocSerData;
import com.minovex.abtest.model.AbTagData;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 服务端分流结果
 */
public class LocSerAbResult {

    // session内所有组实验标签：排序的非空标签数据，示例：localSettings_222_0|localSettings_222_1|pushSet_111_0|pushSet_111_2
    private String sessionExpAllTag;
    // session内所有组实验标签集合：排序的非空标签数据，示例：sessionAllTagSet:localSettings_222_0|localSettings_222_1|pushSet_111_0|pushSet_111_2
    private final SortedSet<String> sessionExpAllTagSet = new TreeSet<>();
    // 需要染色的所有有效实验组标签-历史实验组标签-空实验组标签集合：排序的非空标签数据，示例：localSettings_222_1|pushSet_111_2
    private final SortedSet<String> dyeingTagSet = new TreeSet<>();
    // 需要染色的所有有效实验组标签-历史实验组标签-空实验组标签：排序的非空标签数据，示例：localSettings_222_1|pushSet_111_2
    private String dyeingTag;

    //版本号
    private long versionCode;

    //所有配置数据
    private final Map<String, LocSerData.LocSerParam> allDataMap = new HashMap<>();

    // 所有配置（计算和没计算）KV
    private final Map<String, Object> allParamsMap = new HashMap<>();

    /**
     * 构建result（服务端、本地缓存-分流）
     */
    public static LocSerAbResult create(LocSerData abData, List<String> cacheDyeingTagList) {
        LocSerAbResult result = new LocSerAbResult();
        result.versionCode = abData.getVersionCode();
        result.convertParams(abData);
        result.convertAllTag(abData);
        result.convertDyeingTag(abData, cacheDyeingTagList);
        return result;
    }

    // KV参数
    private void convertParams(LocSerData abData) {
        List<LocSerData.LocSerParam> paramsList = abData.getParamsList();
        // A null or empty params list leaves both maps empty, which later makes dyeingTag refuse
        // every call.
        if (CheckUtil.isCollectionNullOrEmpty(paramsList)) return;
        for (LocSerData.LocSerParam param : paramsList) {
            if (param == null) continue;
            String key = param.getKey();
            // Params with an empty key are dropped, and a repeated key keeps the later entry in
            // both maps.
            if (TextUtils.isEmpty(key)) continue;
            Object value = param.getValue();
            allParamsMap.put(key, value);
            allDataMap.put(key,param);
        }
    }

    // 标签数据
    private void convertAllTag(LocSerData abData) {
        // The session set is read back from LocSerAbTagManager after this response's tags are
        // handed to it, rather than taken from the response directly.
        LocSerAbTagManager.get().addExpTag(abData.getAllTagList());
        sessionExpAllTagSet.addAll(LocSerAbTagManager.get().getAllExpTag());
        // With no tags, sessionExpAllTag stays null rather than becoming an empty string.
        if (!CheckUtil.isCollectionNullOrEmpty(sessionExpAllTagSet)) {
            sessionExpAllTag = AbUtil.collectionToString(sessionExpAllTagSet);
        }
    }

    // 标签数据
    private void convertDyeingTag(LocSerData abData, List<String> cacheDyeingTagList) {
        //非空组标签
        // Example: cache [x_1, y_2] with session tags {x_0, x_1} keeps only x_1.
        if (!CheckUtil.isListNullOrEmpty(cacheDyeingTagList)) {
            for (String expGroupTag : cacheDyeingTagList) {
                if (TextUtils.isEmpty(expGroupTag)) continue;
                if (sessionExpAllTagSet.contains(expGroupTag)) {
                    dyeingTagSet.add(expGroupTag);
                }
            }
        }
        // 空组标签
        List<String> emptyTestTagList = abData.getEmptyTestTagList();
        if (!CheckUtil.isCollectionNullOrEmpty(emptyTestTagList)) {
            for (String emptyTag : emptyTestTagList) {
                if (TextUtils.isEmpty(emptyTag)) continue;
                // Empty-group tags are added without the session check that cached tags must pass.
                dyeingTagSet.add(emptyTag);
            }
        }
        // If neither source gives a tag, dyeingTag stays null.
        if (!CheckUtil.isCollectionNullOrEmpty(dyeingTagSet)) {
            dyeingTag = AbUtil.collectionToString(dyeingTagSet);
        }
    }


    /**
     * 服务端分流-取值后，染色
     */
    public boolean dyeingTag(String key, String tag) {
        // Before any params exist dyeing is refused, so a result built from a response with no
        // params never gains dyeing tags this way.
        if (CheckUtil.isMapNullOrEmpty(allDataMap)) {
            AbTestLog.log("服务端分流，dyeing fail, allDataMap is null");
            return false;
        }
        // A tag already present returns false, telling the caller not to report or save again. For
        // example, x_1 kept from the cache makes the first dyeing of its key a no-op.
        if (dyeingTagSet.contains(tag)) {
            AbTestLog.log("服务端分流，dyeing fail, key: " + key + " is already dyed with tag: " + tag);
            return false;
        }
        dyeingTagSet.add(tag);
        // The joined string is rebuilt after each addition so it follows the sorted set.
        dyeingTag = AbUtil.collectionToString(dyeingTagSet);
        return true;
    }


    public void removeLastDyeingTag(String lastDyeingTag){
        if ( !TextUtils.isEmpty(lastDyeingTag)){
            // The string is rebuilt only when a tag was actually removed.
            if ( dyeingTagSet.remove(lastDyeingTag)){
                dyeingTag = AbUtil.collectionToString(dyeingTagSet);
            }
        }
    }

    public String getSessionExpAllTag() {
        return sessionExpAllTag;
    }

    public String getDyeingTag() {
        return dyeingTag;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public SortedSet<String> getDyeingTagSet() {
        return dyeingTagSet;
    }

    public Map<String, Object> getAllParamsMap(){
        return allParamsMap;
    }

    public AbTagData getTagData(String key){
        LocSerData.LocSerParam param = allDataMap.get(key);
        if ( param == null ){
            return null;
        }
        // A missing param or an empty tag gives null; otherwise the tag is paired with this
        // result's version code.
        if ( TextUtils.isEmpty(param.getTag())){
            return null;
        }
        return new AbTagData(versionCode,param.getTag());
    }
}
