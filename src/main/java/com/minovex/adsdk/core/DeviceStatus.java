/*
 * Holds a snapshot of system memory, app heap, battery, power-saving, storage and thermal
 * readings, and serializes it with toJson. Numeric fields start at -1 and flags at false, so
 * readings that were never filled can be told apart. The fields are package-private, so other
 * classes in this package fill them in.
 */
package com.minovex.adsdk.core;

import org.json.JSONObject;

public class DeviceStatus {
    // current system memory
    double memoryTotalMb = -1.0;
    double memoryLeftMb = -1.0;
    boolean isLowMemory= false;
    boolean isLowPowerMode = false;

    // current application memory
    double memoryHeapUsedMb = -1.0;
    double memoryHeapTotalMb = -1.0;
    
    // battery level
    int batteryLevel = -1;
    boolean batteryChargingState = false;

    // storage level
    double storageLeftMb = -1.0;
    
    int thermalState = -1;
    double thermalHeadroom = -1.0;


    /**
     * Writes each field under its own name. JSONObject.put throws for NaN or infinite doubles, and
     * any exception discards the partial object and returns an empty one.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("memoryTotalMb", memoryTotalMb);
            json.put("memoryLeftMb", memoryLeftMb);
            json.put("isLowMemory", isLowMemory);
            json.put("isLowPowerMode", isLowPowerMode);
            json.put("memoryHeapUsedMb", memoryHeapUsedMb);
            json.put("memoryHeapTotalMb", memoryHeapTotalMb);
            json.put("batteryLevel", batteryLevel);
            json.put("batteryChargingState", batteryChargingState);
            json.put("storageLeftMb", storageLeftMb);
            json.put("thermalState", thermalState);
            json.put("thermalHeadroom", thermalHeadroom);
            return json;
        } catch (Exception e) {
        }
        return new JSONObject();
    }
}
