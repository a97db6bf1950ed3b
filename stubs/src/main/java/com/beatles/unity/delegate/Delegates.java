// Part of the Unity delegate library stand-in: creates the delegate classes that the manifest's
// meta-data names (android:name = the class, android:value = the interface it implements).
package com.beatles.unity.delegate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class Delegates {
    private Delegates() {
    }

    public static <T> List<T> create(Context context, Class<T> type) {
        List<T> out = new ArrayList<>();
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta == null) {
                return out;
            }
            for (String name : meta.keySet()) {
                if (type.getSimpleName().equals(meta.getString(name))) {
                    out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("delegate " + type.getSimpleName(), e);
        }
        return out;
    }
}
