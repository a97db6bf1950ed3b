// Stand-in for the AppsFlyer SDK's deep link (com.appsflyer.deeplink): the click event and whether it was deferred.
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject clickEvent;
    private final Boolean deferred;

    public DeepLink(JSONObject clickEvent, Boolean deferred) {
        this.clickEvent = clickEvent;
        this.deferred = deferred;
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }

    public Boolean isDeferred() {
        return deferred;
    }
}
