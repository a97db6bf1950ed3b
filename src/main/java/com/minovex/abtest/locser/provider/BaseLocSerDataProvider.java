/*
 * Base for the providers of split parameter data. It holds the init params, reads and writes the
 * JSON kept on disk under one fixed name, and keeps a version code shared by all providers in the
 * process. Both getLocSerData forms return null here, and subclasses override the form they serve.
 */
package com.minovex.abtest.locser.provider;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.abtest.locser.remote.LocSerData;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.IOUtil;

import java.util.concurrent.atomic.AtomicLong;

public class BaseLocSerDataProvider {
    private final AbInitParams mAbInitParams;

    /**
     * Static, so the local and remote providers share it; it stays 0 until a dataset sets it.
     */
    private static final AtomicLong sLastVersionCode = new AtomicLong(0);

    public BaseLocSerDataProvider(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
    }

    protected AbInitParams getAbInitParams() {
        return mAbInitParams;
    }

    protected Context getContext() {
        return mAbInitParams.getContext();
    }

    protected String getLocalLocSerDataJson() {
        return IOUtil.loadAbTestDataFromDisk(getContext(), "abtest_loc_ser_data");
    }

    protected void saveLocalLocSerData(String dataJson) {
        IOUtil.saveAbTestDataToDisk(getContext(), "abtest_loc_ser_data", dataJson);
    }

    public static void setLastVersionCode(long versionCode) {
        sLastVersionCode.set(versionCode);
    }

    public static long getLastVersionCode() {
        return sLastVersionCode.get();
    }

    public LocSerData getLocSerData() {
        return null;
    }

    public LocSerData getLocSerData(AbUserTagData abUserTagData) {
        return null;
    }
}
