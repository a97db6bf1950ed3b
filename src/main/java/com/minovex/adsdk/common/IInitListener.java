/*
 * Reports how an SDK initialisation ended: success, or failure with an AdError.
 */
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

public interface IInitListener {

    void onSuccess();

    void onError(AdError error);
}
