/*
 * Gates work behind privacy consent. Listeners added before consent are queued, then run once the
 * consent key in the shared preferences changes while consent holds. Because isPrivacyAgreed
 * returns true, addPrivacyResultListener runs every listener at once and never queues.
 */
package com.minovex.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivacyUtil {

    private static final List<OnPrivacyResultListener> sPrivacyResultListenerList = new ArrayList<>();

    private static SharedPreferences sPrivacySP;

    private static final String SP_KEY_PRIVACY_AGREE_RESULT = "sp_key_privacy_agree_result";

    private static final String KIT_SHARED_FILE_NAME = "learnings_unikit_sp_file";

    public static void init(Context context) {
        sPrivacySP = context.getSharedPreferences(KIT_SHARED_FILE_NAME, Context.MODE_PRIVATE);
        // The change listener runs all queued listeners and then clears the list, so they are not
        // run again on a later change.
        sPrivacySP.registerOnSharedPreferenceChangeListener((sharedPreferences, key) -> {
            if (TextUtils.equals(SP_KEY_PRIVACY_AGREE_RESULT, key)) {
                if (isPrivacyAgreed()) {
                    for (OnPrivacyResultListener onPrivacyResultListener : sPrivacyResultListenerList) {
                        onPrivacyResultListener.onPrivacyAgreed();
                    }
                    sPrivacyResultListenerList.clear();
                }
            }
        });
    }

    public static void addPrivacyResultListener(OnPrivacyResultListener onPrivacyResultListener) {
        if (isPrivacyAgreed()) {
            onPrivacyResultListener.onPrivacyAgreed();
        } else {
            sPrivacyResultListenerList.add(onPrivacyResultListener);
        }
    }

    public static boolean isPrivacyAgreed() {
        return true;
    }

    public interface OnPrivacyResultListener {
        void onPrivacyAgreed();
    }

}
