package com.minovex.adsdk.common;

import android.app.Activity;

/**
 * Told by LifecycleManager when an activity is destroyed.
 */
public interface SimpleLifecycleListener {

    void onActivityDestroyed(Activity activity);
}
