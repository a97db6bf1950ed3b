/*
 * Supplies the delays, in milliseconds, used for session start and app engagement. By default
 * these are 30 and 5 minutes. Once updateTime reads the stored debug flag as "1", both return 60
 * seconds. Nothing here resets the override.
 */
package com.drarania.analyze.util;

import android.content.Context;
import android.text.TextUtils;

public class DebugUtil {

	// 延时5分钟打开appengagement 延时30分钟sessionStart，传入时间单位为毫秒
	public static int sOldAppEngagementTime = 300 * 1000;
	public static int sOldSesStartTime = 1800 * 1000;
	public static int sNewTime = 0;

	public static int getSesStartTime() {
		// Any nonzero sNewTime replaces both delays with the same value.
		if(sNewTime != 0) {
			return sNewTime;
		}
		return sOldSesStartTime;
	}

	public static int getAppEngagementTime() {
		if(sNewTime != 0) {
			return sNewTime;
		}
		return sOldAppEngagementTime;
	}

	public final static String KEY_ANALYZE_DEBUG_TIME = "key_analyze_debug_time"; // 1 打开

	public static void updateTime(Context context) {
		String time_debug = SharedUtil.getString(context, KEY_ANALYZE_DEBUG_TIME, "");
		// Any other stored value, or none, leaves sNewTime unchanged.
		if(TextUtils.equals(time_debug, "1")) {
			sNewTime = 60 * 1000;  // 60s
		}
	}
}
