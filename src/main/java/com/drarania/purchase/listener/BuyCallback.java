/*
 * Declares the two outcomes of one buy: purchase data on success, an error on failure.
 */
package com.drarania.purchase.listener;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;

/** The result of one purchase. */
public interface BuyCallback {
    void onSuccess(PurchaseData purchaseData);

    void onFail(PurchaseError purchaseError);
}
