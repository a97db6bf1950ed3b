package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Tests only: puts purchases into the Play Billing stand-in, which on its own never holds one. */
public final class TestStore {
    private TestStore() {
    }

    public static void clear() {
        BillingClient.owned.clear();
        BillingClient.nextFlowPurchase = null;
    }

    /** The account owns this purchase from now on. */
    public static Purchase own(String productId, String type, String token, int state) {
        Purchase p = purchase(productId, type, token, state);
        BillingClient.owned.add(p);
        return p;
    }

    /** The next billing flow ends paid with this purchase. */
    public static void payNextFlow(String productId, String type, String token, int state) {
        BillingClient.nextFlowPurchase = purchase(productId, type, token, state);
    }

    public static boolean owns(String token) {
        for (Purchase p : BillingClient.owned) {
            if (p.getPurchaseToken().equals(token)) return true;
        }
        return false;
    }

    private static Purchase purchase(String productId, String type, String token, int state) {
        try {
            JSONObject json = new JSONObject().put("productIds", new JSONArray().put(productId))
                    .put("productType", type).put("purchaseToken", token).put("orderId", "GPA." + token)
                    .put("purchaseState", state).put("purchaseTime", 1700000000000L);
            return new Purchase(json.toString(), "sig");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
