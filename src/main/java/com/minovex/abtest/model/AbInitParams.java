/*
 * Mutable holder for SDK init settings whose setters return this. Nothing is validated until
 * checkNecessaryParams runs. The processors read context and defaultConfigFileName from it for
 * file and asset access.
 */
package com.minovex.abtest.model;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.abtest.AbTestManager;

import java.util.List;

/**
 * What AbTestManager.init needs; the setters chain.
 */
public class AbInitParams {
    /**
     * Its files dir holds the stored configs, and its assets hold the shipped config read through
     * IOUtil.
     */
    private Context context;
    private String productionId;
    private boolean debug;
    /**
     * The four boolean flags are false when never set.
     */
    private boolean showLog;
    private boolean dyeing;
    private boolean updateByAccountId;
    /**
     * Asset path of the shipped config, opened by IOUtil.loadAbTestFromAssets.
     */
    private String defaultConfigFileName;
    /**
     * Stays null when never set, so callers of the getter must allow for null.
     */
    private List<String> filterGroupKeyList;
    private AbTestManager.AbResultCallback abResultCallback;

    public AbInitParams setContext(Context context) {
        this.context = context;
        return this;
    }

    public AbInitParams setProductionId(String productionId) {
        this.productionId = productionId;
        return this;
    }

    public AbInitParams setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AbInitParams setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public AbInitParams setDyeing(boolean dyeing) {
        this.dyeing = dyeing;
        return this;
    }

    public AbInitParams setUpdateByAccountId(boolean updateByAccountId) {
        this.updateByAccountId = updateByAccountId;
        return this;
    }

    public AbInitParams setDefaultConfigFileName(String defaultConfigFileName) {
        this.defaultConfigFileName = defaultConfigFileName;
        return this;
    }

    public AbInitParams setFilterGroupKeyList(List<String> filterGroupKeyList) {
        this.filterGroupKeyList = filterGroupKeyList;
        return this;
    }

    public AbInitParams setAbResultCallback(AbTestManager.AbResultCallback abResultCallback) {
        this.abResultCallback = abResultCallback;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getProductionId() {
        return productionId;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isDyeing() {
        return dyeing;
    }

    public boolean isUpdateByAccountId() {
        return updateByAccountId;
    }

    public String getDefaultConfigFileName() {
        return defaultConfigFileName;
    }

    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    public AbTestManager.AbResultCallback getAbResultCallback() {
        return abResultCallback;
    }

    /**
     * Checks in a fixed order and throws on the first missing value: with no context and no
     * productionId, only the context is reported. TextUtils.isEmpty treats null and "" alike. The
     * boolean flags and filterGroupKeyList are not checked.
     */
    public void checkNecessaryParams() {
        if (context == null) throw new IllegalArgumentException("AbInitParams: context is null");
        if (TextUtils.isEmpty(productionId)) throw new IllegalArgumentException("AbInitParams: productionId is empty");
        if (TextUtils.isEmpty(defaultConfigFileName)) throw new IllegalArgumentException("AbInitParams: defaultConfigFileName is empty");
        if (abResultCallback == null) throw new IllegalArgumentException("AbInitParams: abResultCallback is null");
    }
}
