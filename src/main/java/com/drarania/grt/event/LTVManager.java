package com.drarania.grt.event;

import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.manager.SpManager;

/**
 * The user's ad LTV: the sum of the impression values in USD, kept as a String in the module's
 * preferences so that it survives restarts. Changed only on EventWorker.
 */
public class LTVManager {
    private static final String SP_KEY_LTV = "sp_key_ltv";

    private volatile double mLtv;
    private boolean mMerged;

    private LTVManager() {
    }

    private static class Holder {
        private static final LTVManager singleton = new LTVManager();
    }

    public static LTVManager get() {
        return Holder.singleton;
    }

    /**
     * Loads the stored LTV and adds what this process counted before it was loaded; nothing is
     * stored before that, so the stored value is never overwritten unread.
     */
    public void mergeData() {
        double stored = 0;
        try {
            stored = Double.parseDouble(getSharedProxy().getString(SP_KEY_LTV, "0"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mLtv = stored + mLtv;
        mMerged = true;
        save();
    }

    public void increaseLTV(double value) {
        mLtv = mLtv + value;
        save();
    }

    public double getLTV() {
        return mLtv;
    }

    private void save() {
        if (!mMerged) {
            return;
        }
        getSharedProxy().setString(SP_KEY_LTV, String.valueOf(mLtv));
    }

    private SpManager.SharedProxy getSharedProxy() {
        return SpManager.get().getDefaultSharedProxy(LifeCycleManager.get().getApplication());
    }

    public interface LTVListener {
        void onLTV(double ltv);
    }
}
