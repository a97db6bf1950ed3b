package com.drarania.purchase.listener;

import com.drarania.purchase.PurchaseData;

/** Each purchase paid in a billing flow of this session, for revenue tracking. */
public interface PurchasedListener {
    void onPurchased(PurchaseData purchaseData);
}
