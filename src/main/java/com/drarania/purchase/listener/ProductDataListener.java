/*
 * Receives a product load's outcome: the loaded product list on success, or a purchase error.
 */
package com.drarania.purchase.listener;

import com.drarania.purchase.ProductData;
import com.drarania.purchase.PurchaseError;

import java.util.List;

/** The products loaded. */
public interface ProductDataListener {
    void onSuccess(List<ProductData> dataList);

    void onFail(PurchaseError error);
}
