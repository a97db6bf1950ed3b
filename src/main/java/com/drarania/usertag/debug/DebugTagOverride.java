/*
 * Reads a JSON debug file and overlays its values onto user tag data. load reads an asset when
 * UserTagDebugManager reports a test config, and otherwise a file under the app files directory;
 * loadFromJson then splits the innerTagData, localTagData, remoteTagData and afData sections into
 * seven maps by value shape. applyTo and applyToAfMap copy those maps onto their targets, but both
 * do nothing until a parse has succeeded, so load must run first. The one shared instance holds
 * the maps, and each successful parse replaces them whole.
 */
package com.drarania.usertag.debug;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.data.AdValueData;
import com.drarania.usertag.data.DeviceCategoryData;
import com.drarania.usertag.data.DeviceResolutionData;
import com.drarania.usertag.data.FoldStatusData;
import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.data.tag.DeviceResolutionTag;
import com.drarania.usertag.data.tag.FoldStatusTag;
import com.drarania.usertag.data.tag.ITag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Debug 标签覆盖管理器
 * <p>
 * 负责从预定义文件加载标签覆盖配置，并将覆盖应用到 UserTagData。
 */
public class DebugTagOverride {

    /**
     * Resolved against the app files directory and used only by loadFromFile; the asset path comes
     * from UserTagDebugManager.
     */
    private static final String FILE_NAME = "unikit/usertag_debug.json";

    /**
     * Becomes true only after a root object has parsed. No shown code sets it back to false.
     */
    private volatile boolean isOverrides = false;

    /**
     * 内层 JSON 标量覆盖（String, Number, Boolean）
     */
    private volatile Map<String, Object> mInnerOverrides = new HashMap<>();

    /**
     * 内层 JSON Map 类型覆盖（如 moFlowDomainData、uaAdTagData 等）
     */
    private volatile Map<String, Map<String, String>> mInnerMapOverrides = new HashMap<>();

    /**
     * 本地标量覆盖
     */
    private volatile Map<String, String> mLocalScalarOverrides = new HashMap<>();

    /**
     * 本地列表覆盖
     */
    private volatile Map<String, List<String>> mLocalListOverrides = new HashMap<>();

    /**
     * 远程标量覆盖
     */
    private volatile Map<String, String> mRemoteScalarOverrides = new HashMap<>();

    /**
     * 远程列表覆盖
     */
    private volatile Map<String, List<String>> mRemoteListOverrides = new HashMap<>();

    /**
     * AppsFlyer 数据覆盖
     */
    private volatile Map<String, String> mAfDataOverrides = new HashMap<>();

    private DebugTagOverride() {

    }

    /**
     * Holder is initialised on the first call, and the JVM runs class initialisation once, even
     * across threads.
     */
    public static DebugTagOverride get() {
        return Holder.singleton;
    }

    /**
     * 加载标签覆盖：测试配置时从 assets 读取，否则从 filesDir/unikit/usertag_debug.json 读取
     */
    public void load(Context context) {
        // Any failure, such as a missing asset, is swallowed here and leaves the earlier maps and
        // flag in place.
        try {
            if (UserTagDebugManager.get().isTestConfig()) {
                loadFromAssets(context);
            } else {
                loadFromFile(context);
            }
        } catch (Throwable ignored) {
            // 静默处理异常
        }
    }

