/*
 * Runs in-app billing for the purchase module on a single BillingClient, created lazily. init
 * connects it, loads each product type's details in turn into mProducts, reports the connection,
 * and then restores owned purchases. buy opens a billing flow and remembers its BuyParams in
 * mBuying, so that onPurchasesUpdated can route the store's answer to that buy's callback and the
 * purchased listeners; answers that arrive with no open flow go to the restored listener.
 * queryAllPurchases refreshes mOwned, which finishOrder uses to turn an order id into a token and
 * buy uses to find the subscription being replaced. addProducts, buy, queryAllPurchases and
 * finishOrder fail with CODE_NOT_INITIALIZED until setup has succeeded.
 */
package com.drarania.purchase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.drarania.purchase.listener.BuyCallback;
import com.drarania.purchase.listener.ConnectedCallback;
import com.drarania.purchase.listener.FinishOrderListener;
import com.drarania.purchase.listener.ProductDataListener;
import com.drarania.purchase.listener.PurchaseDataListener;
import com.drarania.purchase.listener.PurchaseRestoredListener;
import com.drarania.purchase.listener.PurchasedListener;
import com.drarania.purchase.util.AppStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the purchase module's work on one Play Billing client. Billing answers on the main thread, and the
 * callers call from it, so the state here is used from the main thread only.
 */
public class PurchaseDispatcher implements PurchasesUpdatedListener {
    private static final String TAG = "PurchaseDispatcher";

    /**
     * The instance is created when get first loads Holder, and JVM class initialization creates it
     * only once.
     */
    private static class Holder {
        private static final PurchaseDispatcher INSTANCE = new PurchaseDispatcher();
    }

    public static PurchaseDispatcher get() {
        return Holder.INSTANCE;
    }

    /**
     * Holds the latest init's parameter. The setup and restore callbacks read this field, so a
     * later init changes whose listeners they report to.
     */
    private PurchaseInitParameter mParameter;
    /**
     * Null before the first init and after a failed setup or a disconnect; this is what lets the
     * next init build and connect a new client.
     */
    private BillingClient mClient;
    /**
     * True only between a successful setup and a disconnect; it gates the billing calls below.
     */
    private boolean mConnected;
    /** Loaded products by id. */
    private final Map<String, ProductData> mProducts = new LinkedHashMap<>();
    /** Owned purchases by token, from the last query and the flows since. */
    private final Map<String, Purchase> mOwned = new HashMap<>();
    /** The purchase whose billing flow is open. */
    private BuyParams mBuying;
    /**
     * Each is told of a completed purchase from a buy in this session, before the buy's own
     * callback runs.
     */
    private final List<PurchasedListener> mPurchasedListeners = new ArrayList<>();

    /** Back in the foreground, purchases made or completed meanwhile are restored. */
    private final AppStatus.AppStatusListener mForegroundListener = new AppStatus.DefaultAppStatusListener() {
        @Override
        public void onBackToForeground() {
            // Skipped while disconnected, because queryAllPurchases would only fail.
            if (mConnected) {
                restore();
            }
        }
    };

    private PurchaseDispatcher() {
    }

