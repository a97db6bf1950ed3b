package com.drarania.purchase.listener;

import com.drarania.purchase.PurchaseData;

/** Each owned purchase found at init, or when the app comes back to the foreground. */
public interface PurchaseRestoredListener {
    void onPurchaseRestored(PurchaseData purchaseData);
}
