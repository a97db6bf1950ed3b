/*
 * Shared helpers for the typed condition rules: converting a condition's raw arguments to one
 * element type, and reading an argument by position without throwing.
 */
package com.drarania.abcenter.param.rule;

import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseConditionRule<T> implements IConditionRule<T> {

    /**
     * ParamExcludeModule checks these two functions before building any typed rule, so the
     * subclasses never see them.
     */
    public static final String FUNC_IS_NULL = "is_null";
    public static final String FUNC_NOT_NULL = "not_null";

    private final ConfigChecker mConfigChecker;

    public BaseConditionRule(ConfigChecker mConfigChecker) {
        this.mConfigChecker = mConfigChecker;
    }

    /**
     * Returns null both for an index past the end and for a null list, which is how subclasses
     * detect a missing argument.
     */
    protected T getValue(List<T> valueList, int index) {
        try {
            return valueList.get(index);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * All or nothing: if any element converts to null, the whole result is null and every subclass
     * function then fails. Example: if the second of two args does not convert, the result is
     * null, not a one-element list.
     */
    protected List<Long> getLongList(List<Object> objectList) {
        if (mConfigChecker.checkListNullOrEmpty(objectList)) {
            return null;
        }
        List<Long> longList = new ArrayList<>();
        for (Object object : objectList) {
            Long longValue = AbCenterUtil.object2Long(object);
            if (mConfigChecker.checkNull(longValue)) {
                return null;
            }
            longList.add(longValue);
        }
        return longList;
    }

    /**
     * Works like getLongList, except that an element that converts to an empty string also
     * discards the whole list.
     */
    protected List<String> getStringList(List<Object> objectList) {
        if (mConfigChecker.checkListNullOrEmpty(objectList)) {
            return null;
        }
        List<String> stringList = new ArrayList<>();
        for (Object object : objectList) {
            String stringValue = AbCenterUtil.object2String(object);
            if (mConfigChecker.checkStringNullOrEmpty(stringValue)) {
                return null;
            }
            stringList.add(stringValue);
        }
        return stringList;
    }
}
