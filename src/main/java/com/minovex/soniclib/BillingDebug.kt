/*
 * Builds a debug page for in-app purchases on top of one shared Billing instance. Show calls Init
 * to create and connect that instance once, then Query refreshes the purchase lists and renders
 * them as HTML for WebViewActivity. The page's buttons call window.android.nativeAct with action 1
 * or 2 and a purchase token. consume and acknowledge carry out those actions after making sure a
 * purchase list is loaded.
 */
package com.minovex.soniclib

import android.content.Context
import androidx.core.util.Consumer
import com.android.billingclient.api.Purchase

object BillingDebug {
    var billing: Billing? = null

    fun Init(ctx: Context, r: Runnable) {
        if(billing == null) {
            billing = Billing()
            // r runs after setup whatever the outcome; Query then checks state to choose between
            // the purchase list and an error page.
            billing!!.init(ctx) {
                b: Boolean -> r.run()
            }
        }else{
            r.run()
        }
    }

    fun Query(result: Consumer<String>) {
        // state 1 means setup succeeded; otherwise the page shows the last billing debug message,
        // which is empty if no Billing exists yet.
        if(billing != null && billing!!.state == 1) {
            billing!!.queryAll(true) {
                // The page is built even when the query fails, and in that case both tables are
                // empty.
                b: Boolean -> result.accept(makeHtml())
            }
        }else{
            val lastError = billing?.lastError ?: ""
            result.accept("<font size=12>billing not support:<br/>${lastError}</font>")
        }
    }

    private fun makeHtml(): String{
        val html = StringBuilder("<html><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                "<style type=\"text/css\">\n" +
                "body{font-size:36px;}\n" +
                "table,table tr th, table tr td { border:1px solid #0094ff; }\n" +
                ".table-cell {width: 40px;}\n" +
                "</style>" +
                "<body><br/>========== purchased ============<br/><table><tr><th>sku</th><th>token</th><th>order</th><th>status</th><th>op</th></tr>")
        billing!!.purchasedMap.keys.forEach { k->
            val purchase: Purchase = billing!!.purchasedMap[k]!!
            val sku = billing!!.getSku(purchase)
            val ack = if (purchase.isAcknowledged){
                "已确权"
            }else{
                "未确权"
            }
            // Action 1 asks for consumption; action 2 is added only for unacknowledged purchases,
            // because Billing refuses to acknowledge twice.
            var op = "<div><button onclick='window.android.nativeAct(1, \"$k\");'><font color='red'>consume(确权并销毁)</font></button><br/>" +
                    "</div>";
            if(!purchase.isAcknowledged) {
                op += "<div>" +
                        "<br/><button onclick='window.android.nativeAct(2, \"$k\");'><font color='green'>acknowledged(确权并保留)</font></button><br/>" +
                        "</div>";
            }
            html.append("<tr><td>${sku}</td><td>${k}</td><td>${purchase.orderId ?: ""}</td><td>${ack}</td><td>${op}</td></tr>")
        }
        html.append("</table><br/>========== pending ============<br/><table><tr><th>sku</th><th width=30%>token</token><th>order</th><th>op</th></tr>")
        // Pending purchases get no action buttons, only their sku, token and order id.
        billing?.pendingList?.forEach { purchase ->
            val sku = billing!!.getSku(purchase)
            val token = purchase.purchaseToken
            html.append("<tr><td>${sku}</td><td>${token}</td><td>${purchase.orderId ?: ""}</td><td>/</td></tr>")
        }
        html.append("</table></body></html>")
        return html.toString()
    }

    fun consume(token:String, finish:Runnable){
        if(billing != null && billing!!.state == 1) {
            // Reuses the cached lists when available, so the token from the page can be found
            // there; if the query fails, finish is not run.
            billing!!.queryAll(false) {
                b:Boolean ->
                if(b) {
                    billing!!.consumePurchase(token, finish)
                }
            }
        }
    }

    fun acknowledge(token:String, finish:Runnable){
        if(billing != null && billing!!.state == 1) {
            billing!!.queryAll(false) {
                b:Boolean ->
                if(b) {
                    billing!!.acknowledgePurchase(token, finish)
                }
            }
        }
    }

    @JvmStatic
    fun Show(ctx: Context) {
        Init(ctx) {
            Query {
                s: String ->
                    WebViewActivity.startActivityWithContent(ctx, s)
            }
        }
    }
}
