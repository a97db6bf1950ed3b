package com.drarania.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * One product as the store describes it, with the type the app gave it at init or in addProducts.
 */
public class ProductData {

    /** Consumables are consumed when their order is finished; the others are acknowledged. */
    public enum ProductType {
        CONSUMABLE, ENTITLED, SUBSCRIPTION;

        String getBillingType() {
            return this == SUBSCRIPTION ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        }
    }

    private final ProductType productType;
    private final ProductDetails productDetails;

    ProductData(ProductType productType, ProductDetails productDetails) {
        this.productType = productType;
        this.productDetails = productDetails;
    }

    ProductDetails getProductDetails() {
        return productDetails;
    }

    /** The offer a subscription is bought with, null for one-time products or without offers. */
    String getOfferToken() {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        return offers == null || offers.isEmpty() ? null : offers.get(0).getOfferToken();
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getProductId() {
        return productDetails.getProductId();
    }

    public String getTitle() {
        return productDetails.getTitle();
    }

    public String getDescription() {
        return productDetails.getDescription();
    }

    /** The formatted price, "" when the store gives none. */
    public String getPrice() {
        ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
        return offer == null ? "" : offer.getFormattedPrice();
    }

    public long getPriceAmountMicros() {
        ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
        return offer == null ? 0 : offer.getPriceAmountMicros();
    }

    public String getCurrency() {
        ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
        return offer == null ? "" : offer.getPriceCurrencyCode();
    }

    @Override
    public String toString() {
        return "ProductData{productId='" + getProductId() + "', type=" + productType + ", title='" + getTitle()
                + "', price='" + getPrice() + "'}";
    }
}
