/*
 * Holds one parsed split parameter dataset: the raw JSON, the per-key parameters, the active and
 * empty-test tag lists, and its version code. getFromJson builds it from JSON text, turning each
 * element of params into a LocSerParam. checkResultError then flags a negative version or a
 * repeated key, and getAllTagString gives the active tags in sorted order.
 */
package com.minovex.abtest.locser.remote;

import android.text.TextUtils;

import com.drarania.abcenter.model.v6.AbValue;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.util.AbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocSerData {
    // 数据原文
    private String originJsonData;
    // 分流后的数据
    private List<LocSerParam> paramsList;
    // 当前生效的实验tag
    private List<String> allTagList;
    // 没用实验，但已用到了实验数据集的的tag
    private List<String> emptyTestTagList;

    // 当前数据集的版本号
    private long versionCode;

    public String getOriginJsonData() {
        return originJsonData;
    }

    public void setOriginJsonData(String originJsonData) {
        this.originJsonData = originJsonData;
    }

    public List<LocSerParam> getParamsList() {
        return paramsList;
    }

    public void setParamsList(List<LocSerParam> paramsList) {
        this.paramsList = paramsList;
    }

    public List<String> getAllTagList() {
        return allTagList;
    }

    public void setAllTagList(List<String> allTagList) {
        this.allTagList = allTagList;
    }

    public List<String> getEmptyTestTagList() {
        return emptyTestTagList;
    }

    public void setEmptyTestTagList(List<String> emptyTestTagList) {
        this.emptyTestTagList = emptyTestTagList;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Sorts allTagList in place before converting it, so the stored list's order changes too; a
     * null or empty list is passed to AbUtil.collectionToString as is.
     */
    public String getAllTagString() {
        if (!CheckUtil.isCollectionNullOrEmpty(allTagList)) {
            Collections.sort(allTagList);
        }
        return AbUtil.collectionToString(allTagList);
    }

    /**
     * Flags the data as bad when versionCode is negative, which includes the -1 that getFromJson
     * sets when version_code is missing, or when two non-null params share a key. For keys [a, b,
     * a] the third add to the set returns false and the method returns true. Null params are
     * skipped, and a null key counts once, so a second null key is also a duplicate.
     */
    public boolean checkResultError() {
        if (versionCode < 0) {
            return true;
        }
        List<LocSerData.LocSerParam> paramList = getParamsList();
        Set<String> keySet = new HashSet<>();
        if (!CheckUtil.isCollectionNullOrEmpty(paramList)) {
            for (LocSerData.LocSerParam param : paramList) {
                if (param == null) {
                    continue;
                }
                if (!keySet.add(param.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static LocSerData getFromJson(String jsonData) {
        return getFromJson(jsonData, false);
    }

    /**
     * Returns null for null or empty text and for any parse failure, because every Throwable is
     * swallowed. A missing array leaves the matching list null rather than empty. The raw text is
     * kept only when needSaveOriginJson is true, so a dataset built by the one-argument form has
     * no originJsonData.
     */
    public static LocSerData getFromJson(String jsonData, boolean needSaveOriginJson) {
        try {
            if (TextUtils.isEmpty(jsonData)) {
                return null;
            }
            JSONObject object = new JSONObject(jsonData);
            LocSerData localServerResult = new LocSerData();
            if (needSaveOriginJson) {
                localServerResult.setOriginJsonData(jsonData);
            }
            localServerResult.setParamsList(getLocalServerParamListFromJson(object.optJSONArray("params")));
            localServerResult.setAllTagList(AbCenterUtil.jsonArrayToStringList(object.optJSONArray("all_tag")));
            localServerResult.setEmptyTestTagList(AbCenterUtil.jsonArrayToStringList(object.optJSONArray("empty_test_tag")));
            localServerResult.setVersionCode(object.optLong("version_code", -1));
            return localServerResult;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * An element that is not a JSON object gives a null LocSerParam, which is still added to the
     * list; this is why checkResultError skips null entries. A null array gives a null list.
     */
    private static List<LocSerParam> getLocalServerParamListFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        try {
            List<LocSerParam> resultList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                resultList.add(LocSerParam.getFromJson(obj));
            }
            return resultList;
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static class LocSerParam {
        private String key;
        private Object value;
        private String tag;
        private String expTagTime;//实验标签生效时间
        private Map<String, Object> extraInfo;//服务器返回的参数信息

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public Map<String, Object> getExtraInfo() {
            return extraInfo;
        }

        public void setExtraInfo(Map<String, Object> extraInfo) {
            this.extraInfo = extraInfo;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getExpTagTime() {
            return expTagTime;
        }

        public void setExpTagTime(String expTagTime) {
            this.expTagTime = expTagTime;
        }

        /**
         * Returns null for a null object or when any field read throws. Key, tag and exp_tag_time
         * are read through AbCenterUtil.optString, while the value and extra info come from
         * AbValue.
         */
        public static LocSerParam getFromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            try {
                LocSerParam param = new LocSerParam();
                param.setKey(AbCenterUtil.optString(jsonObject, "key"));
                param.setValue(AbValue.getValue(jsonObject));
                param.setExtraInfo(AbValue.getExtraInfo(jsonObject));
                param.setTag(AbCenterUtil.optString(jsonObject, "tag"));
                param.setExpTagTime(AbCenterUtil.optString(jsonObject, "exp_tag_time"));
                return param;
            } catch (Throwable ignored) {
            }
            return null;
        }
    }
}
