/*
 * Reads single fields from a JSON object by mapping it with Gson onto this class and returning one
 * field. Each static getter turns the JSONObject into text and deserializes it again, so reading
 * several fields parses the same object several times. Null input, or any failure during mapping,
 * gives null.
 */
package com.drarania.abcenter.model.v6;

import com.google.gson.annotations.SerializedName;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AbValue
{
    /**
     * Gson fills this from either the "value" key or the "param_value" key, so both spellings in
     * the JSON reach the same field.
     */
    @SerializedName(alternate = "param_value", value = "value")
    private Object value;
    @SerializedName("group_data")
    private Map<String, Object> groupData;
    @SerializedName("extra_info")
    private Map<String, Object> extraInfo;
    @SerializedName("args")
    private List<Object> args;

    /**
     * Instance getters only return what Gson stored and are reached through the static helpers
     * below.
     */
    public Object getValue() {
        return value;
    }

    public Map<String, Object> getGroupData()
    {
        return groupData;
    }

    public Map<String, Object> getExtraInfo()
    {
        return extraInfo;
    }

    public List<Object> getArgs()
    {
        return args;
    }

    public static Object getValue(final JSONObject json)
    {
        if (null == json)
        {
            return null;
        }
        try
        {
            // A key missing from the JSON leaves the field null, so a null result can mean either
            // an absent key or a failed parse.
            return AbCenterUtil.getGson().fromJson(json.toString(), AbValue.class).getValue();
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    public static Map<String, Object> getGroupData(final JSONObject json)
    {
        if (null == json)
        {
            return null;
        }
        try
        {
            // Same parse as getValue, returning the "group_data" object as a map instead.
            return AbCenterUtil.getGson().fromJson(json.toString(), AbValue.class).getGroupData();
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    public static Map<String, Object> getExtraInfo(final JSONObject json)
    {
        if (null == json)
        {
            return null;
        }
        try
        {
            return AbCenterUtil.getGson().fromJson(json.toString(), AbValue.class).getExtraInfo();
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    public
    static List<Object> getArgs(final JSONObject json)
    {
        if (null == json)
        {
            return null;
        }
        try
        {
            // AbParamExcludeRule.AbExcludeCondition uses this to fill its argument list from the
            // "args" array of each condition.
            return AbCenterUtil.getGson().fromJson(json.toString(), AbValue.class).getArgs();
        }
        catch (Throwable t)
        {
            return null;
        }
    }
}
