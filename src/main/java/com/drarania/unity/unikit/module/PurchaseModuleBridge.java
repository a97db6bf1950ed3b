/*
 * Exposes PurchaseManager through static methods that take plain strings and report back as string
 * messages. Request methods post their PurchaseManager call through UnityUtil.runOnUiThread, and
 * their listener results go out through UnityUtil.unitySendMessage as JSON built by
 * PurchaseDataHelper. The init and restore hooks push events straight to a fixed receiver. Query
 * and addProducts replies go to that same receiver, while purchase and finishOrder reply to a
 * receiver named by the caller.
 */
package com.drarania.unity.unikit.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.purchase.ProductData;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseDispatcher;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseLogUtil;
import com.drarania.purchase.PurchaseManager;
import com.drarania.purchase.listener.BuyCallback;
import com.drarania.purchase.listener.FinishOrderListener;
import com.drarania.purchase.listener.ProductDataListener;
import com.drarania.purchase.listener.PurchaseDataListener;
import com.drarania.unity.unikit.purchase.PurchaseDataHelper;
import com.drarania.unity.unikit.util.UnityUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PurchaseModuleBridge {
    private static final String TAG = "Bridge_Purchase";
    /**
     * Receives the init, restore, query and addProducts messages; purchase and finishOrder use the
     * callback name passed in instead.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "PurchaseInitMessageHandler";

    /**
     * Sends OnInitSucceed with an empty payload first, then the product list as a JSON array, so
     * init success arrives before the product details.
     */
    public static void onPurchaseInitSuccess() {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInitSucceed", "");
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnSkuDetailsUpdate", PurchaseDataHelper.getProductDataJsonArrayString());
    }

    public static void onPurchaseInitFail(PurchaseError error) {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInitFailed", PurchaseDataHelper.getErrorJsonString(error));
    }

    public static void onPurchaseRestored(PurchaseData data) {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnPurchaseRestored", PurchaseDataHelper.getPurchaseDataJson(data).toString());
    }

    /**
     * buyParam is a JSON object with optional productId, oldProductId, innerOrderId and an
     * extraData object. Parsing and the buy both run inside the posted task.
     */
    public static void purchase(String buyParam, final String callback) {
        PurchaseLogUtil.log(TAG, "purchase: " + buyParam);
        UnityUtil.runOnUiThread(() -> {
            JSONObject extraData = null;

            String productId = null;
            String oldProductId = null;
            String innerOrderId = null;
            // Only the JSONObject constructor can throw here. Either every field is read, or on
            // unparsable input they all stay null and the buy still proceeds with a null product
            // id. A missing key gives an empty string, or null for extraData.
            try {
                JSONObject json = new JSONObject(buyParam);
                extraData = json.optJSONObject("extraData");
                productId = json.optString("productId", "");
                oldProductId = json.optString("oldProductId", "");
                innerOrderId = json.optString("innerOrderId", "");
            } catch (Throwable ignored) {

            }

            PurchaseDispatcher.BuyParams params = new PurchaseDispatcher.BuyParams(UnityUtil.getContext(), productId).setBuyCallback(new BuyCallback() {
                @Override
                public void onSuccess(PurchaseData purchaseData) {
                    PurchaseLogUtil.log(TAG, "buy onSuccess: " + purchaseData.toString());
                    UnityUtil.unitySendMessage(callback, "OnSuccess",  PurchaseDataHelper.getPurchaseDataJson(purchaseData).toString());
                }

                @Override
                public void onFail(PurchaseError purchaseError) {
                    PurchaseLogUtil.log(TAG, "buy onFail: " + purchaseError);
                    UnityUtil.unitySendMessage(callback, "OnFail", PurchaseDataHelper.getErrorJsonString(purchaseError));
                }
            });

            Bundle extras = PurchaseDataHelper.transformJsonToBundle(extraData);
            // Extras are set only when the conversion returns a non-empty Bundle, so a missing or
            // empty extraData leaves the params without extras.
            if (extras != null && !extras.isEmpty()) {
                params.setExtraData(extras);
            }
            // TextUtils.isEmpty catches both the null left by a parse failure and the empty
            // default from a missing key, so neither reaches the params.
            if (!TextUtils.isEmpty(oldProductId)) {
                params.setOldProductId(oldProductId);
            }
            if (!TextUtils.isEmpty(innerOrderId)) {
                params.setInnerOrderId(innerOrderId);
            }
            PurchaseManager.buy(params);
        });
    }

    public static void queryAllPurchases() {
        PurchaseLogUtil.log(TAG, "queryAllPurchases");
        UnityUtil.runOnUiThread(() -> PurchaseManager.queryAllPurchases(new PurchaseDataListener() {
            @Override
            public void onSuccess(List<PurchaseData> dataList) {
                PurchaseLogUtil.log(TAG, "queryAllPurchases onSuccess: " + dataList);
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnQueryAllPurchases", PurchaseDataHelper.getPurchaseDataJsonArrayString(dataList));
            }

            @Override
            public void onFail(PurchaseError error) {
                PurchaseLogUtil.log(TAG, "queryAllPurchases onFail: " + error);
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnQueryAllPurchasesFailed", PurchaseDataHelper.getErrorJsonString(error));
            }
        }));
    }

    /**
     * Validation and list conversion run on the calling thread. An unknown type string, or a null
     * or empty id array, returns silently and sends no message.
     */
    public static void addProducts(String productType, String[] productIds) {
        PurchaseLogUtil.log(TAG, "addProducts：" + productType + ", " + Arrays.toString(productIds));
        ProductData.ProductType type =  PurchaseDataHelper.getProductTypeByString(productType);
        if (type == null || productIds == null || productIds.length == 0) {
            return;
        }
        // Arrays.asList gives a fixed-size view backed by productIds, so any change to the array
        // before the posted task runs appears in the list.
        List<String> productIdList = Arrays.asList(productIds);
        UnityUtil.runOnUiThread(() -> PurchaseManager.addProducts(type, productIdList, new ProductDataListener() {
            @Override
            public void onSuccess(List<ProductData> dataList) {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnAddProducts", PurchaseDataHelper.getProductDataJsonArrayString(dataList));
            }

            @Override
            public void onFail(PurchaseError error) {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnAddProductsFailed", PurchaseDataHelper.getErrorJsonString(error));
            }
        }));
    }

    public static void finishOrder(String productId, String token, final String callback) {
        PurchaseLogUtil.log(TAG, "finishOrder productId：" + productId);
        PurchaseLogUtil.log(TAG, "finishOrder token：" + token);
        // The listener's productId parameter shadows the argument, so OnFinishOrderSuccess carries
        // the id that PurchaseManager reports back.
        UnityUtil.runOnUiThread(() -> PurchaseManager.finishOrder(productId, token, new FinishOrderListener() {
            @Override
            public void onSuccess(String productId) {
                PurchaseLogUtil.log(TAG, "finishOrder onSuccess：" + productId);
                UnityUtil.unitySendMessage(callback, "OnFinishOrderSuccess", productId);
            }

            @Override
            public void onFail(PurchaseError error) {
                PurchaseLogUtil.log(TAG, "finishOrder onFail：" + error);
                UnityUtil.unitySendMessage(callback, "OnFinishOrderFail", PurchaseDataHelper.getErrorJsonString(error));
            }
        }));
    }
}
