/*
 * Parses a JSON rule into an object tree: a logic string, an integer priority, an exclude-info
 * block holding an effect type and a list of parameter keys, and a list of conditions, each with a
 * parameter, a function name and argument values. getFromJson reads the scalar fields itself. It
 * hands the "exclude_info" object to AbExcludeInfo.getFromJson and the "conditions" array to a
 * helper that calls AbExcludeCondition.getFromJson for each entry. Each parser returns null for
 * null input or when anything throws, so callers must null-check every layer.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbParamExcludeRule
{
    private String logic;
    /**
     * Stays 0 when the JSON has no usable priority, because optInt falls back to 0.
     */
    private int priority;
    private AbExcludeInfo excludeInfo;
    /**
     * Null when "conditions" is absent or not an array; when present it may hold null entries.
     */
    private List<AbExcludeCondition> excludeConditionList;

    public String getLogic()
    {
        return logic;
    }

    public void setLogic(final String logic)
    {
        this.logic = logic;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(final int priority)
    {
        this.priority = priority;
    }

    public AbExcludeInfo getExcludeInfo()
    {
        return excludeInfo;
    }

    public void setExcludeInfo(final AbExcludeInfo excludeInfo)
    {
        this.excludeInfo = excludeInfo;
    }

    public List<AbExcludeCondition> getExcludeConditionList()
    {
        return excludeConditionList;
    }

    public void setExcludeConditionList(final List<AbExcludeCondition> excludeConditionList)
    {
        this.excludeConditionList = excludeConditionList;
    }

    public static AbParamExcludeRule getFromJson(final JSONObject json)
    {
        // Null in gives null out, so a missing nested block yields a null field rather than an
        // exception.
        if (null == json)
        {
            return null;
        }
        try
        {
            AbParamExcludeRule paramExcludeRule = new AbParamExcludeRule();
            paramExcludeRule.setLogic(AbCenterUtil.optString(json, "logic"));
            // A rule with no priority key cannot be told apart from one with priority 0.
            paramExcludeRule.setPriority(json.optInt(AbConfigKeys.PRIORITY));
            paramExcludeRule.setExcludeInfo(AbExcludeInfo.getFromJson(json.optJSONObject("exclude_info")));
            paramExcludeRule.setExcludeConditionList(getAbExcludeConditionListFromJson(json.optJSONArray("conditions")));
            return paramExcludeRule;
        }
        catch (Throwable e)
        {
            // Catching Throwable here discards the whole rule, not only the field that failed.
            return null;
        }
    }

    private static List<AbExcludeCondition> getAbExcludeConditionListFromJson(final JSONArray json)
    {
        if (null == json)
        {
            // An absent array yields null rather than an empty list.
            return null;
        }
        try
        {
            List<AbExcludeCondition> list = new ArrayList<>();
            for (int i = 0; i < json.length(); i++)
            {
                // optJSONObject gives null for an element that is not an object, and getFromJson
                // then returns null, so the list keeps one slot per array element; for example,
                // [{...}, 5] gives a two-element list whose second element is null.
                list.add(AbExcludeCondition.getFromJson(json.optJSONObject(i)));
            }
            return list;
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    public static class AbExcludeInfo
    {
        private String effectType;
        private List<String> effectParamKeyList;

        public String getEffectType()
        {
            return effectType;
        }

        public void setEffectType(final String effectType)
        {
            this.effectType = effectType;
        }

        public List<String> getEffectParamKeyList()
        {
            return effectParamKeyList;
        }

        public void setEffectParamKeyList(final List<String> effectParamKeyList)
        {
            this.effectParamKeyList = effectParamKeyList;
        }

        public static AbExcludeInfo getFromJson(final JSONObject json)
        {
            if (null == json)
            {
                return null;
            }
            try
            {
                AbExcludeInfo abExcludeInfo = new AbExcludeInfo();
                abExcludeInfo.setEffectType(AbCenterUtil.optString(json, "effect_type"));
                // The key list comes from the "effect_param_key" array; the effect type comes from
                // "effect_type".
                abExcludeInfo.setEffectParamKeyList(AbCenterUtil.jsonArrayToStringList(json.optJSONArray("effect_param_key")));
                return abExcludeInfo;
            }
            catch (Throwable e)
            {
                return null;
            }
        }
    }

    public static class AbExcludeCondition
    {
        /**
         * Tells callers whether the condition arguments should be compared as numbers or as
         * strings.
         */
        public enum valueType
        {
            NUMBER, STRING
        }

        private String param;
        private String func;
        /**
         * Raw argument values as Gson produced them, so elements can be of mixed types.
         */
        private List<Object> args;

        public List<Object> getArgs()
        {
            return args;
        }

        public void setArgs(final List<Object> args)
        {
            this.args = args;
        }

        public String getFunc()
        {
            return func;
        }

        public void setFunc(final String func)
        {
            this.func = func;
        }

        public String getParam()
        {
            return param;
        }

        public void setParam(final String param)
        {
            this.param = param;
        }

        /**
         * Only the first argument decides the type: args [3, "x"] give NUMBER, ["3"] gives STRING,
         * and null or empty args fall back to STRING.
         */
        public AbExcludeCondition.valueType getValueType()
        {
            if (!CheckUtil.isListNullOrEmpty(args))
            {
                if (args.get(0) instanceof Number)
                {
                    return valueType.NUMBER;
                }
            }
            return valueType.STRING;
        }

        public
        static AbExcludeCondition getFromJson(final JSONObject json)
        {
            if (null == json)
            {
                return null;
            }
            try
            {
                AbExcludeCondition abExcludeCondition = new AbExcludeCondition();
                abExcludeCondition.setParam(AbCenterUtil.optString(json, "param"));
                abExcludeCondition.setFunc(AbCenterUtil.optString(json, "func"));
                // The arguments are read by re-parsing this same JSON through Gson in AbValue, not
                // through org.json.
                abExcludeCondition.setArgs(AbValue.getArgs(json));
                return abExcludeCondition;
            }
            catch (Throwable e)
            {
                return null;
            }
        }
    }
}
