/*
 * Returns true only on the first check that finds the stored isFirstUpdateConfig flag unset, and
 * sets that flag at once; the value read is also kept in a static field.
 */
package com.minovex.adsdk;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;

public class AdFlagCacheUtils {

    private static Boolean firstUpdateConfigFlag;

    /**
     * 仅当本地尚未记录过标记时返回 true，并同时写入标记；之后的调用都返回 false
     */
    public static boolean compareAndSetFirstUpdateConfigFlag() {
        // Once the field is set, every later call in this process returns false without touching
        // storage.
        if(firstUpdateConfigFlag!=null){
            return false;
        }
        SharedProxy sharedProxy = SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication());
        firstUpdateConfigFlag = sharedProxy.getBoolean("isFirstUpdateConfig",false);
        if (!firstUpdateConfigFlag) {
            sharedProxy.setBoolean("isFirstUpdateConfig",true);
        }
        return !firstUpdateConfigFlag;
    }
}
