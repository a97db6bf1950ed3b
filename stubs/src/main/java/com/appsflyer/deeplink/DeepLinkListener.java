// Stand-in for the AppsFlyer SDK's deep link listener (com.appsflyer.deeplink).
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
