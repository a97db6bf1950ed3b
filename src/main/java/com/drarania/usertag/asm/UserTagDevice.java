package com.drarania.usertag.asm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device lists: brand (upper case) to models (upper case) of foldable and of flip phones, and
 * Build.DEVICE codes of low-performance phones.
 */
public class UserTagDevice {

    public static Map<String, List<String>> getFoldDeviceData() {
        Map<String, List<String>> map = new HashMap<>();
        map.put("SAMSUNG", Arrays.asList("SM-F900F", "SM-F916B", "SM-F926B", "SM-F936B", "SM-F946B", "SM-F956B"));
        map.put("GOOGLE", Arrays.asList("PIXEL FOLD", "PIXEL 9 PRO FOLD"));
        return map;
    }

    public static Map<String, List<String>> getFlipDeviceData() {
        Map<String, List<String>> map = new HashMap<>();
        map.put("SAMSUNG", Arrays.asList("SM-F700F", "SM-F711B", "SM-F721B", "SM-F731B", "SM-F741B"));
        return map;
    }

    public static List<String> getLowDeviceData() {
        return Arrays.asList("a01core", "a02", "a03core", "j2corelte");
    }
}
