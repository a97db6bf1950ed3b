/*
 * Gives the purchase module a static facade that keeps no state of its own. Each method passes its
 * arguments unchanged to the object returned by PurchaseDispatcher.get() and returns that object's
 * result. queryAllPurchases, addProducts and finishOrder report through the listener passed in,
 * while getProductData and getAllProductData return their value directly.
 */
package com.drarania.purchase;

import com.drarania.purchase.listener.FinishOrderListener;
import com.drarania.purchase.listener.ProductDataListener;
import com.drarania.purchase.listener.PurchaseDataListener;
import com.drarania.purchase.listener.PurchasedListener;

import java.util.List;
import java.util.Map;

/**
 * Static entry point of the purchase module: every call goes to PurchaseDispatcher.get().
 */
public class PurchaseManager {

    public static void init(PurchaseInitParameter parameter) {
        PurchaseDispatcher.get().init(parameter);
    }

    public static void buy(PurchaseDispatcher.BuyParams buyParams) {
        PurchaseDispatcher.get().buy(buyParams);
    }

    public static void queryAllPurchases(PurchaseDataListener listener) {
        PurchaseDispatcher.get().queryAllPurchases(listener);
    }

    public static ProductData getProductData(String productId) {
        return PurchaseDispatcher.get().getProductData(productId);
    }

    /** All loaded products, by product id. */
    public static Map<String, ProductData> getAllProductData() {
        return PurchaseDispatcher.get().getAllProductData();
    }

    /**
     * Every id in productIds is requested under the one product type given; the loaded list or the
     * error arrives through listener.
     */
    public static void addProducts(ProductData.ProductType type, List<String> productIds, ProductDataListener listener) {
        PurchaseDispatcher.get().addProducts(type, productIds, listener);
    }

    /** Hears every purchase paid in this session's billing flows (revenue tracking registers here). */
    public static void addPurchasedListener(PurchasedListener listener) {
        PurchaseDispatcher.get().addPurchasedListener(listener);
    }

    /**
     * The token identifies which purchase of productId is finished; the outcome reaches listener,
     * with the product id on success.
     */
    public static void finishOrder(String productId, String token, FinishOrderListener listener) {
        PurchaseDispatcher.get().finishOrder(productId, token, listener);
    }
}
