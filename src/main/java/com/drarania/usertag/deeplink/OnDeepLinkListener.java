/*
 * Callback through which DeepLinkDataManager delivers stored or newly set deep link data.
 */
package com.drarania.usertag.deeplink;

import com.drarania.analyze.platform.DeepLinkData;

/**
 * Monitor deeplink behavior
 */
public interface OnDeepLinkListener {


    void onDeepLinkFound(DeepLinkData deepLinkData);
}
