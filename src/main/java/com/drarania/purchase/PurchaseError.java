package com.drarania.purchase;

/**
 * Why a purchase call failed: a Play Billing response code (BillingClient.BillingResponseCode), or one of the
 * module's own codes below, with a message.
 */
public class PurchaseError {
    /** Billing is not connected: init has not run or has not finished. */
    public static final int CODE_NOT_INITIALIZED = -100;
    /** The product is not among the loaded products. */
    public static final int CODE_PRODUCT_NOT_FOUND = -101;
    /** The purchase is paid for but still pending; it is reported once it completes. */
    public static final int CODE_PURCHASE_PENDING = -102;

    private final int code;
    private final String message;

    public PurchaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PurchaseError{code=" + code + ", message='" + message + "'}";
    }
}
