/*
 * Loads the split parameter dataset from disk and records its version code as the shared last
 * version, so a later remote response older than the disk copy is rejected.
 */
package com.minovex.abtest.locser.provider;

import com.minovex.abtest.locser.remote.LocSerData;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

public class LocalLocSerDataProvider extends BaseLocSerDataProvider {

    public LocalLocSerDataProvider(AbInitParams abInitParams) {
        super(abInitParams);
    }

    @Override
    public LocSerData getLocSerData() {
        LocSerData data = LocSerData.getFromJson(getLocalLocSerDataJson());
        if (data == null) {
            AbTestLog.log("服务端分流，本地没有参数集");
            return null;
        }
        setLastVersionCode(data.getVersionCode());
        return data;
    }
}