    /**
     * Connects billing once; a later init (late init) keeps the connection and reloads the products of its
     * lists, then reports to its own listeners.
     */
    void init(PurchaseInitParameter parameter) {
        // Stored before any branch, so that a setup still in progress, whose callback reads
        // mParameter, loads and reports with this parameter.
        mParameter = parameter;
        PurchaseLogUtil.setShowLog(parameter.isShowLog());
        // The context is the application context taken by PurchaseInitParameter.Builder; it is
        // cast here so that activity lifecycles can be observed for the foreground listener and
        // the current activity.
        AppStatus.getInstance().observeActivityLifeCycle((Application) parameter.getContext());
        AppStatus.getInstance().addAppStatusListener(mForegroundListener);
        // When a client exists but is still connecting, neither branch runs: nothing more happens
        // here, and the pending setup callback then uses this parameter.
        if (mClient == null) {
            mClient = BillingClient.newBuilder(parameter.getContext()).setListener(this).enablePendingPurchases().build();
            mClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    PurchaseLogUtil.log(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                    // On success, products are loaded from the latest parameter, not from the one
                    // this client was built with.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mConnected = true;
                        loadInitProducts(mParameter, 0);
                    } else {
                        // Dropping the client lets a later init try a fresh connection; mConnected
                        // stays false, so the other calls keep failing.
                        mClient = null;
                        ConnectedCallback callback = mParameter.getConnectedCallback();
                        if (callback != null) {
                            callback.onFail(error(billingResult));
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    PurchaseLogUtil.log(TAG, "onBillingServiceDisconnected");
                    // No reconnect happens here; the next init builds a new client, and until then
                    // calls fail as not initialized.
                    mConnected = false;
                    mClient = null;
                }
            });
        } else if (mConnected) {
            // Late init on a live connection: this parameter's lists are reloaded and its callback
            // is told, without reconnecting.
            loadInitProducts(parameter, 0);
        }
    }

    /** Loads the products of each type in turn, then reports the connection and restores owned purchases. */
    private void loadInitProducts(PurchaseInitParameter parameter, int index) {
        // Types load in enum order (CONSUMABLE, ENTITLED, SUBSCRIPTION), each after the previous
        // query answers. With index 0, 1 or 2 a query runs; index 3 reaches the success branch.
        ProductData.ProductType[] types = ProductData.ProductType.values();
        ConnectedCallback callback = parameter.getConnectedCallback();
        if (index < types.length) {
            addProducts(types[index], parameter.getProductList(types[index]), new ProductDataListener() {
                @Override
                public void onSuccess(List<ProductData> dataList) {
                    loadInitProducts(parameter, index + 1);
                }

                @Override
                public void onFail(PurchaseError error) {
                    // The first failing type ends the chain: later types are not loaded and no
                    // restore runs.
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
        // Restore runs only after onSuccess, so the app hears of the connection before any
        // restored purchase.
        restore();
    }

    private void restore() {
        // A failure is only logged; the app gets no callback for it.
        queryAllPurchases(new PurchaseDataListener() {
            @Override
            public void onSuccess(List<PurchaseData> dataList) {
                for (PurchaseData data : dataList) {
                    reportRestored(data);
                }
            }

            @Override
            public void onFail(PurchaseError error) {
                PurchaseLogUtil.log(TAG, "restore failed: " + error);
            }
        });
    }

    private void reportRestored(PurchaseData data) {
        PurchaseRestoredListener listener = mParameter.getPurchaseRestoredListener();
        // Pending purchases are left out here; they arrive through onPurchasesUpdated when they
        // complete.
        if (listener != null && data.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            listener.onPurchaseRestored(data);
        }
    }

    void addPurchasedListener(PurchasedListener listener) {
        // contains uses equals, so adding the same listener twice keeps one entry.
        if (!mPurchasedListeners.contains(listener)) {
            mPurchasedListeners.add(listener);
        }
    }

    ProductData getProductData(String productId) {
        return mProducts.get(productId);
    }

    Map<String, ProductData> getAllProductData() {
        // Returns a copy in load order, so callers cannot change mProducts.
        return new LinkedHashMap<>(mProducts);
    }

    void addProducts(ProductData.ProductType type, List<String> productIds, ProductDataListener listener) {
        if (!mConnected) {
            listener.onFail(notInitialized());
            return;
        }
        // A null or empty list succeeds at once, synchronously, with an empty result;
        // loadInitProducts relies on this to move on to the next type.
        if (productIds == null || productIds.isEmpty()) {
            listener.onSuccess(new ArrayList<>());
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id in one call is queried as the given type.
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                    .setProductType(type.getBillingType()).build());
        }
        mClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, detailsList) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        listener.onFail(error(billingResult));
                        return;
                    }
                    List<ProductData> list = new ArrayList<>();
                    // Ids the store does not return are simply missing from the result. A returned
                    // id replaces any earlier entry and takes this call's type.
                    for (ProductDetails details : detailsList) {
                        ProductData data = new ProductData(type, details);
                        mProducts.put(details.getProductId(), data);
                        list.add(data);
                    }
                    PurchaseLogUtil.log(TAG, "products: " + list);
                    listener.onSuccess(list);
                });
    }

    void buy(BuyParams params) {
        BuyCallback callback = params.buyCallback;
        if (!mConnected) {
            callback.onFail(notInitialized());
            return;
        }
        // A null id, or a product not loaded by init or addProducts, ends here with
        // CODE_PRODUCT_NOT_FOUND.
        ProductData product = params.productId == null ? null : mProducts.get(params.productId);
        if (product == null) {
            callback.onFail(new PurchaseError(PurchaseError.CODE_PRODUCT_NOT_FOUND, "Unknown product: " + params.productId));
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product.getProductDetails());
        // Subscriptions are bought with their first offer; one-time products have none and skip
        // this.
        if (product.getOfferToken() != null) {
            productParams.setOfferToken(product.getOfferToken());
        }
        BillingFlowParams.Builder flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()));
        // When an owned purchase contains oldProductId, the flow replaces that subscription with
        // time proration. mOwned must hold that purchase, from a restore or an earlier flow.
        Purchase old = findOwnedProduct(params.oldProductId);
        if (old != null) {
            flow.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(old.getPurchaseToken())
                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                    .build());
        }
        // With no activity given, the flow is shown on the activity that AppStatus tracks as
        // current.
        Activity activity = params.activity != null ? params.activity : AppStatus.getInstance().getCurrentActivity();
        // Set before launching so that onPurchasesUpdated finds it; only the latest buy is held.
        mBuying = params;
        BillingResult result = mClient.launchBillingFlow(activity, flow.build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The flow never opened, so no update will come for it.
            mBuying = null;
            callback.onFail(error(result));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Taken and cleared first, so each buy's callback gets at most one round of answers, and
        // later updates count as not coming from a flow.
        BuyParams params = mBuying;
        mBuying = null;
        // An OK with a null list is treated as a failure, which also keeps the loops below from
        // touching the list.
        boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null;
        PurchaseLogUtil.log(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        if (ok) {
            for (Purchase purchase : purchases) {
                // Stored by token so that finishOrder and a later subscription replacement can
                // find them.
                mOwned.put(purchase.getPurchaseToken(), purchase);
            }
        }
        if (params == null) {
            // Not from a flow of this session (e.g. a pending purchase completed): hand it on as restored.
            for (int i = 0; ok && i < purchases.size(); i++) {
                reportRestored(toData(purchases.get(i), null));
            }
            return;
        }
        // A user cancel, any other error code, or an OK with no purchases fails the buy with the
        // store's code and message.
        if (!ok || purchases.isEmpty()) {
            params.buyCallback.onFail(error(billingResult));
            return;
        }
        // Each purchase in the answer gets its own callback, so one flow may report more than
        // once.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                PurchaseData data = toData(purchase, params);
                for (PurchasedListener listener : mPurchasedListeners) {
                    listener.onPurchased(data);
                }
                params.buyCallback.onSuccess(data);
            } else {
                // A pending purchase fails for now. Once it completes while no flow is open, it
                // comes back through the branch above and is reported as restored.
                params.buyCallback.onFail(new PurchaseError(PurchaseError.CODE_PURCHASE_PENDING, "Purchase pending: " + purchase.getProducts()));
            }
        }
    }

    void queryAllPurchases(PurchaseDataListener listener) {
        if (!mConnected) {
            listener.onFail(notInitialized());
            return;
        }
        // Collects both queries' results; the subscription query runs only after the in-app query
        // succeeds.
        List<Purchase> all = new ArrayList<>();
        mClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (inAppResult, inApp) -> {
            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onFail(error(inAppResult));
                return;
            }
            all.addAll(inApp);
            mClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (subsResult, subs) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onFail(error(subsResult));
                    return;
                }
                all.addAll(subs);
                // Replaced only after both queries succeed, so a failure leaves the previous owned
                // purchases in place.
                mOwned.clear();
                List<PurchaseData> list = new ArrayList<>();
                for (Purchase purchase : all) {
                    mOwned.put(purchase.getPurchaseToken(), purchase);
                    // With null params, restored data carries no inner order id and no extra data.
                    list.add(toData(purchase, null));
                }
                listener.onSuccess(list);
            });
        });
    }

    /**
     * Consumes a consumable, acknowledges the rest. The second argument is the purchase token; an order id of an
     * owned purchase is taken too.
     */
    void finishOrder(String productId, String tokenOrOrderId, FinishOrderListener listener) {
        if (!mConnected) {
            listener.onFail(notInitialized());
            return;
        }
        // An unloaded product fails here, because its type decides between consuming and
        // acknowledging.
        ProductData product = mProducts.get(productId);
        if (product == null) {
            listener.onFail(new PurchaseError(PurchaseError.CODE_PRODUCT_NOT_FOUND, "Unknown product: " + productId));
            return;
        }
        String token = tokenOrOrderId;
        // An argument equal to an owned purchase's order id is swapped for that purchase's token;
        // otherwise it is sent unchanged as a token. The loop does not stop at a match, so the
        // last match wins.
        for (Purchase purchase : mOwned.values()) {
            if (tokenOrOrderId != null && tokenOrOrderId.equals(purchase.getOrderId())) {
                token = purchase.getPurchaseToken();
            }
        }
        if (product.getProductType() == ProductData.ProductType.CONSUMABLE) {
            mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A consumed purchase is no longer owned, so it is removed by the token the
                    // store returns.
                    mOwned.remove(purchaseToken);
                    listener.onSuccess(productId);
                } else {
                    listener.onFail(error(billingResult));
                }
            });
        } else {
            // Entitlements and subscriptions are acknowledged and stay in mOwned, so buy can still
            // find a subscription to replace.
            mClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSuccess(productId);
                } else {
                    listener.onFail(error(billingResult));
                }
            });
        }
    }

    private Purchase findOwnedProduct(String productId) {
        // HashMap order is unspecified, so when several owned purchases contain the id, which one
        // is returned is not fixed.
        for (Purchase purchase : mOwned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    private PurchaseData toData(Purchase purchase, BuyParams params) {
        // Only the first product id is matched. A product that is not loaded gives the data a null
        // type, a price of 0 and an empty currency.
        ProductData product = purchase.getProducts().isEmpty() ? null : mProducts.get(purchase.getProducts().get(0));
        return new PurchaseData(purchase, product, params == null ? null : params.innerOrderId, params == null ? null : params.extraData);
    }

    private static PurchaseError error(BillingResult result) {
        // Carries the store's response code and debug message unchanged.
        return new PurchaseError(result.getResponseCode(), result.getDebugMessage());
    }

    private static PurchaseError notInitialized() {
        return new PurchaseError(PurchaseError.CODE_NOT_INITIALIZED, "Billing is not connected; call PurchaseManager.init first.");
    }

    /** One purchase to make: the product, the activity to show the flow on, and what comes back with it. */
    public static class BuyParams {
        /**
         * Fixed by the constructor; the remaining fields are set by chained setters.
         */
        private final Activity activity;
        private final String productId;
        /**
         * buy and onPurchasesUpdated call this without a null check, so it must be set before buy.
         */
        private BuyCallback buyCallback;
        private Bundle extraData;
        private String oldProductId;
        private String innerOrderId;

        /** A null activity uses the current one. */
        public BuyParams(Activity activity, String productId) {
            this.activity = activity;
            this.productId = productId;
        }

        public BuyParams setBuyCallback(BuyCallback buyCallback) {
            this.buyCallback = buyCallback;
            return this;
        }

        /** Handed back on the PurchaseData of this purchase. */
        public BuyParams setExtraData(Bundle extraData) {
            this.extraData = extraData;
            return this;
        }

        /** The owned subscription this purchase replaces (upgrade or downgrade). */
        public BuyParams setOldProductId(String oldProductId) {
            this.oldProductId = oldProductId;
            return this;
        }

        /** The app's own order id, handed back on the PurchaseData of this purchase. */
        public BuyParams setInnerOrderId(String innerOrderId) {
            this.innerOrderId = innerOrderId;
            return this;
        }
    }
}
