package com.drarania.purchase.listener;

import com.drarania.purchase.PurchaseError;

/** The result of finishing an order (consume or acknowledge). */
public interface FinishOrderListener {
    void onSuccess(String productId);

    void onFail(PurchaseError error);
}
