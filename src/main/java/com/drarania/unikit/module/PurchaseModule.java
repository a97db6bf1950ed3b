/*
 * Exposes the purchase library as static kit entry points that forward to PurchaseManager. init
 * turns KitInitParams into a PurchaseInitParameter and routes restore and connection results back
 * to the kit's KitInitListener. When late purchase init is requested, init builds nothing and the
 * caller later passes its own parameter to lateInitPurchase. Buying, querying, product lookup and
 * order finishing are forwarded to PurchaseManager unchanged.
 */
package com.drarania.unikit.module;

import com.drarania.purchase.ProductData;
import com.drarania.purchase.PurchaseDispatcher;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.PurchaseManager;
import com.drarania.purchase.listener.ConnectedCallback;
import com.drarania.purchase.listener.FinishOrderListener;
import com.drarania.purchase.listener.ProductDataListener;
import com.drarania.purchase.listener.PurchaseDataListener;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;

import java.util.List;
import java.util.Map;

public class PurchaseModule {
    private static final String TAG = "PurchaseModule";
    /**
     * Set only after _initInternal returns without throwing, and volatile so isIsInitialized sees
     * the write from other threads. A throw leaves it false, so the next init call tries again.
     */
    private static volatile boolean isInitialized;

    static void init(KitInitParams initParams){
        try {
            if (!isInitialized) {
                // On the late-init path this also returns normally, so the flag still becomes true
                // and later init calls skip building parameters. Purchase setup then happens only
                // through lateInitPurchase.
                _initInternal(initParams);
                isInitialized = true;
            }
        }catch (Throwable throwable){
            KitLogUtil.e(TAG,"init PurchaseModule error",throwable);
        }

    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    private static void _initInternal(KitInitParams initParams){
        if (initParams.isLateInitPurchase()){
          KitLogUtil.e(TAG,"init PurchaseModule delay");
          return;
        }

        // Read once here and may be null. Each callback below checks it before forwarding, so with
        // no listener the results are only logged.
        KitInitListener initListener = initParams.getInitListener();
        lateInitPurchase(new PurchaseInitParameter.Builder(initParams.getContext())
                .setSubscriptionProductList(initParams.getSubscriptionProductList())
                .setEntitledProductList(initParams.getEntitledProductList())
                .setConsumableProductList(initParams.getConsumableProductList())
                .setShowLog(initParams.isShowLog())
                .setDebug(initParams.isDebug())
                .setCustomVerify(initParams.isPurchaseCustomVerify())
                .setProductionId(initParams.getProductionId())
                .setPurchaseRestoredListener(purchaseData -> {
                    KitLogUtil.i(TAG,"onPurchaseRestored: " + purchaseData);
                    if (initListener != null){initListener.onPurchaseRestored(purchaseData);}
                })
                .setConnectedCallback(new ConnectedCallback() {
                    @Override
                    public void onSuccess() {
                        KitLogUtil.i(TAG,"onPurchaseInitSuccess");
                        if (initListener != null){initListener.onPurchaseInitSuccess();}
                    }

                    @Override
                    public void onFail(PurchaseError purchaseError) {
                        KitLogUtil.i(TAG,"onPurchaseInitFail: " + purchaseError);
                        if (initListener != null){initListener.onPurchaseInitFail(purchaseError);}
                    }
                }).build());

    }

    /**
     * Public so a caller that chose late init can supply a parameter it built itself. It neither
     * reads nor sets isInitialized.
     */
    public static void lateInitPurchase(PurchaseInitParameter parameter){
        PurchaseManager.init(parameter);
    }

    public static void buy(PurchaseDispatcher.BuyParams buyParams){
        PurchaseManager.buy(buyParams);
    }

    public static void queryAllPurchases(PurchaseDataListener listener){
        PurchaseManager.queryAllPurchases(listener);
    }

    public static ProductData getProductData(String productId){
        return PurchaseManager.getProductData(productId);
    }

    public static Map<String, ProductData> getAllProductData(){
        return PurchaseManager.getAllProductData();
    }

    public static void addProducts(ProductData.ProductType type, List<String> productIds, ProductDataListener productDataListener){
        PurchaseManager.addProducts(type, productIds, productDataListener);
    }
    public static void finishOrder(String productId, String orderId, FinishOrderListener listener) {
        PurchaseManager.finishOrder(productId, orderId, listener);
    }

}
