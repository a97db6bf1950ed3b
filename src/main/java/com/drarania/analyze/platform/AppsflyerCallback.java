/*
 * Base callback for AppsFlyer conversion and deep-link results; every method is a no-op.
 */
package com.drarania.analyze.platform;

import java.util.Map;

public abstract class AppsflyerCallback {

    public void onConversionDataSuccess(Map<String, String> result) {
    }

    public void onConversionDataFail(String error) {
    }

    public void onDeepLinkFound(DeepLinkData deepLinkData) {
    }
}
