package com.drarania.purchase.listener;

import com.drarania.purchase.PurchaseError;

/** The result of connecting billing at init. */
public interface ConnectedCallback {
    void onSuccess();

    void onFail(PurchaseError purchaseError);
}
