/*
 * Gathers the engine's shared helpers: one Gson instance and its JSON conversions, null-tolerant
 * readers for org.json values, a text digest, the stored install id and country, and small
 * null-aware comparisons and value conversions. The id and country getters read through
 * AbCenterSharedUtil, create a value on first use and store it, and are synchronized on the class
 * so two concurrent first calls cannot each create one. The conversion helpers answer null or a
 * fallback text instead of throwing.
 */
package com.drarania.abcenter.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberStrategy;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbCenterUtil {
    private static final String SP_KEY_GROUP_ID = "abtest-group-id";
    private static final String SP_KEY_COUNTRY = "abtest-country";

    /**
     * A whole JSON number comes back as Integer (Long when too big), any other number as Double, so a
     * plan id 3 reads "3" and getInt finds an Integer.
     */
    private static final ToNumberStrategy NUMBER_STRATEGY = in -> {
        String text = in.nextString();
        try {
            // Texts such as "3.0" or "1e2" fail parseLong and go to the Double branch.
            long l = Long.parseLong(text);
            // The Number cast stops the conditional from unboxing both sides to long, which would
            // make every result a Long. Example: 3000000000 narrows to -1294967296, the two
            // differ, so it stays a Long.
            return l == (int) l ? (Number) Integer.valueOf((int) l) : Long.valueOf(l);
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    };

    /**
     * HTML escaping is off, so characters such as < and = are written as they are rather than as
     * unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(NUMBER_STRATEGY)
            .disableHtmlEscaping()
            .create();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJsonString(Object object) {
        try {
            return GSON.toJson(object);
        } catch (Throwable t) {
            return String.valueOf(object);
        }
    }

    public static String toString(Object object) {
        // Differs from toJsonString for null: here null gives null, while Gson would write the
        // text "null".
        return object == null ? null : toJsonString(object);
    }

    public static List<String> getListFromJson(String json) {
        try {
            return GSON.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Throwable t) {
            return null;
        }
    }

    public static Map<String, String> getMapFromJson(String json) {
        try {
            return GSON.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Throwable t) {
            return null;
        }
    }

    public static List<String> jsonArrayToStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // isNull keeps a JSON null item as null, where optString would give the text "null";
            // numbers and booleans become their text, so 5 gives "5".
            list.add(array.isNull(i) ? null : array.optString(i));
        }
        return list;
    }

    /**
     * Null when the key is absent or JSON null (optString would give "" or "null").
     */
    public static String optString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * 32 lower-case hex chars, zero padded.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number, and %032x restores the leading zeros
            // that BigInteger drops.
            return String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (Throwable t) {
            return String.format(Locale.US, "%032x", 0);
        }
    }

    /**
     * The per-install bucketing id: created once at random, then kept.
     */
    public static synchronized String getGroupId(Context context) {
        String groupId = AbCenterSharedUtil.getStringValue(context, SP_KEY_GROUP_ID);
        // An empty stored id counts as missing, so a new one is made.
        if (TextUtils.isEmpty(groupId)) {
            groupId = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so the next read returns this id.
            setGroupId(context, groupId);
        }
        return groupId;
    }

    public static void setGroupId(Context context, String groupId) {
        AbCenterSharedUtil.setStringValue(context, SP_KEY_GROUP_ID, groupId);
    }

    /**
     * Upper-case ISO country: the stored one, else the SIM's, else the locale's (then stored).
     */
    public static synchronized String getCountry(Context context) {
        String country = AbCenterSharedUtil.getStringValue(context, SP_KEY_COUNTRY);
        // A stored value is returned as it is; setCountry already upper-cased it.
        if (!TextUtils.isEmpty(country)) {
            return country;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                country = telephonyManager.getSimCountryIso();
            }
        } catch (Throwable ignored) {
        }
        // An empty SIM country, or a failed lookup, falls back to the default locale's country; a
        // SIM value "us" becomes "US" below.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        country = country.toUpperCase(Locale.US);
        // Stored at once, so later calls return this value even if the SIM or locale changes,
        // unless it is empty.
        setCountry(context, country);
        return country;
    }

    public static void setCountry(Context context, String country) {
        AbCenterSharedUtil.setStringValue(context, SP_KEY_COUNTRY, country == null ? null : country.toUpperCase(Locale.US));
    }

    public static long getVersionCode(Context context) {
        try {
            // Any failure to read the package info gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equals(Long a, Long b) {
        // Compares values, not references, since == on two boxed Longs can be false for equal
        // numbers.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String key, Map<String, ?> map) {
        return key != null && map != null && map.containsKey(key);
    }

    public static boolean contains(List<Long> list, Long value) {
        return list != null && list.contains(value);
    }

    public static void remove(String key, Map<String, ?> map) {
        if (key != null && map != null) {
            map.remove(key);
        }
    }

    /**
     * True when the two collections share an element.
     */
    public static boolean isCollectionMixed(Collection<String> a, Collection<String> b) {
        if (CheckUtil.isCollectionNullOrEmpty(a) || CheckUtil.isCollectionNullOrEmpty(b)) {
            return false;
        }
        for (String item : a) {
            if (b.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an item of the list is a key of the map.
     */
    public static boolean isListMapMixed(List<String> list, Map<String, ?> map) {
        return map != null && isCollectionMixed(list, map.keySet());
    }

    public static boolean hasIntersection(List<String> list, Set<String> set) {
        return isCollectionMixed(list, set);
    }

    /**
     * Keys added, removed or changed between the two maps.
     */
    public static List<String> getChangedMapKeys(Map<String, String> oldMap, Map<String, String> newMap) {
        Set<String> keys = new HashSet<>();
        if (oldMap != null) keys.addAll(oldMap.keySet());
        if (newMap != null) keys.addAll(newMap.keySet());
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            String oldValue = oldMap == null ? null : oldMap.get(key);
            String newValue = newMap == null ? null : newMap.get(key);
            boolean inOld = oldMap != null && oldMap.containsKey(key);
            boolean inNew = newMap != null && newMap.containsKey(key);
            // Presence counts apart from value: old {a=1, b=2} and new {a=1, b=3, c=null} give b
            // and c, the latter because a key mapped to null is still a key. Order follows the
            // HashSet, not either map.
            if (inOld != inNew || !TextUtils.equals(oldValue, newValue)) {
                changed.add(key);
            }
        }
        return changed;
    }

    /**
     * A whole number (or a text of digits) as Long, else null.
     */
    public static Long object2Long(Object object) {
        // Whole-number types are widened directly with no rounding.
        if (object instanceof Integer || object instanceof Long || object instanceof Short || object instanceof Byte) {
            return ((Number) object).longValue();
        }
        if (object instanceof Number) {
            double d = ((Number) object).doubleValue();
            // Only a finite value with no fraction converts: 2.0 gives 2, while 2.5 and NaN give
            // null.
            return d == Math.rint(d) && !Double.isInfinite(d) ? (long) d : null;
        }
        // At most 18 digits, so parseLong cannot overflow; "007" gives 7, while "1.0" and a
        // 19-digit text give null.
        if (object instanceof String && ((String) object).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) object);
        }
        return null;
    }

    public static String object2String(Object object) {
        if (object == null) {
            return null;
        }
        // Strings pass through unquoted; anything else becomes JSON text, so 5 gives "5" and a map
        // gives its object text.
        return object instanceof String ? (String) object : toJsonString(object);
    }
}
