/*
 * Converts purchase-module objects to JSON strings for Unity, and turns Unity's JSON back into
 * Bundles and product types. Each product or purchase becomes one JSON object, and lists of them
 * become an array string. An error becomes a code/message object. Serialisation does not throw: a
 * JSONException drops that entry or leaves the object partly filled, and a null list gives "[]".
 */
package com.drarania.unity.unikit.purchase;

import android.os.Bundle;

import com.drarania.purchase.ProductData;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The JSON that the purchase messages carry to Unity (keys are the getters' names), and Unity's input
 * turned back into purchase types.
 */
public class PurchaseDataHelper {

    public static String getProductDataJsonArrayString() {
        // The map's values are copied into a list, so the array follows the map's iteration order.
        return getProductDataJsonArrayString(new ArrayList<>(PurchaseManager.getAllProductData().values()));
    }

    public static String getProductDataJsonArrayString(List<ProductData> dataList) {
        JSONArray array = new JSONArray();
        if (dataList != null) {
            for (ProductData data : dataList) {
                try {
                    // put with a null value removes the key instead of storing JSON null, so a
                    // product without a title simply lacks "title". If a put throws, this product
                    // is never added to the array and the loop continues with the rest.
                    array.put(new JSONObject()
                            .put("productId", data.getProductId())
                            .put("productType", typeName(data.getProductType()))
                            .put("title", data.getTitle())
                            .put("description", data.getDescription())
                            .put("price", data.getPrice())
                            .put("priceAmountMicros", data.getPriceAmountMicros())
                            .put("currency", data.getCurrency()));
                } catch (JSONException ignored) {
                }
            }
        }
        return array.toString();
    }

    public static String getErrorJsonString(PurchaseError error) {
        JSONObject json = new JSONObject();
        try {
            // A null error gives {"code":0,"message":""}. With a non-null error whose message is
            // null, the "message" key is left out.
            json.put("code", error == null ? 0 : error.getCode()).put("message", error == null ? "" : error.getMessage());
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * data must be non-null because it is dereferenced at once. Each key matches the getter it
     * comes from, for example "isAcknowledged".
     */
    public static JSONObject getPurchaseDataJson(PurchaseData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", data.getProductId())
                    .put("productType", typeName(data.getProductType()))
                    .put("orderId", data.getOrderId())
                    .put("purchaseToken", data.getPurchaseToken())
                    .put("purchaseTime", data.getPurchaseTime())
                    .put("purchaseState", data.getPurchaseState())
                    .put("isAcknowledged", data.isAcknowledged())
                    .put("isAutoRenewing", data.isAutoRenewing())
                    .put("quantity", data.getQuantity())
                    .put("originalJson", data.getOriginalJson())
                    .put("signature", data.getSignature())
                    .put("innerOrderId", data.getInnerOrderId());
            // Extras are nested under "extraData" only when present; with no extras the key is
            // absent rather than an empty object.
            Bundle extras = data.getExtraData();
            if (extras != null) {
                JSONObject extraJson = new JSONObject();
                for (String key : extras.keySet()) {
                    // JSONObject.wrap turns collections and arrays into JSONArray, maps into
                    // JSONObject, and keeps primitives and strings as they are, so each extra
                    // becomes a JSON-ready value.
                    extraJson.put(key, JSONObject.wrap(extras.get(key)));
                }
                json.put("extraData", extraJson);
            }
        } catch (JSONException ignored) {
        }
        // Returned even after a JSONException, holding whatever keys were put before it.
        return json;
    }

    public static String getPurchaseDataJsonArrayString(List<PurchaseData> dataList) {
        JSONArray array = new JSONArray();
        if (dataList != null) {
            for (PurchaseData data : dataList) {
                // No try is needed here because getPurchaseDataJson already absorbs JSONException.
                array.put(getPurchaseDataJson(data));
            }
        }
        return array.toString();
    }

    /**
     * Strings, numbers and booleans keep their types; anything else goes in as its text. Null in gives
     * null.
     */
    public static Bundle transformJsonToBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        // The Integer and Long checks come before the general Number check, so 5 stays an int,
        // 5000000000 a long, and 1.5 becomes a double. Nested objects and arrays are stored as
        // their JSON text, and JSON null is skipped.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value != null && value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /**
     * "consumable", "entitled" or "subscription" (any case); null for anything else.
     */
    public static ProductData.ProductType getProductTypeByString(String type) {
        // Checked first because toUpperCase on null would throw.
        if (type == null) {
            return null;
        }
        try {
            // Upper-casing with Locale.US turns "Entitled" into ENTITLED even under a Turkish
            // default locale, where i would become a dotted İ and valueOf would fail. Unknown text
            // throws IllegalArgumentException, which gives null.
            return ProductData.ProductType.valueOf(type.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String typeName(ProductData.ProductType type) {
        // The reverse of getProductTypeByString: CONSUMABLE gives "consumable", and a null type
        // gives "" so the key is still written.
        return type == null ? "" : type.name().toLowerCase(Locale.US);
    }
}
