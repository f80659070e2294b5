/*
 * Pairs a collected reward's currency with its amount. Both are strings, stored and returned
 * unchanged, and null until set.
 */
package com.valsalio.didi.model;

/**
 * What a collected reward brought.
 */
public class GetRewardReturnBean {

    private String currency;
    private String amount;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
