/*
 * Null-or-empty tests for lists, maps and any collection: each returns true when the argument is
 * null or has no elements, and false otherwise.
 */
package com.drarania.abcenter.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CheckUtil {

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isMapNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
