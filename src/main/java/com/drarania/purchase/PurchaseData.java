package com.drarania.purchase;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;

/**
 * One purchase: the store's record, its product type, and for a purchase made in this session the app's
 * order id and extra data from BuyParams.
 */
public class PurchaseData {
    private final Purchase purchase;
    private final ProductData product;
    private final String innerOrderId;
    private final Bundle extraData;

    PurchaseData(Purchase purchase, ProductData product, String innerOrderId, Bundle extraData) {
        this.purchase = purchase;
        this.product = product;
        this.innerOrderId = innerOrderId;
        this.extraData = extraData;
    }

    public String getProductId() {
        return purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
    }

    /** May be null for a test purchase. */
    public String getOrderId() {
        return purchase.getOrderId();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    /** Purchase.PurchaseState: PURCHASED or PENDING. */
    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

    public boolean isAutoRenewing() {
        return purchase.isAutoRenewing();
    }

    public int getQuantity() {
        return purchase.getQuantity();
    }

    /** The store's signed JSON and its signature, for the app's own verification. */
    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public String getSignature() {
        return purchase.getSignature();
    }

    /** Null when the product is not among the loaded products. */
    public ProductData.ProductType getProductType() {
        return product == null ? null : product.getProductType();
    }

    /** The product's price in micros, 0 when the store gave none (revenue tracking reads it). */
    public long getPriceAmountMicros() {
        return product == null ? 0 : product.getPriceAmountMicros();
    }

    /** The price's currency code, "" when the store gave none. */
    public String getCurrency() {
        return product == null ? "" : product.getCurrency();
    }

    public String getInnerOrderId() {
        return innerOrderId;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        return "PurchaseData{productId='" + getProductId() + "', orderId='" + getOrderId() + "', token='"
                + getPurchaseToken() + "', state=" + getPurchaseState() + ", acknowledged=" + isAcknowledged()
                + ", type=" + getProductType() + ", innerOrderId='" + innerOrderId + "'}";
    }
}
