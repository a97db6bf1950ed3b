package com.minovex.push.remote;

import com.minovex.push.data.RequestData;

/**
 * Gets a push token from the push service (register) or gives it up (unregister).
 */
public interface IRemotePushRegisterProcessor {
    void register(RequestData requestData);

    void unregister();
}
