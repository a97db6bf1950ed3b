/*
 * Carries the purchase module's init settings. A Builder fills one instance through chained
 * setters, and PurchaseDispatcher reads the context, the product id list of each type, the log
 * switch and the two listeners during init and restore. build hands out the builder's own instance
 * rather than a copy, so a setter called after build changes the parameter already built.
 */
package com.drarania.purchase;

import android.content.Context;

import com.drarania.purchase.listener.ConnectedCallback;
import com.drarania.purchase.listener.PurchaseRestoredListener;

import java.util.List;

/**
 * What PurchaseManager.init needs: the product ids of each type, the switches and the init listeners.
 * Lists may be null.
 */
public class PurchaseInitParameter {
    /**
     * Set once by the private constructor, which only the Builder calls.
     */
    private final Context context;
    /**
     * Each list stays null unless its setter is called; addProducts treats a null list as success
     * with no products, so nothing of that type is loaded.
     */
    private List<String> subscriptionProductList;
    private List<String> entitledProductList;
    private List<String> consumableProductList;
    private boolean showLog;
    private boolean debug;
    private boolean customVerify;
    private String productionId;
    private PurchaseRestoredListener purchaseRestoredListener;
    private ConnectedCallback connectedCallback;

    private PurchaseInitParameter(Context context) {
        this.context = context;
    }

    /** The application context (the builder may be given an Activity). */
    public Context getContext() {
        return context;
    }

    /** The product ids of one type. */
    public List<String> getProductList(ProductData.ProductType type) {
        // SUBSCRIPTION falls to the default branch; for example, ENTITLED returns
        // entitledProductList.
        switch (type) {
            case CONSUMABLE:
                return consumableProductList;
            case ENTITLED:
                return entitledProductList;
            default:
                return subscriptionProductList;
        }
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCustomVerify() {
        return customVerify;
    }

    public String getProductionId() {
        return productionId;
    }

    public PurchaseRestoredListener getPurchaseRestoredListener() {
        return purchaseRestoredListener;
    }

    public ConnectedCallback getConnectedCallback() {
        return connectedCallback;
    }

    public static class Builder {
        private final PurchaseInitParameter p;

        /**
         * The application context is kept, so an Activity passed in is not held by the parameter.
         */
        public Builder(Context context) {
            p = new PurchaseInitParameter(context.getApplicationContext());
        }

        public Builder setSubscriptionProductList(List<String> list) {
            p.subscriptionProductList = list;
            return this;
        }

        public Builder setEntitledProductList(List<String> list) {
            p.entitledProductList = list;
            return this;
        }

        public Builder setConsumableProductList(List<String> list) {
            p.consumableProductList = list;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            p.showLog = showLog;
            return this;
        }

        public Builder setDebug(boolean debug) {
            p.debug = debug;
            return this;
        }

        public Builder setCustomVerify(boolean customVerify) {
            p.customVerify = customVerify;
            return this;
        }

        public Builder setProductionId(String productionId) {
            p.productionId = productionId;
            return this;
        }

        public Builder setPurchaseRestoredListener(PurchaseRestoredListener listener) {
            p.purchaseRestoredListener = listener;
            return this;
        }

        public Builder setConnectedCallback(ConnectedCallback callback) {
            p.connectedCallback = callback;
            return this;
        }

        /**
         * Returns the same instance every time it is called.
         */
        public PurchaseInitParameter build() {
            return p;
        }
    }
}