    private void loadFromFile(Context context) throws Throwable {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // With no file there are no overrides; the method returns before any map is touched.
        if (!file.exists()) {
            return;
        }

        StringBuilder contentBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and lines are joined with nothing between them,
                // which JSON tolerates because newlines between tokens are only whitespace.
                contentBuilder.append(line);
            }
        }
        loadFromJson(contentBuilder.toString());
    }

    private void loadFromAssets(Context context) throws Throwable {
        String path = UserTagDebugManager.get().getTestConfigPath();
        StringBuilder contentBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                contentBuilder.append(line);
            }
        }
        loadFromJson(contentBuilder.toString());
    }

    /**
     * Package-private and takes raw text, so file, asset and other same-package callers share one
     * parser.
     */
    void loadFromJson(String jsonContent) {
        try {
            // Parsing into an untyped map lets Gson choose value types: objects become maps,
            // arrays become lists and every number becomes a Double.
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> rootMap = new Gson().fromJson(jsonContent, type);
            // Gson returns null for empty input; returning here keeps the earlier maps and flag.
            if (rootMap == null) return;

            // innerTagData is read twice, once for scalars and once for nested objects, and each
            // parser skips the shapes the other keeps.
            mInnerOverrides = parseInnerSection(rootMap.get("innerTagData"));
            mInnerMapOverrides = parseInnerMapSection(rootMap.get("innerTagData"));
            // localTagData and remoteTagData split into scalar and list entries the same way;
            // nested objects in them are dropped by both parsers.
            mLocalScalarOverrides = parseScalarSection(rootMap.get("localTagData"));
            mLocalListOverrides = parseListSection(rootMap.get("localTagData"));
            mRemoteScalarOverrides = parseScalarSection(rootMap.get("remoteTagData"));
            mRemoteListOverrides = parseListSection(rootMap.get("remoteTagData"));
            mAfDataOverrides = parseScalarSection(rootMap.get("afData"));

            isOverrides = true;
        } catch (Throwable ignored) {
        }
    }

    private Map<String, Object> parseInnerSection(Object section) {
        Map<String, Object> result = new HashMap<>();
        if (!(section instanceof Map)) return result;

        Map<?, ?> sectionMap = (Map<?, ?>) section;
        for (Map.Entry<?, ?> entry : sectionMap.entrySet()) {
            Object value = transformObject(entry.getValue());
            // Typed scalars are kept so getNumber can tell numbers from strings and booleans;
            // nulls, arrays and objects are skipped.
            if (value != null && !(value instanceof List) && !(value instanceof Map)) {
                result.put(String.valueOf(entry.getKey()), value);
            }
        }
        return result;
    }

    /**
     * Turns each nested object into a string map of its scalar members; members that are null,
     * arrays or objects are dropped.
     */
    private Map<String, Map<String, String>> parseInnerMapSection(Object section) {
        Map<String, Map<String, String>> result = new HashMap<>();
        if (!(section instanceof Map)) return result;

        Map<?, ?> sectionMap = (Map<?, ?>) section;
        for (Map.Entry<?, ?> entry : sectionMap.entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof Map)) continue;

            Map<String, String> innerMap = new HashMap<>();
            Map<?, ?> rawMap = (Map<?, ?>) value;
            for (Map.Entry<?, ?> subEntry : rawMap.entrySet()) {
                Object subValue = transformObject(subEntry.getValue());
                if (subValue != null && !(subValue instanceof List) && !(subValue instanceof Map)) {
                    innerMap.put(String.valueOf(subEntry.getKey()), String.valueOf(subValue));
                }
            }
            // An object with no scalar members still yields an empty map, which applyInnerMap
            // later ignores.
            result.put(String.valueOf(entry.getKey()), innerMap);
        }
        return result;
    }

    /**
     * Values are stringified after transformObject, so 3 becomes "3" rather than "3.0", 2.5 stays
     * "2.5" and true becomes "true".
     */
    private Map<String, String> parseScalarSection(Object section) {
        Map<String, String> result = new HashMap<>();
        if (!(section instanceof Map)) return result;

        Map<?, ?> sectionMap = (Map<?, ?>) section;
        for (Map.Entry<?, ?> entry : sectionMap.entrySet()) {
            Object value = transformObject(entry.getValue());
            if (value != null && !(value instanceof List) && !(value instanceof Map)) {
                result.put(String.valueOf(entry.getKey()), String.valueOf(value));
            }
        }
        return result;
    }

    /**
     * Only array values are kept. Items are stringified without transformObject, so a numeric item
     * 1 parsed as Double is stored as "1.0".
     */
    private Map<String, List<String>> parseListSection(Object section) {
        Map<String, List<String>> result = new HashMap<>();
        if (!(section instanceof Map)) return result;

        Map<?, ?> sectionMap = (Map<?, ?>) section;
        for (Map.Entry<?, ?> entry : sectionMap.entrySet()) {
            Object value = transformObject(entry.getValue());
            if (value instanceof List) {
                List<String> stringList = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    stringList.add(String.valueOf(item));
                }
                result.put(String.valueOf(entry.getKey()), stringList);
            }
        }
        return result;
    }

    /**
     * Any inner scalar comes back as text, for example a JSON 5 gives "5"; null means only that
     * the key is absent.
     */
    private String getString(String key) {
        Object obj = mInnerOverrides.get(key);
        return obj != null ? String.valueOf(obj) : null;
    }

    /**
     * Only JSON numbers count: a quoted "6" is a String, gives null here and leaves the target
     * field unchanged.
     */
    private Number getNumber(String key) {
        Object obj = mInnerOverrides.get(key);
        if (obj instanceof Number) {
            return (Number) obj;
        }
        return null;
    }

    /**
     * Inner overrides go through setters, while local and remote overrides are merged into maps,
     * where a key from the file replaces an existing one.
     */
    public void applyTo(UserTagData data) {
        if (!isOverrides) return;

        applyToInnerTagData(data.getInnerTagData());
        applyToLocalTagData(data.getLocalTagData());
        applyToRemoteTagData(data.getRemoteTagData());
    }

    /**
     * Each key is applied only when present, so keys missing from the file keep the values already
     * in data.
     */
    private void applyToInnerTagData(UserTagData.InnerTagData data) {
        // String 类型
        applyString("country", data::setCountry);
        applyString("device_language", data::setDeviceLanguage);
        applyString("optimize_goal", data::setOptimizeGoal);
        applyString("optimize_model", data::setOptimizeModel);
        applyString("optimize_goal_af_push_api", data::setAfPushApiOptimizeGoal);
        applyString("optimize_model_af_push_api", data::setAfPushApiOptimizeModel);
        applyString("os_version", data::setOsVersion);
        applyString("app_version", data::setAppVersion);
        applyString("first_app_version", data::setFirstAppVersion);
        applyString("first_learnings_channel", data::setFirstLearningsChannel);
        applyString("last_learnings_channel", data::setLastLearningsChannel);
        applyString("low_perf_device", data::setLowPerfDevice);
        applyString("device_brand_name", data::setDeviceBrandName);
        applyString("device_internal_code", data::setDeviceInternalCode);

        // 数值类型
        Number ram = getNumber("device_ram");
        // Integer, Long or Double from transformObject all widen here; for example, device_ram 6
        // becomes 6.0.
        if (ram != null) data.setDeviceRam(ram.doubleValue());

        Number dynamicAdValue = getNumber("dynamic_ad_value");
        if (dynamicAdValue != null) data.setDynamicAdValue(dynamicAdValue.doubleValue());

        Number installTime = getNumber("first_install_time");
        // Values beyond int range arrive as Long, for example 3000000000; longValue truncates any
        // fractional part toward zero.
        if (installTime != null) data.setFirstInstallTime(installTime.longValue());

        // TagData 类型
        applyTagData("ad_value", AdValueTag.values(), tag -> data.setAdValueData(new AdValueData(tag)));
        // Only the tag is overridden: the one-argument constructors fill in the default value (0,
        // 0.0 or an empty string), not a real reading.
        applyTagData("device_resolution_type", DeviceResolutionTag.values(), tag -> data.setDeviceResolutionData(new DeviceResolutionData(tag)));
        applyTagData("device_category", DeviceCategoryTag.values(), tag -> data.setDeviceCategoryData(new DeviceCategoryData(tag)));
        applyTagData("fold_status", FoldStatusTag.values(), tag -> data.setFoldStatusData(new FoldStatusData(tag)));

        // Map 类型覆盖
        applyInnerMap("moFlowDomainData", data::getMoFlowDomainData);
        // These merge into the maps returned by the getters instead of replacing them, so entries
        // absent from the file remain.
        applyInnerMap("pmFlowDomainData", data::getPmFlowDomainData);
        applyInnerMap("uaAdTagData", data::getUaAdTagData);
        applyInnerMap("afPushApiUaAdTagData", data::getAfPushApiUaAdTagData);
        applyInnerMap("afPushApiData", data::getAfPushApiData);
    }

    /**
     * The supplier is called only when there is something to merge, and the map it returns must
     * accept puts.
     */
    private void applyInnerMap(String key, Supplier<Map<String, String>> mapSupplier) {
        Map<String, String> overrides = mInnerMapOverrides.get(key);
        if (overrides != null && !overrides.isEmpty()) {
            Map<String, String> target = mapSupplier.get();
            target.putAll(overrides);
        }
    }

    /**
     * Matching uses exact, case-sensitive equality on getName, and an unknown name changes
     * nothing. For example, fold_status "half_fold" sets FoldStatusData(HALF_FOLD), while
     * "HALF_FOLD" does nothing.
     */
    private <T extends ITag> void applyTagData(String key, T[] values, java.util.function.Consumer<T> setter) {
        String tagValue = getString(key);
        if (tagValue != null) {
            for (T item : values) {
                if (item.getName().equals(tagValue)) {
                    setter.accept(item);
                    break;
                }
            }
        }
    }

    /**
     * 应用覆盖到 AppsFlyer 数据 Map (afData)
     */
    public Map<String, String> applyToAfMap(Map<String, String> afData) {
        // With no overrides the input comes back unchanged, even when it is null.
        if (!isOverrides || mAfDataOverrides.isEmpty()) {
            return afData;
        }
        // A new map is created only when there is something to add; otherwise the given map itself
        // is changed and returned.
        if (afData == null) {
            afData = new HashMap<>();
        }
        afData.putAll(mAfDataOverrides);
        return afData;
    }

    private void applyToLocalTagData(UserTagData.LocalTagData data) {
        // Scalar and list overrides go into separate maps held by the local data.
        data.getAllTagData().putAll(mLocalScalarOverrides);
        data.getAllListTagData().putAll(mLocalListOverrides);
    }

    private void applyToRemoteTagData(UserTagData.RemoteTagData data) {
        // Same merge as for local data, into the remote data's maps.
        data.getAllTagData().putAll(mRemoteScalarOverrides);
        data.getAllListTagData().putAll(mRemoteListOverrides);
    }

    private void applyString(String key, java.util.function.Consumer<String> setter) {
        String value = getString(key);
        if (value != null) {
            setter.accept(value);
        }
    }

    /**
     * 对 Object 进行兼容性转换，防止 JSON 解析出的数字类型不匹配
     */
    private Object transformObject(Object obj) {
        if (obj == null) return null;

        // 数字转换：整数值尽量转为 Int 或 Long
        if (obj instanceof Number) {
            // Reading the number through its text treats every Number subclass alike.
            double d = Double.parseDouble(obj.toString());
            // 超出 long 范围时保留 double
            if (d > Long.MAX_VALUE || d < Long.MIN_VALUE) return d;

            // Whole values shrink to the smallest type that fits: 3.0 becomes Integer 3,
            // 3000000000.0 becomes Long 3000000000, and 3.5 stays Double.
            long l = (long) d;
            if (d == l) {
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return (int) l;
                } else {
                    return l;
                }
            } else {
                return d;
            }
        }
        // Strings, booleans, lists and maps pass through unchanged.
        return obj;
    }

    private static class Holder {
        private static final DebugTagOverride singleton = new DebugTagOverride();
    }
}
