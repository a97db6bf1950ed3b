/*
 * Decides once per process whether the device country is in a fixed blocked list, and caches the
 * answer. When blocked, showBlockDialog opens SanctionsBlockActivity right away and again on every
 * later activity creation. LearningsKit calls isBlocked before any setup and calls showBlockDialog
 * when it returns true.
 */
package com.drarania.unikit.compliance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.drarania.unikit.privacy.UMPManager;
import com.drarania.unikit.util.KitLogUtil;
import com.drarania.usertag.util.DataProcessUtils;
import com.drarania.usertag.util.PackageUtils;
import com.minovex.adsdk.common.AppStatus;

import java.util.Arrays;
import java.util.List;

/**
 * 判断用户是否在禁止区域
 */
public class SanctionsChecker {

    private static final String TAG = "SanctionsChecker";
    /**
     * Null until the first isBlocked call. After that, the cached value is returned even if the
     * country changes.
     */
    private static Boolean sIsBlocked;

    public static boolean isBlocked(Context context) {

        if (sIsBlocked != null) {
            return sIsBlocked;
        }
        List<String> blocked = Arrays.asList("CU", "IR");
        final String country = PackageUtils.getCountry(context);
        sIsBlocked = DataProcessUtils.contains(blocked, country);
        KitLogUtil.i(TAG, "check blocked by country: " + country + " , isBlocked = " + sIsBlocked);
        return sIsBlocked;
    }

    public static void showBlockDialog() {
        // This AppStatus comes from the ads SDK package, not the purchase utility class.
        Activity curActivity = AppStatus.getInstance().getCurrentValidActivity();
        // Skips launching from an activity that is finishing or destroyed; the listener below
        // still covers activities created later.
        if (curActivity != null && !curActivity.isFinishing() && !curActivity.isDestroyed()) {
            curActivity.startActivity(new Intent(curActivity, SanctionsBlockActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }

        AppStatus.getInstance().addAppStatusListener(new UMPManager.SimpleActivityStatusListener() {
            @Override
            public void onActivityCreated(@NonNull Activity activity) {
                // Skipping the block activity itself avoids relaunching it from its own creation,
                // which would loop.
                if (activity instanceof SanctionsBlockActivity) {
                    return;
                }

                KitLogUtil.i(TAG, "check blocked onActivityCreated, show block dialog");

                // REORDER_TO_FRONT brings an existing block activity to the front rather than
                // stacking another instance.
                activity.startActivity(new Intent(activity, SanctionsBlockActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });
    }
}
