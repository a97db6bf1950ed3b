/*
 * Wraps a Play Billing client for one-time in-app products. init opens the connection and records
 * in state whether setup succeeded. queryAll then loads owned purchases into purchasedMap
 * (PURCHASED ones, keyed by token) and pendingList, and consumePurchase or acknowledgePurchase act
 * on a token looked up in that map. A token must therefore have been loaded by queryAll before it
 * can be consumed or acknowledged. Every billing callback copies its debug message into lastError
 * so callers can show it.
 */
package com.minovex.soniclib

import android.content.Context
import android.util.Log
import androidx.core.util.Consumer
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

class Billing {
    /**
     * Stays 0 until billing setup reports OK, then becomes 1; nothing here sets it back to 0.
     */
    var state:Int = 0
    /**
     * Set once a purchase query succeeds, so that queryAll(false) can skip the request and answer
     * from the lists already loaded.
     */
    var queryed:Boolean = false
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, list -> }

    private var billingClient: BillingClient? = null
    /**
     * Holds only purchases in PURCHASED state, keyed by purchase token; pendingList holds those in
     * PENDING state. Each real query rebuilds both.
     */
    var purchasedMap = HashMap<String, Purchase>()
    var pendingList = ArrayList<Purchase>()

    var lastError = ""

    fun init(ctx:Context, callback:Consumer<Boolean>) {
        billingClient = BillingClient.newBuilder(ctx)
                .enablePendingPurchases()
                .setListener(purchaseUpdateListener)
                .build()

        val billingClientStateListener = object :BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                lastError = billingResult.debugMessage
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    state = 1
                }
                else{
                    Log.e("[billing]", "Connection error: ${billingResult.responseCode}, ${billingResult.debugMessage}")
                }
                // The callback gets true only for an OK setup; on failure state keeps its earlier
                // value, which is 0 on a first call.
                callback.accept(state == 1)
            }
            override fun onBillingServiceDisconnected() {
            }
        }

        billingClient?.startConnection(billingClientStateListener)
    }

    fun queryAll(renew:Boolean, callback:Consumer<Boolean>?) {
        // With renew false, a successful earlier query is reused; for example, consume after Query
        // answers at once from the cached map.
        if(!renew && queryed) {
            callback?.accept(true)
            return
        }
        Log.e("[billing]", "queryPurchasesAsync.........")
        // Cleared before the asynchronous call, so the lists stay empty and queryed stays false
        // until the new result arrives; after a failed response they stay empty.
        queryed = false
        val queryParam = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP)
        purchasedMap.clear()
        pendingList.clear()

        val responseListener = object :PurchasesResponseListener {
            override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
                Log.e("[billing]", "queryPurchasesAsync.........Finish, response: ${billingResult.responseCode}")
                lastError = billingResult.debugMessage
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryed = true
                    val cnt = purchases.size
                    for(purchase in purchases) {
                        // Purchases in any other state are left out of both collections.
                        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            purchasedMap.put(purchase.purchaseToken, purchase)
                        }
                        else if(purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                            pendingList.add(purchase)
                        }
                    }
                    callback?.accept(true)
                }
                else {
                    callback?.accept(false)
                }
            }
        }
        if (billingClient != null) {
            billingClient!!.queryPurchasesAsync(queryParam.build(), responseListener);
        }
    }

    /**
     * Returns the first product id of the purchase; each purchase is shown and logged under that
     * one id.
     */
    fun getSku(purchase: Purchase):String{
        val skus = purchase.skus
        return skus[0]
    }

    fun consumePurchase(token:String, finish:Runnable) {
        // Only tokens found by the last queryAll are handled; for an unknown token no request is
        // sent and finish is not run.
        val purchased = purchasedMap.get(token)
        if(purchased != null) {
            // Consuming ends ownership even for an acknowledged purchase, so the product can be
            // bought again; this case is only logged, not blocked.
            if(purchased.isAcknowledged) {
                Log.e("[billing]", "the purchase ${getSku(purchased)} will be consumed and vanish!")
            }
            //consume
            val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build()
            billingClient?.consumeAsync(consumeParams, {bilingResult, token ->
                lastError = bilingResult.debugMessage
                if(bilingResult.responseCode== BillingClient.BillingResponseCode.OK) {
                    Log.e("[billing]", "the purchase ${getSku(purchased)} consumeAsync OK!")
                }
                else{
                    Log.e("[billing]", "the purchase ${getSku(purchased)} consumeAsync Fail!code: ${bilingResult.responseCode}msg: ${bilingResult.debugMessage}" )
                }
                // finish runs after both success and failure; purchasedMap is not updated here, so
                // callers must query again to see the change.
                finish.run()
            })
        }
    }

    fun acknowledgePurchase(token:String, finish:Runnable){
        //acknowledge
        val purchased = purchasedMap.get(token)
        if (purchased != null) {
            // An already acknowledged purchase returns here without a request and without running
            // finish.
            if(purchased.isAcknowledged) {
                Log.e("[billing]", "the purchase ${getSku(purchased)} already Acknowledged!")
                return
            }
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchased.purchaseToken)
            val listener = AcknowledgePurchaseResponseListener {
                billingResult ->
                lastError = billingResult.debugMessage
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("[billing]", "the purchase ${getSku(purchased)} acknowledgePurchase OK!")
                }
                else{
                    Log.e("[billing]", "the purchase ${getSku(purchased)} acknowledgePurchase Fail!code: ${billingResult.responseCode}msg: ${billingResult.debugMessage}" )
                }
                // finish runs on either outcome of the acknowledge request, as in consumePurchase.
                finish.run()
            }
            billingClient?.acknowledgePurchase(params.build(), listener)
        }
    }
}
