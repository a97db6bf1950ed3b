/*
 * Fetches the split dataset from the server for the given user tag data and sends a config error
 * event when it fails validation. It keeps the dataset only when its version is not older than the
 * shared last version; kept data is saved to disk and becomes the new last version.
 */
package com.minovex.abtest.locser.provider;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.minovex.abtest.locser.remote.LocSerData;
import com.minovex.abtest.locser.remote.LocSerDataLoader;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

public class RemoteLocSerDataProvider extends BaseLocSerDataProvider {

    public RemoteLocSerDataProvider(AbInitParams abInitParams) {
        super(abInitParams);
    }

    @Override
    public LocSerData getLocSerData(AbUserTagData abUserTagData) {
        LocSerData data = new LocSerDataLoader(getAbInitParams()).getRemoteLocSerData(abUserTagData);
        if (data == null) {
            AbTestLog.log("服务端分流，获取服务器分流数据失败");
            return null;
        }
        // The error event is only reported; invalid data still goes on to the version check below.
        if (data.checkResultError()) {
            AbTestLog.log("服务端分流，获取服务器分流数据校验未通过，发送error埋点");
            new ConfigChecker("loc_server", data.getVersionCode(), AbCenterHelper.From.ABTEST_SDK).sendConfigErrorEvent();
        }
        long newVersionCode = data.getVersionCode();
        long currentVersionCode = getLastVersionCode();
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("服务端分流，服务器返回分流数据的versionCode：" + newVersionCode + " , 当前versionCode：" + currentVersionCode);
        }
        // Equal versions are accepted: with current 7, a response of 7 is saved and returned,
        // while 6 gives null. A response missing version_code parses as -1 and is rejected once
        // the last version is 0 or more.
        if (newVersionCode >= currentVersionCode) {
            AbTestLog.log("服务端分流，保存服务器返回分流数据");
            setLastVersionCode(newVersionCode);
            saveLocalLocSerData(data.getOriginJsonData());
            return data;
        }
        AbTestLog.log("服务端分流，不保存服务器返回分流数据，不更新当前的参数集");
        return null;
    }
}
