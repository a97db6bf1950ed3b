/*
 * Receives an owned-purchase query's outcome: the purchase list on success, or a purchase error.
 */
package com.drarania.purchase.listener;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;

import java.util.List;

/** The owned purchases. */
public interface PurchaseDataListener {
    void onSuccess(List<PurchaseData> dataList);

    void onFail(PurchaseError error);
}
