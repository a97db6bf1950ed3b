/*
 * Holds one purchase as BridgeManager builds it: the value in whole currency units, with price
 * micros already divided out, plus the currency code.
 */
package com.drarania.grt.bridge;

/**
 * One paid purchase: its price and ISO 4217 currency.
 */
public class GrtPurchaseData {
    private double value;
    private String currency;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
